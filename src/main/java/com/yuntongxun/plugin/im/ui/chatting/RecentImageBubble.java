/*
 * Offers a just-taken photo as a small popup bubble. initRecent takes the first image from
 * RecentPhotoTips and checks it. If it is under 30 seconds old and its path differs from the one
 * stored in the pic_path preferences, initRecent stores that path and decodes a bitmap. show,
 * called directly or through postRecentImage on the main looper, displays the bitmap at the
 * bottom-right and hides it after 10 seconds. Tapping the bubble reports the original path to the
 * listener. initRecent must run before show, which does nothing while bitmap is null.
 */
package com.yuntongxun.plugin.im.ui.chatting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.ui.base.CCPPopupWindow;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.kpswitch.util.KeyboardUtil;

import java.util.ArrayList;

/**
 * 最近图片提示气泡
 */
public class RecentImageBubble {
    /**
     * Preference file and key holding the last image path already offered, so the same photo is
     * not offered twice.
     */
    public static final String FILENAME = "pic_path";
    public static final String FILEKEY = "pic_path";

    /**
     * Size that each side of the original is divided by when decodeBitmap picks its sample size.
     */
    public static final float DISPLAY_WIDTH = 200f;
    public static final float DISPLAY_HEIGHT = 200f;

    private Context mContext;

    private CCPPopupWindow mPopupWindow;
    private ImageView mImageView = null;
    private View mContentView;
    private View parent;
    private View alignView;
    private OnRecentImageClickListener mListener;

    private RecentPhotoTips.RecentImage mRecentImage;
    private Bitmap bitmap = null;
    private SharedPreferences mSharedPreferences;

    private RecentPhotoTips mRecentPhotoTips;

    public RecentImageBubble(Context context, final View parent, final View alignView, OnRecentImageClickListener listener) {
        mRecentPhotoTips = new RecentPhotoTips(context);
        this.parent = parent;
        this.alignView = alignView;
        mContext = context;
        mListener = listener;
        mSharedPreferences = mContext.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);

        mContentView = View.inflate(context, R.layout.ytx_chatting_footer_recent_image_bubble, null);
        mImageView = (ImageView) mContentView.findViewById(R.id.ytx_recent_image_iv);
        mPopupWindow = new CCPPopupWindow(mContentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);

        // A tap passes the original path, not the thumbnail, to the listener, then drops the
        // bitmap and dismisses the popup.
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    if (mRecentImage != null) {
                        mListener.onRecentImage(mRecentImage.orignal);
                    }
                }
                bitmap = null;
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });
    }

    public void postRecentImage() {
        // The runnable is posted to the UI and the handler is bound to the main looper, so show
        // runs on the main thread.
        RecentHandler mHandler = new RecentHandler(Looper.getMainLooper());
        ECHandlerHelper.postRunnOnUI(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        });
    }

    public class RecentHandler extends Handler {

        public RecentHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            show();
        }
    }

    public void initRecent() {
        ArrayList<RecentPhotoTips.RecentImage> recentImages = mRecentPhotoTips.getRecentImages();
        if (recentImages == null || recentImages.isEmpty()) {
            return;
        }
        // Only the first entry of the list is considered.
        mRecentImage = recentImages.get(0);
        if (mRecentImage == null) {
            return;
        }
        if (BackwardSupportUtil.isNullOrNil(mRecentImage.orignal)) {
            return;
        }

        String pre = mSharedPreferences.getString(FILEKEY, null);
        // The image is offered only if it is both new and recent. 30 * 1000 is 30000 ms, so either
        // a photo taken 45 seconds ago or a path matching the stored one leaves bitmap null, and
        // show then does nothing.
        if (!mRecentImage.orignal.equals(pre) && System.currentTimeMillis() - mRecentImage.time <= 30 * 1000) {
            // The path is stored before decoding, so this image is not offered again even if
            // decoding fails.
            SharedPreferences.Editor item = mSharedPreferences.edit();
            if (item != null) {
                item.putString(FILEKEY, mRecentImage.orignal).apply();
            }

            // A stored thumbnail is decoded directly; without one, decodeBitmap downsamples the
            // original.
            if (!BackwardSupportUtil.isNullOrNil(mRecentImage.thumbUrl)) {
                bitmap = BitmapFactory.decodeFile(mRecentImage.thumbUrl);
            } else {
                bitmap = decodeBitmap(mRecentImage.orignal);
            }
        } else {
            bitmap = null;
        }
    }

    /**
     * Marks a path as already offered, so a later initRecent for that same image leaves bitmap
     * null.
     */
    public void setRecentImage(String url) {
        SharedPreferences.Editor item = mSharedPreferences.edit();

        if (item != null) {
            item.putString(FILEKEY, url).apply();
        }
    }

    public void hide() {
        if (mPopupWindow == null) {
            return;
        }
        // Clearing bitmap makes a later show do nothing until initRecent decodes again.
        bitmap = null;
        mPopupWindow.dismiss();
    }

    @SuppressLint("NewApi")
    public void show() {
        // bitmap is non-null only after initRecent found a fresh image and no hide or tap has
        // cleared it since.
        if (mImageView == null || mRecentImage == null || bitmap == null
                || mPopupWindow == null || parent == null || alignView == null) {
            return;
        }

        mImageView.setImageBitmap(bitmap);
        int height = alignView.getHeight();
        // An alignView shorter than 200 px gets the keyboard height added; for example, 150 + 800
        // gives 950. The virtual bar height is then added too, and the bubble sits 10 px from the
        // right edge.
        if (height < 200) {
            height += KeyboardUtil.getKeyboardHeight(mContext);
        }
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.RIGHT, 10, height + DemoUtils.getVirtualBarHeigh(mContext));
        // Hides automatically after 10000 ms, even if a tap or an earlier hide has already
        // dismissed the bubble.
        ECHandlerHelper.postDelayedRunnOnUI(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, 10000);

    }

    public Bitmap decodeBitmap(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        opts.inJustDecodeBounds = true;
        // 先只读取图片尺寸
        BitmapFactory.decodeFile(path, opts);
        // Each side's ratio to 200 is rounded up; for example, a 4000 x 3000 image gives 20 and
        // 15, so inSampleSize becomes 20.
        int intendWidth = (int) Math.ceil(opts.outWidth / DISPLAY_WIDTH);
        int intendHeight = (int) Math.ceil(opts.outHeight / DISPLAY_HEIGHT);

        // Downsampling happens only when both sides exceed 200; a 300 x 150 image gives 2 and 1
        // and is decoded at full size.
        if (intendWidth > 1 && intendHeight > 1) {
            if (intendWidth > intendHeight) {
                opts.inSampleSize = intendWidth;
            } else {
                opts.inSampleSize = intendHeight;
            }
        }
        opts.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, opts);

    }

    /**
     * Receives the original path of the tapped recent image.
     */
    public interface OnRecentImageClickListener {
        void onRecentImage(String path);
    }
}
