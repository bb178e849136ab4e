/*
 * Shows one image file, whose path arrives in the launching intent, in a zoomable view. The send
 * menu item returns that path to the caller, and back cancels. The bitmap is decoded inside a
 * posted runnable and stored under the activity's lock, then a delayed message to mCoreHandler
 * sets it on the view. onDestroy sets mDestroyed under the same lock and recycles the stored
 * bitmap, so a decode that finishes after destruction recycles its own result instead of storing
 * it. A choice view reads and writes the boolean preference keyed by
 * MediasPreviewActivity.IS_LOCAL_PHOTO.
 */
package com.yuntongxun.plugin.gallery.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;
import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.menu.ActionMenuItem;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.common.utils.ECPreferences;
import com.yuntongxun.plugin.common.core.CoreHandler;
import com.yuntongxun.plugin.common.ui.ECSuperActivity;
import com.yuntongxun.plugin.gallery.MediasPreviewActivity;
import com.yuntongxun.plugin.gallery.widget.RippleChoiceView;

public class ImagePreviewActivity extends ECSuperActivity {

    private static final String TAG = "RongXin.ImagePreviewActivity";
    private SubsamplingScaleImageView mImageView;
    private RippleChoiceView ytx_original;
    private Bitmap bitmap;
    private String path = "";
    /**
     * Written only in onDestroy while holding the activity's lock; the decode runnable reads it
     * under the same lock, and the handler callback reads it again before touching the view.
     */
    private boolean mDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle("");
        setOnBackItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        setActionMenuItem(0, getString(R.string.app_send), new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent();
                // The caller receives the same path it passed in as "image_path", under the "data"
                // extra with RESULT_OK.
                intent.putExtra("data", path);
                setResult(RESULT_OK, intent);
                finish();
                return false;
            }
        }, ActionMenuItem.ActionType.BUTTON);
        initViewUI();
    }

    private void initViewUI() {
        path = getIntent().getExtras().getString("image_path");
        // A null or empty path finishes at once, before any view is looked up, so no decode is
        // started and the choice view is never wired.
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        ytx_original = (RippleChoiceView) findViewById(R.id.ytx_original_check);
        mImageView = (SubsamplingScaleImageView) findViewById(R.id.subscaleview);
        // Zoom ranges from 1x to 7x, and a double tap jumps straight to the 7x maximum.
        mImageView.setMinScale(1F);
        mImageView.setMaxScale(7F);
        mImageView.setDoubleTapZoomScale(7F);
        new ECHandlerHelper().postRunnOnThead(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = DemoUtils.getSuitableBitmap(path);
                // The check and the store must happen under the lock that onDestroy holds;
                // otherwise onDestroy could recycle the old field just before this assignment and
                // leave a live bitmap that nothing releases.
                synchronized (ImagePreviewActivity.this) {
                    if (mDestroyed) {
                        if (decoded != null) {
                            decoded.recycle();
                        }
                        return;
                    }
                    bitmap = decoded;
                }
                // Sent outside the lock; the callback checks mDestroyed again, so a message that
                // arrives after onDestroy leaves the view untouched.
                mCoreHandler.sendEmptyMessageDelayed(200L);
            }
        });

        //读取缓存的是否发送原图选项
        boolean isHighQuality = ECPreferences.getSharedPreferences().getBoolean(MediasPreviewActivity.IS_LOCAL_PHOTO, false);

        // The initial state comes from the stored preference and defaults to false; each toggle is
        // written back with commit, which writes synchronously.
        ytx_original.setmChecked(isHighQuality);
        ytx_original.setOnCheckedChangeListener(new RippleChoiceView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RippleChoiceView view, boolean checked) {
                //把是否选中缓存
                ECPreferences.getSharedPreferencesEditor().putBoolean(MediasPreviewActivity.IS_LOCAL_PHOTO, checked).commit();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //释放大图Bitmap
        synchronized (this) {
            mDestroyed = true;
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }

    /**
     * Built with the field initialiser, so it exists before onCreate posts the decode. Both paths
     * return false.
     */
    private CoreHandler mCoreHandler = new CoreHandler(new CoreHandler.HandlerCallbck() {
        @Override
        public boolean dispatchMessage() {
            if (mDestroyed) {
                return false;
            }
            mImageView.setImage(ImageSource.bitmap(bitmap));
            mImageView.invalidate();
            return false;
        }
    }, false);

    @Override
    public int getLayoutId() {
        return R.layout.ytx_image_preview;
    }
}
