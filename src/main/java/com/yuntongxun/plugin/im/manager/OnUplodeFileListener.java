/*
 * Hands a message to the implementation for file upload, with a callback that can return an
 * RXMessage.
 */
package com.yuntongxun.plugin.im.manager;

import android.content.Context;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;

public interface OnUplodeFileListener {
    void onUplodeFile(Context context, RXMessage message, OnMessageCallback callback);
}
