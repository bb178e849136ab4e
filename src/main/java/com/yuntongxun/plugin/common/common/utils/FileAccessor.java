package com.yuntongxun.plugin.common.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.yuntongxun.plugin.common.RongXinApplicationContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * The plug-ins' folders for images, voice, video, files and avatars, under the app's external
 * files folder (the internal one if there is none).
 */
public class FileAccessor {

    public static String APPS_ROOT_DIR = "";
    public static String IMESSAGE_VOICE = "";
    public static String IMESSAGE_IMAGE = "";
    public static String IMESSAGE_VIDEO = "";
    public static String IMESSAGE_FILE = "";
    public static String IMESSAGE_FILE_ENCODE = "";
    public static String IMESSAGE_AVATAR = "";
    public static String IMESSAGE_MULTI = "";
    public static String TACK_PIC_PATH = "";
    public static String EXPORT_DIR = "";

    public static void initFileAccess() {
        Context context = RongXinApplicationContext.getContext();
        File root = context.getExternalFilesDir(null);
        if (root == null) root = context.getFilesDir();
        APPS_ROOT_DIR = new File(root, "rongxin").getAbsolutePath();
        IMESSAGE_VOICE = APPS_ROOT_DIR + "/voice";
        IMESSAGE_IMAGE = APPS_ROOT_DIR + "/image";
        IMESSAGE_VIDEO = APPS_ROOT_DIR + "/video";
        IMESSAGE_FILE = APPS_ROOT_DIR + "/file";
        IMESSAGE_FILE_ENCODE = APPS_ROOT_DIR + "/file_encode";
        IMESSAGE_AVATAR = APPS_ROOT_DIR + "/avatar";
        IMESSAGE_MULTI = APPS_ROOT_DIR + "/multi";
        TACK_PIC_PATH = APPS_ROOT_DIR + "/camera";
        EXPORT_DIR = APPS_ROOT_DIR + "/export";
        for (String dir : new String[]{IMESSAGE_VOICE, IMESSAGE_IMAGE, IMESSAGE_VIDEO, IMESSAGE_FILE, IMESSAGE_FILE_ENCODE,
                IMESSAGE_AVATAR, IMESSAGE_MULTI, TACK_PIC_PATH, EXPORT_DIR}) {
            new File(dir).mkdirs();
        }
    }

    private static File folder(String path) {
        if (APPS_ROOT_DIR.length() == 0) initFileAccess();
        File f = new File(path);
        if (!f.exists()) f.mkdirs();
        return f;
    }

    public static File getImagePathName() {
        if (APPS_ROOT_DIR.length() == 0) initFileAccess();
        return folder(IMESSAGE_IMAGE);
    }

    public static File getVoicePathName() {
        if (APPS_ROOT_DIR.length() == 0) initFileAccess();
        return folder(IMESSAGE_VOICE);
    }

    public static File getVideoPathName() {
        if (APPS_ROOT_DIR.length() == 0) initFileAccess();
        return folder(IMESSAGE_VIDEO);
    }

    public static File getFilePathName() {
        if (APPS_ROOT_DIR.length() == 0) initFileAccess();
        return folder(IMESSAGE_FILE);
    }

    public static File getFileEncodePathName() {
        if (APPS_ROOT_DIR.length() == 0) initFileAccess();
        return folder(IMESSAGE_FILE_ENCODE);
    }

    public static String getAvatarPathName() {
        if (APPS_ROOT_DIR.length() == 0) initFileAccess();
        return folder(IMESSAGE_AVATAR).getAbsolutePath();
    }

    public static String getMultiMessagePathName() {
        if (APPS_ROOT_DIR.length() == 0) initFileAccess();
        return folder(IMESSAGE_MULTI).getAbsolutePath();
    }

    public static boolean isExistExternalStore() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The last path segment of a path or URL. */
    public static String getFileName(String path) {
        if (path == null) return null;
        int i = path.lastIndexOf('/');
        return i >= 0 ? path.substring(i + 1) : path;
    }

    public static boolean deleteFile(String path) {
        if (path == null) return false;
        File f = new File(path);
        return f.exists() && f.delete();
    }

    public static void delFiles(List<String> paths) {
        if (paths == null) return;
        for (String p : paths) deleteFile(p);
    }

    /** Renames dir+oldName to dir+newName. */
    public static boolean renameTo(String dir, String oldName, String newName) {
        return new File(dir + oldName).renameTo(new File(dir + newName));
    }

    public static String readContentByFile(String path) {
        if (path == null) return null;
        StringBuilder sb = new StringBuilder();
        BufferedReader r = null;
        try {
            r = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            char[] buf = new char[4096];
            for (int n; (n = r.read(buf)) != -1; ) sb.append(buf, 0, n);
            return sb.toString();
        } catch (IOException e) {
            return null;
        } finally {
            if (r != null) try {
                r.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void requestStoragePermissions(Context context) {
        if (context instanceof Activity && ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0x10);
        }
    }
}
