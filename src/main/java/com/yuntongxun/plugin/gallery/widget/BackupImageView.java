package com.yuntongxun.plugin.gallery.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A thumbnail of a picture file: setImage takes a path, or "thumb://id:path" / "vthumb://id:path"
 * for a picture or video of the media store, and shows the placeholder until (or unless) the file
 * can be decoded.
 */
public class BackupImageView extends ImageView {

    public BackupImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public BackupImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setOrientation(int degrees, boolean center) {
        setRotation(degrees);
    }

    public void setImage(String path, String filter, Drawable placeholder) {
        setImageDrawable(placeholder);
        if (path == null) {
            return;
        }
        String file = path;
        boolean video = path.startsWith("vthumb://");
        if (video || path.startsWith("thumb://")) {
            file = path.substring(path.indexOf(':', path.indexOf("://") + 3) + 1);
        }
        if (video) {
            return;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= 200 && opts.outHeight / (sample * 2) >= 200) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file, opts);
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
    }
}
