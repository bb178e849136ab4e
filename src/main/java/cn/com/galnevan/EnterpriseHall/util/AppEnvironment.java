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

    /** The storage the hall's folder is on. */
    public static String getRootDir() {
        return getRoot().getParent();
    }

    /** The hall's folder. */
    public static String getExternalRootDir() {
        return getRoot().getAbsolutePath();
    }

    /** Whether the external storage is mounted. */
    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdCardAvailable() {
        return hasExternalStorage();
    }

    /** A folder given by its path under the storage the hall's root is on, such as "/./AppHall2017/Voice". */
    public static File getDirectory(String path) {
        File dir = new File(getRoot().getParentFile(), path);
        dir.mkdirs();
        return dir;
    }

    public static String getStoragePath(String path) {
        return getDirectory(path).getAbsolutePath();
    }
}
