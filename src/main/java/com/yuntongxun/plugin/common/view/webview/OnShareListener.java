package com.yuntongxun.plugin.common.view.webview;

/**
 * Hears the page's request to share it: title, description, link and picture address.
 */
public interface OnShareListener {
    void onShare(String title, String description, String link, String cdnUrl);
}
