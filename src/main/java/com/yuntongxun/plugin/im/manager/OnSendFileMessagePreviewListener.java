package com.yuntongxun.plugin.im.manager;

import android.content.Context;

import java.io.File;

/**
 * The host's preview of a file before it is sent into the chat text (the recipient); isReload
 * for the file-transfer assistant. The listener is told when the user confirms.
 */
public interface OnSendFileMessagePreviewListener {

    void previewFileMessage(Context context, File file, String text, boolean isReload, OnSendFileMessageListener listener);
}
