package cn.com.galnevan.EnterpriseHall.util;

import android.widget.Toast;

import cn.com.galnevan.EnterpriseHall.EHApplication;

/**
 * Short toasts on the application context.
 */
public class ToastUtil {

    public static void show(String text) {
        Toast.makeText(EHApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        Toast.makeText(EHApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showText(String text) {
        show(text);
    }

    public static void showResource(int resId) {
        show(resId);
    }

    public static void showToast(String text) {
        show(text);
    }

    public static void showToast(int resId) {
        show(resId);
    }
}
