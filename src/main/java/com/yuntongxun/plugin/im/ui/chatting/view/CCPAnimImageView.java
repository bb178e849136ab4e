package com.yuntongxun.plugin.im.ui.chatting.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The voice-message wave: blinks while the voice plays; faces left for received voices and right
 * for sent ones.
 */
public class CCPAnimImageView extends ImageView {

    private boolean mFrom;
    private AnimationDrawable mAnimation;

    public CCPAnimImageView(Context context) {
        super(context);
    }

    public CCPAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVoiceFrom(boolean from) {
        mFrom = from;
        setScaleX(from ? 1f : -1f);
    }

    public boolean isVoiceFrom() {
        return mFrom;
    }

    public void startVoiceAnimation() {
        stopVoiceAnimation();
        mAnimation = new AnimationDrawable();
        mAnimation.addFrame(new ColorDrawable(0xFF4A90E2), 300);
        mAnimation.addFrame(new ColorDrawable(0xFFB0C8E8), 300);
        mAnimation.setOneShot(false);
        setImageDrawable(mAnimation);
        mAnimation.start();
    }

    public void stopVoiceAnimation() {
        if (mAnimation != null) {
            mAnimation.stop();
            mAnimation = null;
            setImageDrawable(null);
        }
    }

    public boolean isPlaying() {
        return mAnimation != null && mAnimation.isRunning();
    }
}
