/*
 * Glide target that wraps each loaded bitmap in a RoundedBitmapDrawable before putting it on the
 * image view: a full circle when isCircular is true, otherwise corners rounded by a radius of 5
 * dp.
 */
package cn.com.galnevan.ydpt.home.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import cn.com.galnevan.utils.DisplayUtil;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class CircularBitmapImageViewTarget extends BitmapImageViewTarget {

    private Context context;
    private ImageView imageView;
    private boolean isCircular;

    public CircularBitmapImageViewTarget(Context context, ImageView imageView, boolean isCircular) {
        super(imageView);
        this.context = context;
        this.imageView = imageView;
        this.isCircular = isCircular;
    }

    @Override
    protected void setResource(Bitmap resource) {
        // The drawable is built with the context's resources so the bitmap is scaled for the
        // screen density; a new drawable is made for every bitmap Glide delivers.
        RoundedBitmapDrawable circularBitmapDrawable =
                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
        if (isCircular) {
            circularBitmapDrawable.setCircular(true);
        } else {
            // The 5.0 dp radius goes through DisplayUtil.dip2px, so the value passed to
            // setCornerRadius is in pixels.
            circularBitmapDrawable.setCornerRadius(DisplayUtil.dip2px(context, 5.0F));
        }
        imageView.setImageDrawable(circularBitmapDrawable);
    }
}
