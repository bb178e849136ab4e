package cn.com.galnevan.EnterpriseHall.util;

import android.os.Environment;

import cn.com.galnevan.EnterpriseHall.EHApplication;

import java.io.File;

/**
 * The hall's folders on the external storage (or the app's files when there is none).
 */
public class AppEnvironment {

    public static final String ROOT_NAME = "AppHall2017";

    private static File root;

    public static void init() {
        File base = Environment.getExternalStorageDirectory();
        if (base == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = EHApplication.getInstance().getFilesDir();
        }
        root = new File(base, ROOT_NAME);
        root.mkdirs();
    }

    public static File getRoot() {
        if (root == null) {
            init();
        }
        return root;
    }

    public static File getDir(String name) {
        File dir = new File(getRoot(), name);
        dir.mkdirs();
        return dir;
    }
}
