/*
 * Plays a short video message, either from a local file, which starts at once, or from an http
 * address, which shows a play button and downloads the file through IMChattingHelper before
 * playing it. mSightUrl is shared state: a successful download in done() replaces the remote
 * address with the local path, so isNetResource() turns false and later taps play the file
 * directly. While a download runs, the progress view is visible, and that visibility alone blocks
 * back navigation. The activity registers itself for download callbacks in onResume and clears the
 * registration in onDestroy. Entering and leaving animate between the gallery thumbnail bounds
 * passed in the intent and the full page through ImagePreviewAnimation.
 */
package com.yuntongxun.plugin.im.ui.sight;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.dialog.RXAlertDialog;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.ui.AbsRongXinActivity;
import com.yuntongxun.plugin.common.ui.base.RXDialogMgr;
import com.yuntongxun.plugin.common.view.sight.SectorProgressView;
import com.yuntongxun.plugin.common.view.ytxvideoplayer.WxMediaController;
import com.yuntongxun.plugin.common.view.ytxvideoplayer.YtxVideoPlayer;
import com.yuntongxun.plugin.gallery.Utils.ImagePreviewAnimation;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.chatting.helper.IMChattingHelper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 小视频播放UI元素.
 */
public class SightVideoPlayUI extends AbsRongXinActivity implements
        IMChattingHelper.OnDownLoadListener {

    public static final String TAG = "RongXin.SightVideoPlayUI";
    /**
     * Starts as the intent's video address; done() overwrites it with the downloaded file path,
     * which then feeds autoPlay, saveVideo and the exit sizing.
     */
    private String mSightUrl;

    /**
     * Sent with the download request and compared in onProgress so that progress for other
     * messages is ignored.
     */
    private String mMessageId;
    private SectorProgressView mSectorProgressView;
    private ImageView mPlayImageView;
    private YtxVideoPlayer mSightVideoView;
    /**
     * Thumbnail bounds read from intent extras in onStart, used as the start of the enter
     * animation and the end of the exit animation.
     */
    private int mTop;
    private int mLeft;
    private int mWidth;
    private int mHeight;
    /**
     * Video pixel size, set only by initMediaSize after a successful download; while both stay 0,
     * onPreviewFinish animates from the full root view size.
     */
    private int mImageWidth;
    private int mImageHeight;
    /**
     * Makes onStart set up the enter animation only once, although onStart runs every time the
     * activity becomes visible.
     */
    private boolean mStartPreview = false;
    private ImagePreviewAnimation mPreviewAnimation;
    private View mPageRootView;
    private ImageView mPreviewHolder;
    private int mPagerWidth;
    private int mPagerHeight;
    private Handler mHandler = new Handler();
    /**
     * Non-null when the activity is recreated from saved state, in which case the enter animation
     * is skipped.
     */
    private Bundle mBundle;

    /**
     * When true, back closes without the exit animation and onProgress accepts progress events for
     * any message id.
     */
    private boolean isCircleSight = false;
    private ImageView ivSave;
    private WxMediaController controller;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sight_video_play_layout);
        mPreviewAnimation = new ImagePreviewAnimation(this);
        mBundle = savedInstanceState;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//隐藏状态栏
            final int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setFlags(flag, flag);
        }
        mSightUrl = getIntent().getStringExtra("com.yuntongxun.rongxin.sightUrl");
        String sighThumbnailUrl = getIntent().getStringExtra("com.yuntongxun.rongxin.sighThumbnailUrl");
        String sighThumbnailPath = getIntent().getStringExtra("com.yuntongxun.rongxin.sighThumbnailPath");
        mMessageId = getIntent().getStringExtra("com.yuntongxun.rongxin.msgId");
        isCircleSight = getIntent().getBooleanExtra("com.yuntongxun.rongxin.sightType", false);
        // Without an address nothing is shown; views are never looked up, which is why onDestroy
        // checks mSightVideoView for null.
        if (mSightUrl == null) {
            finish();
            return;
        }
        LogUtil.e("SightDebug", "传入的视频地址： " + mSightUrl
                + ",传入的远程图片地址： " + sighThumbnailUrl
                + ",传入的本地图片地址： " + sighThumbnailPath);
        initView();
        controller = new WxMediaController(this);
        controller.getmCenterStart().setVisibility(View.GONE);
        //设置视频默认显示图片
        if (TextUtil.isEmpty(sighThumbnailPath)) {
            if (TextUtil.isEmpty(sighThumbnailUrl)) {
                controller.setThumbImage(getVideoThumbnail(mSightUrl));
            } else {
                controller.setThumbImage(sighThumbnailUrl);
            }
        } else {
            controller.setThumbFileImage(sighThumbnailPath);
        }
        mSightVideoView.setMediaController(controller);
        // A remote video gets an empty path as a placeholder; showNetWorkTips(false) only warns
        // when offline or on mobile data, and on wifi waits for a tap.
        if (isNetResource()) {
            mPlayImageView.setVisibility(View.VISIBLE);
            //初始化一个空白数据
            mSightVideoView.setVideoPath("");
            showNetWorkTips(false);
        } else {
            mPlayImageView.setVisibility(View.GONE);
            ivSave.setVisibility(View.VISIBLE);
            mSightVideoView.setVideoPath(mSightUrl);
            mSightVideoView.start();
        }

        mPlayImageView.setImageResource(R.drawable.ic_player_center_start);
        mPlayImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before download this asks for or starts the download; after done() has swapped
                // in the local path it plays directly.
                if (isNetResource()) {
                    showNetWorkTips(true);
                } else {
                    autoPlay();
                }
            }
        });

        controller.getmBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the download progress view is visible, matching the hardware back
                // key.
                if (!isSightPercenting()) {
                    LogUtil.d("goBack");
                    if (isCircleSight) {
                        finish();
                    } else {
                        onPreviewFinish();
                    }
                }
            }
        });
    }

    private View.OnClickListener mIvSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                saveVideo(mSightUrl);
        }
    };

    /**
     * Offline shows an error dialog. On mobile data a confirmation dialog downloads when
     * confirmed, whatever isDownLoad is. On wifi it downloads only if isDownLoad is true; so
     * onCreate, passing false, starts nothing on wifi until the play button is tapped.
     */
    private void showNetWorkTips(boolean isDownLoad) {
        if (!isConnected(this)) {
            showNetworkUnavailable(SightVideoPlayUI.this);
            return;
        } else {
            if (!isWifi(this)) {
                RXAlertDialog showDialog = RXDialogMgr.showDialog(SightVideoPlayUI.this,
                        getString(R.string.app_tip), getString(R.string.video_down_mobile_net), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doSightDownload();
                            }
                        }, null);
                if (showDialog != null) {
                    showDialog.show();
                }
            } else {
                if (isDownLoad) {
                    doSightDownload();
                }
            }
        }

    }

    /**
     * Showing the progress view also makes isSightPercenting() true, which blocks back until
     * done() hides it again.
     */
    private void doSightDownload() {
        mPlayImageView.setVisibility(View.GONE);
        mSectorProgressView.setVisibility(View.VISIBLE);
        IMChattingHelper.getInstance().setDownLoadMediaMessage(this, mMessageId, mSightUrl, isCircleSight);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so download results reach done() and onProgress() while this
        // screen is in front.
        IMChattingHelper.getInstance().setOnDownLoadListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSightVideoView != null) {
            // Playback is paused before the player is released.
            if (mSightVideoView.isPlaying()) {
                mSightVideoView.pause();
            }
            mSightVideoView.release();
        }
        IMChattingHelper.getInstance().setOnDownLoadListener(null);

    }

    private boolean isNetResource() {
        return mSightUrl != null && mSightUrl.startsWith("http");
    }


    private void initView() {
        mSightVideoView = (YtxVideoPlayer) findViewById(R.id.video_view);
        mPlayImageView = (ImageView) findViewById(R.id.playImageView);
        mSectorProgressView = (SectorProgressView) findViewById(R.id.progress_bar);
        ivSave = (ImageView) findViewById(R.id.imagebrower_iv_save);
        findViewById(R.id.Scalable_fl).setBackgroundColor(Color.BLACK);
        ivSave.setOnClickListener(mIvSaveClickListener);
        mPreviewHolder = (ImageView) findViewById(R.id.ytx_preview_holder);
        mPageRootView = findViewById(R.id.ytx_page_root);
    }

    /**
     * Reached only from the save button, which is made visible once mSightUrl refers to a local
     * file: at start for local videos, in autoPlay, or after a successful download.
     */
    private void saveVideo(final String url) {
        // The null item only starts the chain. saveMp4 runs on the io scheduler, any exception
        // counts as false, and a false result shows a short notice.
        Single.just(null).map(new Func1<Object, Boolean>() {
            @Override
            public Boolean call(Object o) {
                try {
                    return DemoUtils.saveMp4(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // Comparing against Boolean.TRUE also treats a null result as failure.
                if (!Boolean.TRUE.equals(aBoolean)) {
                    ToastUtil.showMessage("视频保存失败");
                }
            }
        });
    }

    /**
     * Loads whatever mSightUrl holds now, so after a download it plays the local file.
     */
    public void autoPlay() {
        mSightVideoView.setVideoPath(mSightUrl);
        mSightVideoView.start();
        mPlayImageView.setVisibility(View.GONE);
        ivSave.setVisibility(View.VISIBLE);
    }

    /**
     * 获取传入本地/远程视频资源的缩略图
     *
     * @param filePath 传入的视频地址
     * @return Bitmap
     */
    @TargetApi(10)
    public Bitmap getVideoThumbnail(String filePath) {
        // Returns null when the local file is missing or empty, or when the retriever throws
        // IllegalArgumentException; a remote address is read over the network with no time given.
        Bitmap b = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (filePath != null && filePath.startsWith("http")) {
                retriever.setDataSource(filePath);
                // 获取的是任意一帧图片
                b = retriever.getFrameAtTime();
            } else {
                File file = new File(filePath);
                if (file != null && file.exists()) {
                    LogUtil.d("file.length() " + file.length());
                    if (file.length() > 0) {
                        retriever.setDataSource(filePath);
                        // getFrameAtTime takes microseconds, so 1 ms is converted to 1000.
                        b = retriever.getFrameAtTime(TimeUnit.MILLISECONDS.toMicros(1));
                    }
                }
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
                ex.printStackTrace();
            }
        }
        return b;
    }

    /**
     * 初始化媒体大小
     *
     * @param filePath 视频文件路径
     */
    public void initMediaSize(String filePath) {
        // Leaves mImageWidth and mImageHeight unchanged when the file is missing or empty, or when
        // reading metadata throws.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            File file = new File(filePath);
            if (file.exists()) {
                LogUtil.d("file.length() " + file.length());
                if (file.length() > 0) {
                    retriever.setDataSource(filePath);
                    mImageWidth = BackwardSupportUtil.getInt(retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
                    mImageHeight = BackwardSupportUtil.getInt(retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
                ex.printStackTrace();
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts, and the key is consumed even while a download blocks
        // leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!isSightPercenting()) {
                LogUtil.d("goBack");
                if (isCircleSight) {
                    finish();
                } else {
                    onPreviewFinish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public boolean isSightPercenting() {
        // The progress view's visibility is the only download-in-progress flag: doSightDownload
        // sets it, and done() clears it in both outcomes.
        return mSectorProgressView != null && mSectorProgressView.getVisibility() == View.VISIBLE;

    }

    public void showNetworkUnavailable(Context context) {
        RXAlertDialog showDialog = RXDialogMgr.showDialog(SightVideoPlayUI.this, R.string.app_tip, R.string.voip_net_unavailable, R.string.app_ok, null);
        if (showDialog != null) {
            showDialog.show();
        }
    }

    /**
     * Having no active network and any exception while querying both count as disconnected.
     */
    public boolean isConnected(Context context) {
        boolean connected;
        try {
            NetworkInfo info = this.getNetworkInfo(context);
            if (info == null) {
                return false;
            }
            connected = info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return connected;
    }

    ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    NetworkInfo getNetworkInfo(Context context) {
        return this.getConnectivityManager(context).getActiveNetworkInfo();
    }

    public boolean isWifi(Context context) {
        if (context != null && context.getSystemService(Context.CONNECTIVITY_SERVICE) != null) {
            NetworkInfo info = this.getNetworkInfo(context);
            // 1 is the value of ConnectivityManager.TYPE_WIFI; no active network counts as not
            // wifi.
            return info == null ? false : info.getType() == 1;
        } else {
            return false;
        }
    }


    @Override
    public void done(String msgId, boolean isOk, String path) {
        // The downloaded path replaces the remote address, the metadata size feeds the exit
        // animation, and clicking the controller's center start button begins playback.
        if (isOk) {
            mSightUrl = path;
            mSectorProgressView.setVisibility(View.GONE);
            ivSave.setVisibility(View.VISIBLE);
            mSightVideoView.setVideoPath(mSightUrl);
            initMediaSize(path);
            controller.getmCenterStart().performClick();
            LogUtil.e("SightDebug", "下载成功地址： " + mSightUrl);
        } else {
            // Restoring the play button and hiding the progress view lets the user retry and
            // re-enables back.
            mPlayImageView.setVisibility(View.VISIBLE);
            mSectorProgressView.setVisibility(View.GONE);
            LogUtil.d(TAG, "下载失败，请稍后重试");
            LogUtil.e("SightDebug", "下载失败地址： " + mSightUrl);
        }
    }

    @Override
    public void onProgress(String msgId, int total, int progress) {
        if ((msgId != null && msgId.equals(mMessageId)) || isCircleSight) {
            // The long cast keeps progress * 100 from overflowing int: with total 40,000,000 and
            // progress 30,000,000 the product is 3,000,000,000, giving 75. A total of 0 gives 0
            // instead of dividing by zero.
            int percent = total > 0 ? (int) ((long) progress * 100 / total) : 0;
            LogUtil.d(TAG, "percent " + percent);
            LogUtil.e("SightDebug", "percent " + percent);
            mSectorProgressView.setPercent(percent);
        }
    }

    @Override
    protected boolean isEnableSwipe() {
        // Swipe-to-close is turned off, so leaving goes only through the back handlers.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mStartPreview) {
            return;
        }
        mStartPreview = true;
        // Below this level the bounds stay 0 and no enter animation is set up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return;
        }
        mTop = getIntent().getIntExtra("img_gallery_top", 0);
        mLeft = getIntent().getIntExtra("img_gallery_left", 0);
        mWidth = getIntent().getIntExtra("img_gallery_width", 0);
        mHeight = getIntent().getIntExtra("img_gallery_height", 0);
        mPreviewAnimation.setPreviewParams(mLeft, mTop, mWidth, mHeight);
        if (mBundle == null) {
            // Waiting for the pre-draw pass guarantees the root view has its measured size; the
            // listener removes itself so it runs once.
            mPageRootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    mPageRootView.getViewTreeObserver().removeOnPreDrawListener(this);
                    mPagerWidth = mPageRootView.getWidth();
                    mPagerHeight = mPageRootView.getHeight();

                    mPreviewAnimation.setImageViewSize(mPagerWidth, mPagerHeight);
                    mPreviewAnimation.startEnterAnimation(mPageRootView, mPreviewHolder, null);
                    // Returning false cancels this frame so the enter animation starts before the
                    // full page is first drawn.
                    return false;
                }
            });
        }
    }

    private void onPreviewFinish() {
        // The exit target height follows the video's aspect ratio at full root width. For a
        // 1080×1920 root and a 1280×720 video the scale is 1080/1280 = 0.84375 and the height 607;
        // for a 720×1280 video it is 1920, and any larger result is capped at the root height.
        final int finalBoundsTop = mTop, finalBoundsLeft = mLeft, finalBoundsWidth = mWidth, finalBoundsHeight = mHeight;
        mPagerWidth = mPageRootView.getWidth();
        mPagerHeight = mPageRootView.getHeight();
        if (mImageWidth > 0 && mImageHeight > 0) {
            float scale = (float) mPagerWidth / mImageWidth;
            mPagerHeight = (int) (mImageHeight * scale);
            if (mPagerHeight > mPageRootView.getHeight()) {
                mPagerHeight = mPageRootView.getHeight();
            }
        }
        mPreviewAnimation.setImageViewSize(mPagerWidth, mPagerHeight);
        mPreviewAnimation.setPreviewParams(finalBoundsLeft, finalBoundsTop, finalBoundsWidth, finalBoundsHeight);
        mPreviewAnimation.startExitAnimation(mPageRootView, mPreviewHolder, new ImagePreviewAnimation.OnImagePreviewAnimationListener() {

            @Override
            public void onAnimationEnd() {
                ((ViewGroup) (mPageRootView.getParent())).setVisibility(View.GONE);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                        overridePendingTransition(0, 0);
                    }
                });
            }

            @Override
            public void onAnimationStart() {
            }
        }, new ImagePreviewAnimation.OnImagePreviewBackListener() {

            @Override
            public void onFinalBounds(int left, int top, int right, int bottom) {
                // View.setClipBounds exists only from API 18, so on older devices the page is left
                // unclipped during the exit.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mPageRootView.setClipBounds(new Rect(left, top, right, bottom));
                }
            }
        });
    }
}
