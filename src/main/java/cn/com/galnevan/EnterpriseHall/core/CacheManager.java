package cn.com.galnevan.EnterpriseHall.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.action.AppsManagerAct;
import cn.com.galnevan.EnterpriseHall.model.ApiResponse;
import cn.com.galnevan.EnterpriseHall.model.AppInfo;
import cn.com.galnevan.EnterpriseHall.model.DownloadFile;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.service.DownloadService;
import cn.com.galnevan.EnterpriseHall.util.AppManager;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.util.UrlUtils;
import cn.com.galnevan.EnterpriseHall.view.dialog.ConfirmDialog;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestHandler;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app version check, run after login and from the settings: it records the installed version, asks the
 * back end for the hall's latest one and, when that is newer, offers to download it as the app store
 * downloads a native app; then it lets the caller go on.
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

    public void check(final Activity activity, final OnCheckListener listener) {
        String version = "";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        final String installed = version == null ? "" : version;
        PreferenceUtils.put(activity, "AppVersion", installed);
        final boolean tell = !silent;
        silent = true;
        ApiClient.getInstance().getLatestVersion(activity.getPackageName(), new RequestHandler() {
            @Override
            public Object processOriginData(JsonData data) {
                return null;
            }

            @Override
            public void onRequestFinish(Object data) {
                ApiResponse response = ApiResponse.parse(((JsonData) data).toString());
                try {
                    if (response == null || !response.isSuccess()) {
                        onRequestFail(null);
                    } else if (compare(new JSONObject(response.getData()).optString("AppVerNo"), installed) > 0) {
                        offer(activity, new JSONObject(response.getData()), listener);
                    } else {
                        if (tell) {
                            ConfirmDialog.getInstance().showMessage(activity, "当前版本v" + installed + "已是最新版本", null);
                        }
                        finish(listener);
                    }
                } catch (JSONException e) {
                    onRequestFail(null);
                }
            }

            @Override
            public void onRequestFail(FailData error) {
                Toast.makeText(activity, "检查更新失败", Toast.LENGTH_SHORT).show();
                finish(listener);
            }
        });
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** The same check, asked for from the settings: unless silent, it tells when the app is up to date. */
    public void checkUpdate(Activity activity, OnCheckListener listener) {
        check(activity, listener);
    }

    private static void finish(OnCheckListener listener) {
        if (listener != null) {
            listener.onCheckFinished();
        }
    }

    /** Asks whether to download the newer version; either answer lets the caller go on. */
    private static void offer(final Activity activity, final JSONObject latest, final OnCheckListener listener) {
        ConfirmDialog.getInstance().showConfirm(activity, "发现新版本v" + latest.optString("AppVerNo") + "，是否下载更新？",
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        download(activity, latest);
                        finish(listener);
                    }

                    @Override
                    public void onCancel() {
                        finish(listener);
                    }
                });
    }

    /** Downloads the package through DownloadService, as the app store does, and hands it to the installer. */
    private static void download(Activity activity, JSONObject latest) {
        String url = ApiClient.getBaseUrl() + "App/DownloadAppResource?AppVerId=" + latest.optString("AppVerId")
                + "&ResourceType=" + AppInfo.ResourceType.APPPACKAGE.getName();
        DownloadFile file = new DownloadFile(latest.optString("AppId"), UrlUtils.toFileName(url) + ".apk", 0, url,
                AppsManagerAct.apkBackupDir, DownloadFile.DownloadState.DOWNLOAD_START.ordinal(), latest.optString("AppName"));
        DownloadService.addListener(url, new DownloadService.DownloadListener() {
            public void onPrepare() {
            }

            public void onStart(String fileName, String realUrl, int fileLength) {
            }

            public void onProgress(int progress) {
            }

            public void onFinish(File apk) {
                if (apk.exists() && apk.length() > 0) {
                    AppManager.getInstance(EHApplication.getInstance()).installApk(apk.getAbsolutePath());
                }
            }

            public void onStop(int progress) {
            }

            public void onError(int status, String e) {
            }
        });
        activity.startService(new Intent(activity, DownloadService.class).putExtra("DownloadFile", file));
    }

    /** Compares dotted version numbers part by part ("1.10" is newer than "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = part(x, i) - part(y, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
