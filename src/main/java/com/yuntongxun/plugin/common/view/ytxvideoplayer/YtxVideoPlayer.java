package com.yuntongxun.plugin.common.view.ytxvideoplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Full-screen video player: a VideoView with a WxMediaController laid over it.
 */
public class YtxVideoPlayer extends FrameLayout {

    private final VideoView mVideoView;
    private WxMediaController mController;

    public YtxVideoPlayer(Context context) {
        this(context, null);
    }

    public YtxVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMediaController(WxMediaController controller) {
        if (mController != null) {
            removeView(mController);
        }
        mController = controller;
        controller.attach(this);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** An empty path leaves the player without a video until a real path is given. */
    public void setVideoPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            mVideoView.setVideoPath(path);
        }
    }

    public void start() {
        mVideoView.start();
        if (mController != null) {
            mController.onStarted();
        }
    }

    public void pause() {
        mVideoView.pause();
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    public void release() {
        mVideoView.stopPlayback();
    }
}
