package com.yuntongxun.plugin.im.manager;

/**
 * Receives the JSON of a work-app message.
 */
public interface OnWorkAppInfoReceiveListener {

    void onReceiveWorkAppMsg(String json);
}
