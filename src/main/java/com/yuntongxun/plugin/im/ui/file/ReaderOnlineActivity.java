package com.yuntongxun.plugin.im.ui.file;

import com.yuntongxun.plugin.common.view.webview.RongXinWebViewUI;

/**
 * Reads a document online: the file server's preview page (extra rawUrl) in the plug-in's web view.
 */
public class ReaderOnlineActivity extends RongXinWebViewUI {
}
