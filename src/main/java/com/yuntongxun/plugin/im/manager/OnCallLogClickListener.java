package com.yuntongxun.plugin.im.manager;

import android.content.Context;

/**
 * The host places a voice or video call from the call log of a chat.
 */
public interface OnCallLogClickListener {
    void onVoiceCallLogClick(Context context, String recipients);

    void onVideoCallLogClick(Context context, String recipients);
}
