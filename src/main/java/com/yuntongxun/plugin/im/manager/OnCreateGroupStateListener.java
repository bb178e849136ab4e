package com.yuntongxun.plugin.im.manager;

/**
 * Creating a group chat: started, done (with the new group id) or failed (with the error code).
 */
public interface OnCreateGroupStateListener {
    void onStart();

    void onCompleted(String groupId);

    void onFailed(int errorCode);
}
