package com.yuntongxun.plugin.im.manager;

/**
 * Progress of creating a group from picked members: started, made (with its id), or failed
 * (with the error code).
 */
public interface OnCreateGroupStateListener {

    void onStart();

    void onCompleted(String groupId);

    void onFailed(int errorCode);
}
