package com.yuntongxun.plugin.im.presentercore.view;

import com.yuntongxun.plugin.im.ui.multi.MultiMsgItem;

import java.util.List;

/**
 * Callbacks the combined-forward message presenter reports to: the entries read from the
 * message, and the outcome of downloading a video or file entry.
 */
public interface IMultiMsgView {

    void onDataLoadComplete(List<MultiMsgItem> itemsList);

    void onDataLoadFailed();

    void onVideoDownLoadComplete(String fileName, String localPath);

    void onFileDownLoadComplete(String fileName, String localPath, String filemd5);

    void onFileDownLoadFailed();
}
