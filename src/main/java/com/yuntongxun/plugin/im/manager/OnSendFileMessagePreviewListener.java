package com.yuntongxun.plugin.im.manager;

import android.content.Context;

import java.io.File;

/**
 * The host looks at a file before the chat sends it, and sends it through the callback.
 */
public interface OnSendFileMessagePreviewListener {
    void previewFileMessage(Context context, File file, String text, boolean isReload, OnSendFileMessageListener listener);
}
