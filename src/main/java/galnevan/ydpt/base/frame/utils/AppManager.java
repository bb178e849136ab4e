package galnevan.ydpt.base.frame.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

/**
 * Starts another installed application: by its package name (launcher intent) or by a URL
 * (scheme://...), handing the parameters on as extras or query parameters.
 */
public class AppManager {

    private static AppManager instance;

    public static synchronized AppManager getInstance() {
        if (instance == null) instance = new AppManager();
        return instance;
    }

    /**
     * @return false when no installed application answers
     */
    public boolean runApp(String bundleIdOrUrl, Map<String, String> params, String requestParams) {
        if (TextUtils.isEmpty(bundleIdOrUrl)) return false;
        Context context = UiUtil.getContext();
        Intent intent;
        if (bundleIdOrUrl.contains("://")) {
            Uri.Builder builder = Uri.parse(bundleIdOrUrl).buildUpon();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getValue() != null) builder.appendQueryParameter(e.getKey(), e.getValue());
                }
            }
            intent = new Intent(Intent.ACTION_VIEW, builder.build());
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(bundleIdOrUrl);
            if (intent == null) {
                ToastUtil.showInfo("应用未安装: " + bundleIdOrUrl);
                return false;
            }
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) intent.putExtra(e.getKey(), e.getValue());
            }
        }
        if (!TextUtils.isEmpty(requestParams)) intent.putExtra("RequestParams", requestParams);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            ToastUtil.showInfo("应用未安装: " + bundleIdOrUrl);
            return false;
        }
    }
}
