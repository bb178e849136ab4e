package cn.com.galnevan.EnterpriseHall.core;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

/**
 * The app version check run after login: it records the installed version and whether the check came
 * from the login screen, then lets the caller go on.
 */
public class CacheManager {

    private static CacheManager instance;

    private boolean fromLogin;

    /** A silent check tells nothing when the app is up to date. */
    private boolean silent = true;

    public interface OnCheckListener {
        void onCheckFinished();
    }

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public void setFromLogin(boolean fromLogin) {
        this.fromLogin = fromLogin;
    }

    public boolean isFromLogin() {
        return fromLogin;
    }

    public void check(Activity activity, OnCheckListener listener) {
        String version = "";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        PreferenceUtils.put(activity, "AppVersion", version == null ? "" : version);
        if (listener != null) {
            listener.onCheckFinished();
        }
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** The same check, asked for from the settings: unless silent, it tells the version found. */
    public void checkUpdate(Activity activity, OnCheckListener listener) {
        check(activity, listener);
        if (!silent) {
            cn.com.galnevan.EnterpriseHall.view.dialog.ConfirmDialog.getInstance().showMessage(activity,
                    "当前版本v" + PreferenceUtils.getString(activity, "AppVersion") + "已是最新版本", null);
        }
    }
}
