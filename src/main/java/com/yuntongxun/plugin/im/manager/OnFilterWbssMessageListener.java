package com.yuntongxun.plugin.im.manager;

/**
 * Told when a whiteboard command message starts or hides a whiteboard room.
 */
public interface OnFilterWbssMessageListener {

    void onStartWbss(String userData);

    void onHideWbss(String userData);
}
