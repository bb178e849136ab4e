package com.yuntongxun.plugin.common.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.yuntongxun.plugin.common.RongXinApplicationContext;

/**
 * Short toasts of the plug-ins, shown on the main thread from any thread.
 */
public class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showMessage(final CharSequence text) {
        if (text == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(RongXinApplicationContext.getContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(RongXinApplicationContext.getContext(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /** duration: Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
    public static void showMessage(final CharSequence text, final int duration) {
        if (text == null) return;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RongXinApplicationContext.getContext(), text, duration).show();
            }
        });
    }

    public static void showMessage(int resId) {
        showMessage(RongXinApplicationContext.getContext().getString(resId));
    }

    public static void showResource(int resId) {
        showMessage(resId);
    }

    public static void showText(CharSequence text) {
        showMessage(text);
    }

    public static void show(CharSequence text) {
        showMessage(text);
    }
}
