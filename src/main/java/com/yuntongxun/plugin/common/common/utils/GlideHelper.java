package com.yuntongxun.plugin.common.common.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads avatars and pictures with Glide; a person without a picture gets a coloured disc with
 * the last character of their name.
 */
public class GlideHelper {

    /** What to show for a person. */
    public static class Entry {
        public String url;
        public String md5;
        public String sex;
        public String account;
        public String name;
        public String userStatus;
        public boolean placeholder;
    }

    private static final int[] COLORS = {0xFF4A90E2, 0xFF50B7C1, 0xFF7ED321, 0xFFF5A623, 0xFFD0021B, 0xFF9013FE};

    public static void display(Context context, Entry entry, ImageView imageView, TextView nameTv, View organizationView) {
        if (nameTv != null && entry.name != null) nameTv.setText(entry.name);
        Drawable fallback = getDefaultDrawable(entry.name, entry.account, 0, 0);
        if (TextUtils.isEmpty(entry.url)) {
            imageView.setImageDrawable(fallback);
            return;
        }
        Glide.with(context).load(entry.url)
                .apply(new RequestOptions().placeholder(entry.placeholder ? fallback : null).error(fallback).circleCrop())
                .into(imageView);
    }

    public static void display(Context context, String url, String md5, String sex, String name, ImageView imageView) {
        Entry e = new Entry();
        e.url = url;
        e.md5 = md5;
        e.sex = sex;
        e.name = name;
        e.placeholder = true;
        display(context, e, imageView, null, null);
    }

    /** The person's default disc. */
    public static void displayDefault(ImageView imageView, String account, String name) {
        imageView.setImageDrawable(getDefaultDrawable(name, account, 0, 0));
    }

    public static void displayImage(Context context, String url, ImageView imageView, int placeholder) {
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(placeholder).error(placeholder)).into(imageView);
    }

    public static void displayNormalPhoto(Context context, String url, ImageView imageView, int placeholder) {
        displayImage(context, url, imageView, placeholder);
    }

    /** The default disc at the given size, its text size and margin (pixels). */
    public static Drawable getDefaultDrawable(String name, String account, int size, int textSize, int margin) {
        return getDefaultDrawable(name, account, size, textSize);
    }

    /** A disc in a colour chosen by the account with the name's last character. */
    public static Drawable getDefaultDrawable(String name, String account, final int size, final int textSize) {
        String key = account != null ? account : name != null ? name : "";
        final int color = COLORS[(key.hashCode() & 0x7fffffff) % COLORS.length];
        final String text = TextUtils.isEmpty(name) ? "" : name.substring(name.length() - 1);
        return new Drawable() {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void draw(Canvas canvas) {
                Rect b = getBounds();
                float r = Math.min(b.width(), b.height()) / 2f;
                paint.setColor(color);
                canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), r, paint);
                if (text.length() > 0) {
                    paint.setColor(Color.WHITE);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTextSize(textSize > 0 ? textSize : r);
                    canvas.drawText(text, b.exactCenterX(), b.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
                }
            }

            @Override
            public int getIntrinsicWidth() {
                return size > 0 ? size : -1;
            }

            @Override
            public int getIntrinsicHeight() {
                return size > 0 ? size : -1;
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
    }
}
