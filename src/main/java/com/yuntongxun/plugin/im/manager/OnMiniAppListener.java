/*
 * Receiving side of MiniAppHelper. Each method is called only while registered there, and its
 * String results go straight back to the helper's caller.
 */
package com.yuntongxun.plugin.im.manager;

import android.support.v4.app.Fragment;

public interface OnMiniAppListener {
    String assembleUrl(String Url);
    String mateAddress(String address);
    void cleanAppInfo();
    String parseTitle(String title);
    String queryAccountByAvatarUrl(String AvatarUrl);
    String queryAccountByMiniAppName(String appName);
    void miniAppPwdLockAuth(Fragment fragment, String account, int requestCode);
    void startOpenWorkUI(Fragment fragment, String account, int requestCode);
}
