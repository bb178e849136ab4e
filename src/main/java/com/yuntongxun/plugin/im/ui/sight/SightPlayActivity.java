/*
 * Plays a short video in a loop from a local file path given in the intent, with a remote address
 * as a fallback. onCreate reads both paths into static fields and closes the screen when there is
 * neither a non-empty local file nor a remote address. onResume and the play button call autoPlay,
 * which prepares the view and starts it from the saved position. If preparing throws an
 * IOException and the view reports no duration, downloadVideo fetches the remote file into the
 * local path through the chat SDK and then calls autoPlay again. The prosition field carries the
 * playback position across pause, rotation and resume.
 */
package com.yuntongxun.plugin.im.ui.sight;

import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.ui.ECSuperActivity;
import com.yuntongxun.plugin.common.view.sight.scalable.RongXinSightVideoScalableView;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.multi.ScreenSwitchUtils;

import java.io.File;
import java.io.IOException;

/**
 * 视频播放UI Activity
 */
public class SightPlayActivity extends ECSuperActivity implements View.OnClickListener {
    /**
     * 解码需要的控件
     */
    private RongXinSightVideoScalableView mSightVideoView;
    private boolean stretch_flag = true;
    /**
     * 视频位置
     */
    private int prosition = 0;
    /**
     * 本地资源路径
     */
    private static String localUrl = "";
    /**
     * 网络资源路径
     */
    private static String remoteUrl = "";
    /**
     * 回退按钮实例
     */
    private ImageView mPlayBack;
    /**
     * 开始播放按钮实例
     */
    private ImageView mStart;
    /**
     * Intent extra keys read in onCreate: the local file path goes under LOUCAL_URL and the remote
     * address under REMOTE_URL.
     */
    public static final String LOUCAL_URL = "localUrl";
    public static final String REMOTE_URL = "remoteUrl";

    /**
     * Orientation helper created in onCreate, started in onStart and stopped in onStop;
     * onConfigurationChanged asks it whether the device is portrait.
     */
    private ScreenSwitchUtils intance;
    private Sensor sensor;
    private SensorManager sm;
    private static final String TAG = "SightPlayActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // localUrl and remoteUrl are static, so they hold the values read last and are shared by
        // every instance of this activity.
        localUrl = getIntent().getStringExtra(LOUCAL_URL);
        remoteUrl = getIntent().getStringExtra(REMOTE_URL);
        // File.length() returns 0 for a missing file, so this covers both a missing and an empty
        // file. With a remote address the screen stays, and autoPlay downloads the file.
        if (new File(localUrl).length() <= 0L && TextUtils.isEmpty(remoteUrl)) {
            ToastUtil.showMessage(R.string.ytx_video_path_error);
            // finish() does not leave onCreate, so the views below are still bound and clicks are
            // wired.
            finish();
        }
        hideActionBar();
        mPlayBack = (ImageView) findViewById(R.id.play_back_home);
        mStart = (ImageView) findViewById(R.id.playImageView);
        mSightVideoView = (RongXinSightVideoScalableView) findViewById(R.id.video_view);
        mStart.setOnClickListener(this);
        mPlayBack.setOnClickListener(this);
        mSightVideoView.setOnClickListener(this);
        intance = ScreenSwitchUtils.init(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, pairing with intance.stop() in onStop.
        intance.start(this);
        intance.setDeviceRotation(Surface.ROTATION_270);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientations apply the same centered, full-width layout, and each pauses a running
        // video after saving its position, so the autoPlay call below can resume from that point.
        if (mSightVideoView != null) {
            if (intance.isPortrait()) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                mSightVideoView.setLayoutParams(layoutParams);
                mSightVideoView.invalidate();
                if (mSightVideoView.isPlaying()) {
                    prosition = mSightVideoView.getCurrentPosition();
                    mSightVideoView.pause();
                }
            } else {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                mSightVideoView.setLayoutParams(layoutParams);
                mSightVideoView.invalidate();
                if (mSightVideoView.isPlaying()) {
                    prosition = mSightVideoView.getCurrentPosition();
                    mSightVideoView.pause();
                }
            }
            // The video restarts here only while the display is on.
            boolean isOpen = ((PowerManager) getSystemService(POWER_SERVICE)).isScreenOn();
            if (!mSightVideoView.isPlaying() && isOpen) {
                autoPlay();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return to the foreground; onPause has saved the
        // position to resume from.
        autoPlay();
    }

    /**
     * Forgets the position so the next autoPlay starts from the beginning, and shows the play
     * button again.
     */
    public void stopPlay() {
        mSightVideoView.stop();
        prosition = 0;
        mStart.setVisibility(View.VISIBLE);
    }

    /**
     * 播放视频功能
     */
    public void autoPlay() {
        try {
            if (mSightVideoView != null) {
                // Each call sets the source and prepares again, so playback can follow a stop, a
                // pause or a fresh download.
                mSightVideoView.setDataSource(localUrl);
                mSightVideoView.setLooping(true);
                mSightVideoView.prepare();
                // A position of 0 means start from the beginning, so no seek is made.
                if (prosition > 0)
                    mSightVideoView.seekTo(prosition);
                mSightVideoView.start();
                mStart.setVisibility(View.GONE);
            }
        } catch (IOException e) {
            // A failed prepare with no known duration leads to a download of the remote copy; the
            // error is logged in either case.
            if (mSightVideoView.getDuration() <= 0) {
                downloadVideo();
            }
            LogUtil.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * 下载视频文件
     */
    private void downloadVideo() {
        // The dialog stays up until the download callback dismisses it, on success and on failure.
        showPostingDialog(getString(R.string.ytx_load_video_file));
        ECVideoMessageBody messageBody = new ECVideoMessageBody();
        messageBody.setLocalUrl(localUrl);
        messageBody.setRemoteUrl(remoteUrl);
        // The message carries the video body to the SDK download call; its body names the remote
        // source and the local target path.
        ECMessage message = ECMessage.createECMessage(ECMessage.Type.VIDEO);
        message.setSessionId(AppMgr.getUserId());
        message.setTo(AppMgr.getUserId());
        message.setBody(messageBody);
        ECDevice.getECChatManager().downloadMediaMessage(message, new ECChatManager.OnDownloadMessageListener() {
            @Override
            public void onDownloadMessageComplete(ECError ecError, ECMessage ecMessage) {
                dismissDialog();
                // Code 200 counts as success, and autoPlay then reads the downloaded file from
                // localUrl. Any other code deletes whatever was written at localUrl, so a later
                // autoPlay does not find a partial file.
                if (ecError.errorCode == 200) {
                    SightPlayActivity.this.autoPlay();
                } else {
                    File downLoad = new File(localUrl);
                    if (downLoad.exists())
                        downLoad.delete();
                }
            }

            @Override
            public void onProgress(String msgId, int totalByte, int progressByte) {
                // Multiplying by 100L first does the arithmetic in long, so large byte counts
                // cannot overflow int. For example, totalByte = 4000 and progressByte = 1000 logs 25%.
                LogUtil.d(TAG, "正在下载...(" + (totalByte > 0 ? 100L * progressByte / totalByte : 0) + "%)");
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.sight_play_activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the video stops it and resets the position. The play button resumes playback.
        // The back button stops the video and closes the screen.
        if (id == R.id.video_view) {
            stopPlay();
        } else if (id == R.id.playImageView) {
            autoPlay();
        } else if (id == R.id.play_back_home) {
            mSightVideoView.stop();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved only while playing, so pausing an already stopped video keeps
        // prosition at 0.
        if (mSightVideoView.isPlaying()) {
            prosition = mSightVideoView.getCurrentPosition();
            mSightVideoView.pause();
            mStart.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSightVideoView.pause();
        intance.stop();
        // Finishing in onStop means leaving this screen closes it rather than keeping it in the
        // back stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSightVideoView != null) {
            mSightVideoView.stop();
            // stopPlay stops the view again, resets the position and shows the play button.
            stopPlay();
        }
    }
}
