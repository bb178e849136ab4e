package com.yuntongxun.plugin.common.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * File reading, copying, sizes and kinds.
 */
public class FileUtils {

    public static boolean checkFile(String path) {
        return path != null && new File(path).isFile();
    }

    /** The file's length in bytes, 0 if missing. */
    public static int decodeFileLength(String path) {
        if (path == null) return 0;
        File f = new File(path);
        return f.exists() ? (int) f.length() : 0;
    }

    /** len bytes from offset of the file; null when it cannot be read. */
    public static byte[] readFlieToByte(String path, int offset, int len) {
        if (!checkFile(path) || offset < 0 || len <= 0) return null;
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(path, "r");
            byte[] data = new byte[len];
            f.seek(offset);
            f.readFully(data);
            return data;
        } catch (IOException e) {
            return null;
        } finally {
            if (f != null) try {
                f.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Writes data to dir/name+ext; returns the path or null. */
    public static String copyFile(String dir, String name, String ext, byte[] data) {
        return copyFile(dir, name + ext, data);
    }

    public static String copyFile(String dir, String fileName, byte[] data) {
        if (dir == null || data == null) return null;
        File d = new File(dir);
        if (!d.exists()) d.mkdirs();
        File f = new File(d, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            out.write(data);
            return f.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The lower-case extension without the dot; "" if none. */
    public static String getExtension(String name) {
        if (name == null) return "";
        int dot = name.lastIndexOf('.');
        int slash = name.lastIndexOf('/');
        return dot > slash && dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
    }

    public static String formatFileLength(long length) {
        if (length >= 1024 * 1024) return String.format(Locale.US, "%.1fM", length / 1024f / 1024f);
        if (length >= 1024) return String.format(Locale.US, "%.1fK", length / 1024f);
        return length + "B";
    }

    public static String formatSizeMb(long length) {
        return String.format(Locale.US, "%.2fM", length / 1024f / 1024f);
    }

    public static boolean isPic(String name) {
        String e = getExtension(name);
        return e.equals("jpg") || e.equals("jpeg") || e.equals("png") || e.equals("gif") || e.equals("bmp") || e.equals("webp");
    }

    public static boolean isVideo(String name) {
        String e = getExtension(name);
        return e.equals("mp4") || e.equals("3gp") || e.equals("avi") || e.equals("mov") || e.equals("rmvb") || e.equals("mkv");
    }

    public static boolean isAudio(String name) {
        String e = getExtension(name);
        return e.equals("mp3") || e.equals("amr") || e.equals("wav") || e.equals("aac") || e.equals("m4a") || e.equals("wma");
    }

    /** The icon of a file row by the file's kind: picture, video, audio or other. */
    public static int getFileTypeRes(String name) {
        String n = name == null ? "" : name;
        if (isPic(n)) return com.yuntongxun.plugin.common.R.drawable.chattingfooter_image_selector;
        if (isVideo(n)) return com.yuntongxun.plugin.common.R.drawable.chattingfooter_video_selector;
        if (isAudio(n)) return com.yuntongxun.plugin.common.R.drawable.voice_notify_left_icon;
        return com.yuntongxun.plugin.common.R.drawable.chattingfooter_file_selector;
    }
}
