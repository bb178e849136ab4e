/*
 * Loads a locally stored H5 app page in the Cordova web view as a file URL under
 * AppsManagerAct.apkDir/appId, adding login details as query parameters. The SystemNotice id opens
 * that directory's index.html with URL-encoded Token and RequestUrl; any other id opens OpenUrl,
 * or /index.html, only after isInsideDir confirms the page stays inside the app's directory.
 */
package cn.com.galnevan.EnterpriseHall.action;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import in.srain.cube.util.CLog;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.cordova.CordovaActivity;

/**
 * 加载企业自建应用容器Activity子类
 */
public class InnerAppCordovaAct extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String loginId = PreferenceUtils.getString(this, "Account");
        String subAccounts = PreferenceUtils.getString(this, "SubAccount");

        // 取得AppId值
        String appId = getIntent().getStringExtra("AppId");
        String mainURL = AppsManagerAct.apkDir + "/" + appId + "/index.html";
        String urlPath = "";

        if (appId.equals("SystemNotice")) {
            String token = getIntent().getStringExtra("Token");
            if (!TextUtils.isEmpty(token))
                token = URLEncoder.encode(token);

            String url = getIntent().getStringExtra("RequestUrl");
            if (!TextUtils.isEmpty(url)) {
                url = URLEncoder.encode(url);
            }
            urlPath = mainURL + "?Token=" + token + "&RequestUrl=" + url;
        } else {
            String openUrl = "";
            if (getIntent().hasExtra("OpenUrl"))
                openUrl = getIntent().getStringExtra("OpenUrl");

            String requestParams = "";
            if (getIntent().hasExtra("RequestParams"))
                requestParams = getIntent().getStringExtra("RequestParams");

            // The literal text null is treated like an empty OpenUrl.
            if (TextUtils.isEmpty(openUrl) || openUrl.equals("null")) {
                openUrl = "/index.html";
            }

            String appDir = AppsManagerAct.apkDir + "/" + appId;
            String baseURL = appDir + openUrl;
            // Both the app directory and the page must resolve inside their parents, or the screen
            // closes without loading; for example, an OpenUrl of /../other/index.html resolves
            // outside apkDir/appId and is refused.
            if (!isInsideDir(String.valueOf(AppsManagerAct.apkDir), appDir) || !isInsideDir(appDir, baseURL)) {
                finish();
                return;
            }
            urlPath = baseURL + "?loginId=" + loginId;

            // requestParams is added as given, and only when it is neither empty nor the text
            // null.
            if (!TextUtils.isEmpty(requestParams) && !requestParams.equals("null")) {
                urlPath = baseURL + "?loginId=" + loginId + "&requestParams=" + requestParams;
            }
        }

        // Both branches have already added a '?', so this always extends an existing query, and
        // the log line below always finds one to cut at.
        urlPath += "&subAccounts=" + subAccounts;
        // 只记录路径部分，不记录Token等参数
        CLog.d("BaseActivity", "新闻内容加载的H5页面路径为：" + urlPath.substring(0, urlPath.indexOf('?')));
        loadUrl("file://" + urlPath);
    }

    /**
     * Strips any query or fragment, percent-decodes the rest and compares canonical paths, so '..'
     * segments and symbolic links are resolved first. The separator check keeps /apps/ab from
     * counting as inside /apps/a, and a canonicalization failure counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        int end = path.length();
        int query = path.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int hash = path.indexOf('#');
        if (hash >= 0 && hash < end) {
            end = hash;
        }
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(Uri.decode(path.substring(0, end))).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
