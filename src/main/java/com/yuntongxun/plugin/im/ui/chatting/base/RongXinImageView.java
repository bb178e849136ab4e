package com.yuntongxun.plugin.im.ui.chatting.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.utils.DensityUtil;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.im.R;

import java.security.MessageDigest;

public class RongXinImageView extends AppCompatImageView {

    /**
     * Log tag for this view and for the transformation nested in it.
     */
    private static final String TAG = "RongXin.RongXinImageView";
    /**
     * Drawable resource id of the mask cut over every loaded image; 0 when the layout gives none
     * and setMaskResource is never called.
     */
    private int mMaskResId;

    /**
     * Single listener slot; a later call to setOnImageBitmapReadyListener replaces it, and null
     * turns the callback off.
     */
    private OnImageBitmapReadyListener mListener;

    /**
     * Returns the fixed layout width in pixels, or Integer.MIN_VALUE for match_parent,
     * wrap_content or zero; Glide reads that value as SIZE_ORIGINAL, so the override calls below
     * then keep the decoded width.
     */
    public int getDisplayWidth() {
        final ViewGroup.LayoutParams params = getLayoutParams();
        int width = Integer.MIN_VALUE;
        if (params.width > 0) {
            width = params.width;
        }
        return width;
    }

    /**
     * Height counterpart of getDisplayWidth, with the same Integer.MIN_VALUE result when no
     * positive height is set.
     */
    public int getDisplayHeight() {
        final ViewGroup.LayoutParams params = getLayoutParams();
        int height = Integer.MIN_VALUE;
        if (params.height > 0) {
            height = params.height;
        }
        return height;
    }

    public RongXinImageView(Context context) {
        this(context, null);
    }

    public RongXinImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RongXinImageView, 0, 0);
        if (null != ta) {
            // Index 0 of the RongXinImageView styleable array; default 0 when the attribute is
            // absent.
            mMaskResId = ta.getResourceId(0, 0);
            // The TypedArray is recycled once its one value is read.
            ta.recycle();
        }
    }

    /**
     * Affects only loads started after this call, since each display method builds its
     * transformation from the current id.
     */
    public void setMaskResource(int resourceId) {
        mMaskResId = resourceId;
    }

    public void displayMask(Context context, String previewUrl, String imageUrl) {
        try {
            // Any URL that contains ".gif" anywhere, not only at its end, goes to the GIF path; an
            // empty URL falls through to the still-image request.
            if(!TextUtil.isEmpty(imageUrl) && imageUrl.contains(".gif")){
                displayMaskGif( context,  previewUrl,  imageUrl);
            }else{
                LogUtil.d("ImageRowViewHolder", "displayMask...     thumbnail=" + previewUrl + ", url=" + imageUrl);
                // A thumbnail request is chained only when a preview URL is given, so the small
                // preview shows while the full image loads.
                RequestBuilder<Drawable> builder = BackwardSupportUtil.isNullOrNil(previewUrl) ?  Glide.with(context).load(imageUrl) : Glide.with(context).load(imageUrl).thumbnail(Glide.with(context).load(previewUrl));

                RequestOptions options = new RequestOptions();
                // isVideo is false here, so the transformation sizes the output from the source,
                // not from the view's current size.
                builder .apply(options.bitmapTransform(new RXMaskImageTransformation(context, this, mMaskResId, false))
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .override(getDisplayWidth(), getDisplayHeight())).into(new ImageViewTarget<Drawable>(this) {
                    @Override
                    protected void setResource(@Nullable Drawable resource) {
                        setImageDrawable(resource);
                        // The masked bitmap is clamped to its own size range, so layout is
                        // requested again to let the view take the new drawable's size.
                        requestLayout();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * The GIF frames go through the same mask transformation; the target is the view itself, so
     * Glide's default ImageView target sets the animated drawable.
     */
    public void displayMaskGif(Context context, String previewUrl, String imageUrl) {
        Glide.with(context).asGif()
                 .load(imageUrl)
                 .apply(new RequestOptions()
                         .frame(500)
                         .transform(new RXMaskImageTransformation(context, this, mMaskResId, false))
                         .diskCacheStrategy(DiskCacheStrategy.NONE)
                         .override(getDisplayWidth(), getDisplayHeight()))
                         .into(this);
                 // 不缓存到SD卡
    }


    /**
     * isVideo is true, so the masked bitmap takes the view's current width and height, which are 0
     * if the view has not been laid out yet.
     */
    public void displayMask(Context context, String imageUrl) {
        LogUtil.d(TAG, "displayMask...  url=" + imageUrl);
        try {
            Glide.with(context)
                    .load(imageUrl)
                    .apply(new RequestOptions()
                            .transform(new RXMaskImageTransformation(context, this, mMaskResId, true))
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .override(getDisplayWidth(), getDisplayHeight())).into(new ImageViewTarget<Drawable>(this) {
                        @Override
                        protected void setResource(@Nullable Drawable resource) {
                            setImageDrawable(resource);
                            // Only this overload notifies the listener, and only after a loaded
                            // drawable has been set, not the null of a load that starts or fails.
                            if (null != mListener && resource != null) {
                                mListener.onBitmapReady();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DiskCacheStrategy.ALL caches both the decoded source and the masked result for local
     * resources.
     */
    public void displayMask(Context context, int resourceId) {
        try {
            Glide.with(context)
                    .load(resourceId)
                    .apply(new RequestOptions().transform(new RXMaskImageTransformation(context, this, mMaskResId, true))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).override(getDisplayWidth(), getDisplayHeight())).into(new ImageViewTarget<Drawable>(this) {
                        @Override
                        protected void setResource(@Nullable Drawable resource) {
                            setImageDrawable(resource);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnImageBitmapReadyListener(OnImageBitmapReadyListener listener) {
        mListener = listener;
    }

    /**
     * Implemented by callers that must react once the single-URL displayMask has shown its image.
     */
    public interface OnImageBitmapReadyListener {
        void onBitmapReady();
    }

    /**
     * Glide bitmap transformation that draws the source scaled and centred into a new bitmap, then
     * keeps only the pixels covered by the mask.
     */
    private static class RXMaskImageTransformation implements Transformation<Bitmap> {

        private int mMaskId;

        private Context mContext;

        private static Paint sMaskingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        static {
            sMaskingPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }

        private BitmapPool mBitmapPool;
        private NinePatchDrawable mMaskDrawable;

        private Matrix mMatrix;
        private Paint mPaint;
        private Paint mMaskPaint;
        private Bitmap mMaskBmp;
        private ImageView mImageView;
        private boolean isVideo = false;

        RXMaskImageTransformation(Context context, ImageView imageView , int maskId, boolean isVideo) {
            // isVideo is set after delegation, so the three-argument constructor alone leaves it
            // false and mImageView null.
            this(context, Glide.get(context).getBitmapPool(), maskId);     // 从Glide单例中取得BitmapPool,用于获取绘制用的Bitmap
            mImageView = imageView;
            this.isVideo = isVideo;
        }

        RXMaskImageTransformation(Context context, BitmapPool pool, int maskRes) {      //   初始化各种变量
            mBitmapPool = pool;
            // The application context is kept, not the caller's context, so the cached
            // transformation does not hold an Activity.
            mContext = context.getApplicationContext();
            mMaskId = maskRes;
            mMatrix = new Matrix();
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mMaskBmp = BitmapFactory.decodeResource(context.getResources(), maskRes);  //读取遮罩图片
            byte[] chunk = mMaskBmp.getNinePatchChunk();   // 判断图片是否为.9格式的
            if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {      // 将遮罩加载为NinePatchDrawable格式,方便使用
                // Only a resource compiled as a nine-patch carries a chunk, so a plain mask bitmap
                // leaves mMaskDrawable null and uses the fallback drawing path.
                mMaskDrawable = new NinePatchDrawable(context.getResources(), mMaskBmp, chunk, new Rect(), null);
            }
        }

        @Override
        public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
            final Bitmap source = resource.get();  // 获取原图
            int width = mImageView.getWidth();    // 调用渲染此图片的控件的宽
            int height = mImageView.getHeight();    //   调用渲染此图片的控件的长
            LogUtil.d(TAG, "transform width " + width + " , height "+ height);
            // For images the size comes from the source and is limited in density pixels; for
            // example, at density 2 maxSize is 300 and minSize 150, so a 1000x400 source gets
            // ratio 0.3, becomes 300x120, and then its height is raised to 150, giving 300x150.
            if(!isVideo){
                width = source.getWidth();  // 原图宽度
                height = source.getHeight();   // 原图高度
                float ratio = 1;
                float density = DensityUtil.getDensity(RongXinApplicationContext.getContext());
                // 默认缩小比例不超过150*150,并且最小不能小于75*75
                float maxSize = 150 * density;
                if (width >= maxSize || height >= maxSize) {
                    if (height > width) {
                        ratio = maxSize / height;
                    } else {
                        ratio = maxSize / width;
                    }
                    width = (int) (width * ratio);
                    height = (int) (height * ratio);
                }
                // The minimum is applied to each side separately after scaling, so the aspect
                // ratio can change and the crop below absorbs the difference.
                float minSize = 75 * density;
                if (width < minSize) {
                    LogUtil.d(TAG, "pic to small width is " + width);
                    width = (int) minSize;
                }
                if (height < minSize) {
                    LogUtil.d(TAG, "pic to small height is" + height);
                    height = (int) minSize;
                }
            }
            Bitmap dest = mBitmapPool.get(width, height, Bitmap.Config.ARGB_8888); // 初始化一个可以供绘制的画板
            if (dest == null) {
                dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            boolean sizeMatches = false;
            if (dest != null) {
                sizeMatches = dest.getWidth() == width && dest.getHeight() == height;
            }

            // When sizes match, any transparent parts of the source show black under it.
            Canvas canvas = new Canvas(dest);
            if (sizeMatches) {   // 画板尺寸一致时先用黑色填充背景
                canvas.drawColor(Color.BLACK);
            }
            // try to fit src's bound to dst's bounds
            mMatrix.reset();

            final float scale;
            final float dx;
            final float dy;
            // Center-crop: the side that would fall short is scaled to fill. In the 300x150
            // example, 1000*150 is greater than 300*400, so scale is 150/400 = 0.375, the scaled
            // width is 375, and dx is (300-375)*0.5 = -37.5, rounded by (int)(-37.5+0.5) to -37.
            if (source.getWidth() * height > width * source.getHeight()) {
                scale = height / (float) source.getHeight();
                dx = (width - source.getWidth() * scale) * 0.5f;
                dy = 0;
            } else {
                scale = width / (float) source.getWidth();
                dx = 0;
                dy = (height - source.getHeight() * scale) * 0.5f;
            }
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate((int) (dx + 0.5f),  (int) (dy + 0.5f));
            // Save and restore keep the matrix from affecting the mask drawn afterwards.
            canvas.save();
            canvas.concat(mMatrix);
            canvas.drawBitmap(source, 0, 0, mPaint);    // 按Matrix缩放并居中绘制原图
            canvas.restore();
            if (null != mMaskDrawable) {    //   依据.9的绘制算法来进行绘制，将.9的图片进行拉伸
                // DST_IN keeps the drawn image only where the mask is opaque, scaling its alpha by
                // the mask's alpha; the nine-patch stretches its mask to the full output size.
                mMaskDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                mMaskDrawable.setBounds(0, 0, width, height);
                mMaskDrawable.draw(canvas);
            } else {   //  默认的遮罩绘制过程
                if (null != mMaskBmp) {
                    if(null == mMaskPaint) {
                        mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    }
                    // The plain mask is drawn at its natural size from the top-left corner, so
                    // pixels outside its area keep the image as drawn.
                    canvas.drawBitmap(mMaskBmp, 0, 0, mMaskPaint);
                }
            }
            // The resource returns dest to the shared pool when Glide releases it.
            return BitmapResource.obtain(dest, mBitmapPool);
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // The cache key holds only the mask id's decimal digits, so results are keyed apart by
            // mask.
            messageDigest.update(String.valueOf(mMaskId).getBytes());
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            // Two instances are equal when both mask id and isVideo match.
            return obj instanceof RXMaskImageTransformation
                    && ((RXMaskImageTransformation) obj).mMaskId == mMaskId
                    && ((RXMaskImageTransformation) obj).isVideo == isVideo;
        }

        @Override
        public int hashCode() {
            // Hash uses the mask id only, which stays consistent with equals because equal objects
            // share that id.
            return String.valueOf(mMaskId).hashCode();
        }
    }
}
