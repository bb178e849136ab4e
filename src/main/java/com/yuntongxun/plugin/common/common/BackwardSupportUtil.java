package com.yuntongxun.plugin.common.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers of the plug-ins: null texts, numbers, sizes, sessions and lists.
 */
public class BackwardSupportUtil {

    public static boolean isNullOrNil(String text) {
        return text == null || text.length() == 0;
    }

    public static String nullAsNil(String text) {
        return text == null ? "" : text;
    }

    /**
     * A group session (group ids start with "g", either case): its callers take a true answer for
     * a group (group title, sender names, member sync, no typing state).
     */
    public static boolean isPeerChat(String sessionId) {
        return sessionId != null && sessionId.toLowerCase().startsWith("g");
    }

    public static int getInt(String text, int def) {
        try {
            return text == null ? def : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long getLong(String text, long def) {
        try {
            return text == null ? def : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int fromDPToPix(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** dp to pixels (the name is kept as the callers use it). */
    public static int px2dip(Context context, float dp) {
        return fromDPToPix(context, dp);
    }

    /** The text at the given size in pixels. */
    public static SpannableString getText(Context context, CharSequence text, int textSize) {
        SpannableString sp = new SpannableString(text == null ? "" : text);
        sp.setSpan(new AbsoluteSizeSpan(textSize), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Writes the video's first frame beside it as NAME.jpg; returns that path or null. */
    public static String generateThumbnail(String videoPath) {
        if (videoPath == null) return null;
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bmp == null) return null;
        File out = new File(videoPath + ".jpg");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, os);
            return out.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    public static List<String> stringsToList(String[] values) {
        List<String> list = new ArrayList<>();
        if (values == null) return list;
        for (String v : values) {
            if (v != null && v.length() > 0) list.add(v);
        }
        return list;
    }

    public static String listToString(List<String> list, String separator) {
        StringBuilder sb = new StringBuilder();
        if (list == null) return "";
        for (String s : list) {
            if (sb.length() > 0) sb.append(separator);
            sb.append(s);
        }
        return sb.toString();
    }
}
