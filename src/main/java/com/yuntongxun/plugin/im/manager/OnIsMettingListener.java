package com.yuntongxun.plugin.im.manager;

/**
 * The host says whether a meeting or call is going on.
 */
public interface OnIsMettingListener {
    boolean isVideoMeeting();

    boolean IsVoiceMetting();

    boolean isVoiceCalling();

    boolean isVideoCalling();
}
