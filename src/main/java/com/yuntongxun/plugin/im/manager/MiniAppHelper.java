/*
 * Hands every mini-app request (URL assembly, address matching, title, avatar-URL and app-name
 * lookups, password-lock and work-screen launches) to one OnMiniAppListener kept on a process-wide
 * instance. Each method checks the listener first. With no listener registered, the String methods
 * return null and the void methods do nothing, so callers must handle a null result.
 */
package com.yuntongxun.plugin.im.manager;

import android.support.v4.app.Fragment;

public class MiniAppHelper {

    /**
     * Creates the shared instance on the first call and returns that same instance on later calls.
     */
    public static MiniAppHelper getInstance() {
        if (sInstance == null) {
            sInstance = new MiniAppHelper();
        }
        return sInstance;
    }

    private static MiniAppHelper sInstance;
    /**
     * Null until setiMiniApp is called. Passing null to setiMiniApp turns all forwarding off
     * again.
     */
    private OnMiniAppListener iMiniApp;

    public void setiMiniApp(OnMiniAppListener iMiniApp) {
        this.iMiniApp = iMiniApp;
    }

    public String assembleUrl(String url) {
        if (iMiniApp != null) {
            return iMiniApp.assembleUrl(url);
        }
        return null;
    }

    public String mateAddress(String address) {
        if (iMiniApp != null) {
            return iMiniApp.mateAddress(address);
        }
        return null;
    }

    public void cleanAppInfo() {
        if (iMiniApp != null) {
            iMiniApp.cleanAppInfo();
        }
    }

    public String parseTitle(String title) {
        if (iMiniApp != null) {
            return iMiniApp.parseTitle(title);
        }
        return null;
    }


    public String queryAccountByAvatarUrl(String AvatarUrl) {
        if (iMiniApp != null) {
            return iMiniApp.queryAccountByAvatarUrl(AvatarUrl);
        }
        return null;
    }

    /**
     * Forwards to queryAccountByMiniAppName, so the result is whatever account the listener maps
     * the given name to.
     */
    public String parseMiniAppName(String miniAppName) {
        if (iMiniApp != null) {
            return iMiniApp.queryAccountByMiniAppName(miniAppName);
        }
        return null;
    }

    public void miniAppPwdLockAuth(Fragment activity, String name, int requestCode) {
        if (iMiniApp != null) {
            iMiniApp.miniAppPwdLockAuth(activity, name, requestCode);
        }
    }

    public void startOpenWorkUI(Fragment fragment, String appId, int requestCode) {
        if (iMiniApp != null) {
            iMiniApp.startOpenWorkUI(fragment, appId, requestCode);

        }
    }
}
