package com.yuntongxun.plugin.common.common.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays one voice note at a time, through the loudspeaker or the earpiece, and tells a listener
 * when it ends. mVoicePosition is the list position of the voice playing (-1 for none).
 */
public class MediaPlayTools {

    private static final String TAG = "RongXin.MediaPlayTools";
    private static MediaPlayTools sInstance;

    public int mVoicePosition = -1;
    private MediaPlayer mMediaPlayer;
    private OnVoicePlayCompletionListener mListener;

    public static synchronized MediaPlayTools getInstance() {
        if (sInstance == null) {
            sInstance = new MediaPlayTools();
        }
        return sInstance;
    }

    public void setOnVoicePlayCompletionListener(OnVoicePlayCompletionListener listener) {
        mListener = listener;
    }

    public boolean playVoice(String path, boolean earpiece) {
        return play(path, earpiece, 0);
    }

    /** Starts the file at seek milliseconds; false when it cannot be played. */
    public boolean play(String path, boolean earpiece, int seek) {
        stop();
        if (path == null) {
            return false;
        }
        try {
            MediaPlayer player = new MediaPlayer();
            mMediaPlayer = player;
            player.setAudioStreamType(earpiece ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    release();
                    if (mListener != null) {
                        mListener.OnVoicePlayCompletion();
                    }
                }
            });
            player.prepare();
            if (seek > 0) {
                player.seekTo(seek);
            }
            player.start();
            mMediaPlayer = player;
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "play " + path + " failed: " + e);
            release();
            return false;
        }
    }

    public boolean isPlaying() {
        try {
            return mMediaPlayer != null && mMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void stop() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                LogUtil.e(TAG, "stop " + e);
            }
            release();
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public interface OnVoicePlayCompletionListener {
        void OnVoicePlayCompletion();
    }
}
