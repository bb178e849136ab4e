package com.yuntongxun.plugin.im.ui.chatting.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yuntongxun.plugin.im.R;

/**
 * The box shown while a voice note is held down. Modes: 1 preparing, 2 recording (slide up to
 * cancel), 3 release to cancel, 4 too short.
 */
public class RecordVoicePopupWindow extends PopupWindow {

    private final Context mContext;
    private final TextView mTips;
    private final ProgressBar mAmplitude;
    private final TextView mCountDown;
    private int mMode;

    public RecordVoicePopupWindow(Context context) {
        super(context);
        mContext = context;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(0xCC333333);
        mCountDown = new TextView(context);
        mCountDown.setTextColor(0xFFFFFFFF);
        mAmplitude = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mAmplitude.setMax(100);
        mTips = new TextView(context);
        mTips.setTextColor(0xFFFFFFFF);
        content.addView(mCountDown);
        content.addView(mAmplitude, new LinearLayout.LayoutParams(padding * 8, LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(mTips);
        setContentView(content);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void show(View anchor) {
        if (!isShowing() && anchor.getWindowToken() != null) {
            showAtLocation(anchor.getRootView(), Gravity.CENTER, 0, 0);
        }
    }

    public void changeRecordMode(int mode) {
        mMode = mode;
        switch (mode) {
            case 1:
                mTips.setText(R.string.ytx_loading);
                mAmplitude.setProgress(0);
                mCountDown.setText("");
                break;
            case 2:
                mTips.setText(R.string.voice_record_slide_cancel);
                break;
            case 3:
                mTips.setText(R.string.voice_record_release_cancel);
                break;
            case 4:
                mTips.setText(R.string.voice_record_too_short);
                break;
            default:
                break;
        }
    }

    /** True while the finger is outside the button: releasing then throws the recording away. */
    public boolean isCancel() {
        return mMode == 3;
    }

    /** fraction is the recorder's loudness, 0..1. */
    public void displayAmplitude(double fraction) {
        mAmplitude.setProgress((int) Math.max(0, Math.min(100, fraction * 100)));
    }

    /** Shows the seconds left in the last ten seconds of the 60 s limit. */
    public void onTick(long millisUntilFinished) {
        long seconds = millisUntilFinished / 1000;
        mCountDown.setText(seconds <= 10 ? mContext.getString(R.string.voice_record_seconds_left, seconds) : "");
    }
}
