/*
 * Opens file messages from chat. handleClickFileMessage is the entry point: it rejects failed or
 * sending messages, sends files missing locally to FileDownLoadActivity, and passes present files
 * to the four-argument doViewFilePreviewIntent. That method reads a file id from base64 JSON user
 * data. Without an id it opens the local file through the two-argument overload, which routes PDF,
 * APK and other types to different intents; with an id it fetches a key over the network and opens
 * an online preview in ReaderOnlineActivity. getFileName and setFileName read and write the
 * fileName key in that same base64 JSON.
 */
package com.yuntongxun.plugin.im.ui.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.utils.AESHelper;
import com.yuntongxun.plugin.common.common.utils.Base64;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.common.utils.FileUtils;
import com.yuntongxun.plugin.common.common.utils.MimeTypesTools;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.ui.AbsRongXinActivity;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.net.IMRequestUtils;
import com.yuntongxun.plugin.im.net.model.GetKeyByFileNodeIdResponse;
import com.yuntongxun.plugin.okhttp.pbsbase.Response;
import com.yuntongxun.plugin.okhttp.pbsbase.ResponseHead;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FileHelper {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile FileHelper instance;

    public static FileHelper getInstance() {
        if (instance == null) {
            synchronized (FileHelper.class) {
                if (instance == null) {
                    instance = new FileHelper();
                }
            }
        }
        return instance;
    }

    private FileHelper() {
    }

    /**
     * Opens a local path by extension, compared case-insensitively with a leading dot, so
     * "report.PDF" takes the PDF route. Any exception, such as no app handling the intent, ends in
     * the "not supported" toast.
     */
    public void doViewFilePreviewIntent(final Context context, String fileName) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            String extension = FileUtils.getExtension(fileName);
            if (extension.equalsIgnoreCase(".pdf")) {
                openPdfFile(context,fileName);
                return;
            }
            Uri uriForFile;
            File file = new File(fileName);
            if (extension.equalsIgnoreCase(".apk")) { // install apk
                // When unknown-source installs cannot be requested, the user is sent to that
                // settings screen with request code 100 instead.
                if (checkAppInstallPermission(context)){ //判断有无8.0未知来源安装权限
                    openApkFile(context,file);
                }else {  // 没有权限就开启设置列表，开启安装应用权限
                    Uri packageURI = Uri.parse("package:"+context.getPackageName());
                    Intent intent1 = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,packageURI);
                    ((Activity)context).startActivityForResult(intent1,100);
                }
                return ;
            }
            String typeEx = MimeTypesTools.getMimeType(context, fileName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uriForFile = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider",
                        file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uriForFile = Uri.fromFile(file);
            }
            intent.setDataAndType(uriForFile, typeEx);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showMessage(R.string.ytx_not_support_preview_file);
        }
    }

    public boolean checkAppInstallPermission(Context context) {
        // Before API 26 there is no per-app unknown-sources permission, so the check always passes
        // there.
        return  Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? true : context.getPackageManager().canRequestPackageInstalls();
    }

    public static void openApkFile(Context context,File file){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uriForFile;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uriForFile = Uri.fromFile(file);
        } else {
            uriForFile = FileProvider.getUriForFile(context,context.getPackageName() + ".fileprovider",file );
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // This MIME type sends the intent to the package installer.
        intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    private void openPdfFile(Context context,String fileName){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri;
        File file = new File(fileName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider",
                    file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        // Targets a fixed activity class in this app's package and passes the path and name as
        // extras as well as in the URI.
        intent.setClassName(context, "cn.com.galnevan.ydpt.home.action.OpenPdfAction");
        intent.setDataAndType(uri, "application/pdf");
        intent.putExtra("filePath", fileName);
        intent.putExtra("fileName", file.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * originalPath is the local file, userData the message's user data and path the remote URL. It
     * returns silently for a null context or an empty originalPath.
     */
    public void doViewFilePreviewIntent(final AbsRongXinActivity context, String originalPath, String userData, final String path) {
        if (context == null || TextUtils.isEmpty(originalPath)) {
            return;
        }
        try {
            String fileUuid = "";
            // User data marked customtype=300 has a prefix before the first comma, and only the
            // rest is base64 JSON; e.g. "customtype=300,XYZ" keeps "XYZ".
            if(userData.contains("customtype=300")){
                int pos = userData.indexOf(",");
                userData = userData.substring(pos+1,userData.length());
            }
            byte[] bytes = Base64.decode(userData.getBytes());
            JSONObject jsonObject = new JSONObject(new String(bytes));
            if(!jsonObject.isNull("HX_fileUuid")){
                fileUuid = jsonObject.getString("HX_fileUuid");
            }
            String suffix = DemoUtils.getExtensionName(originalPath);
            // These suffixes are refused before any network call. The match is by substring, so
            // any suffix containing "db" is also refused.
            if (!TextUtils.isEmpty(suffix) && (suffix.contains("zip") || suffix.contains("rar") || suffix.contains("db") || suffix.contains("odex"))){
                ToastUtil.showMessage(R.string.ytx_not_support_preview_file);
                return;
            }
            // Without a file id there is no key to fetch, so the local file is opened directly.
            if (TextUtils.isEmpty(fileUuid)) {
                doViewFilePreviewIntent(context, originalPath);
                return;
            }
            // The dialog is dismissed in onNext or onError.
            context.showPostingDialog(R.string.decode_loading);
            final String finalUserData = userData;
            // The request and map run on an IO thread, and the subscriber runs on the main thread
            // so it can touch the UI and start activities.
            IMRequestUtils.getKeyByFileNodeId(fileUuid)
                    .map(new Func1<Response<GetKeyByFileNodeIdResponse>, GetKeyByFileNodeIdResponse>() {
                        @Override
                        public GetKeyByFileNodeIdResponse call(Response<GetKeyByFileNodeIdResponse> response) {
                            Object object = null;
                            try {
                                ResponseHead head = response.getResponse().getHead();
                                object = response.getResponse().getBody();
                                // Any bad head status or body type becomes null rather than an
                                // error, so onNext receives null and shows the server-error toast.
                                if (!"000000".equals(head.getStatusCode()) || !(object instanceof GetKeyByFileNodeIdResponse)) {
                                    return null;
                                }
                                return (GetKeyByFileNodeIdResponse)object;
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<GetKeyByFileNodeIdResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable throwable) {

                            ToastUtil.showMessage(RongXinApplicationContext.getContext().getString(R.string.errormsg_server));
                            context.dismissDialog();
                        }

                        @Override
                        public void onNext(GetKeyByFileNodeIdResponse response) {
                            context.dismissDialog();
                            if (response != null) {
                                if (TextUtil.isEmpty(path)) {
                                    ToastUtil.showMessage(R.string.ytx_not_display_file);
                                    return;
                                }
                                String fileNameAndParams = path;
                                if (fileNameAndParams.contains("//")) {
                                    fileNameAndParams = fileNameAndParams.substring(fileNameAndParams.indexOf("//") + 2, fileNameAndParams.length());
                                }
                                fileNameAndParams = fileNameAndParams.substring(fileNameAndParams.indexOf("/") + 1, fileNameAndParams.length());
                                String fileName = fileNameAndParams.substring(fileNameAndParams.indexOf("/") + 1, fileNameAndParams.length());
                                String suffix = AESHelper.getFileNameEx(fileName);
                                // Drops the first character of the extension, so a value like
                                // ".doc" becomes "doc" for the suffix query parameter.
                                suffix = suffix.substring(1, suffix.length());
                                try {
                                    // FILESERVER_ARRAY is parsed as a JSON array string, and only
                                    // its first entry is used.
                                    String fileServer = RXConfig.FILESERVER_ARRAY;
                                    if (TextUtils.isEmpty(fileServer)){
                                        ToastUtil.showMessage(R.string.ytx_file_server_address_exception);
                                        return;
                                    }
                                    JSONArray array = new JSONArray(fileServer);
                                    if (array.length() <= 0) {
                                        ToastUtil.showMessage(R.string.ytx_file_server_address_exception);
                                        return;
                                    }
                                    // The first server entry has "8090" replaced by "8888", and
                                    // the URL carries the remote file name, the suffix and the
                                    // fetched key.
                                    String url = "http://" + new String(array.getString(0).replace("8090", "8888")) + "/op_server/OnlinePreview/" + fileName + "?suffix=" + suffix + "&secretKey=" + response.getFileKey();
                                    // Repeats the archive check on the suffix from the remote
                                    // name, which can differ from the local one checked earlier.
                                    if (suffix.contains("rar") || suffix.contains("zip")){
                                        ToastUtil.showMessage(R.string.ytx_not_support_preview_file);
                                        return;
                                    }
                                    Intent intent = new Intent(context, ReaderOnlineActivity.class);
                                    // The title comes from the fileName key of the user data after
                                    // the prefix is stripped.
                                    intent.putExtra("com.yuntongxun.rongxin_title", getFileName(finalUserData));
                                    intent.putExtra("com.yuntongxun.rongxin_rawUrl", url);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ToastUtil.showMessage(RongXinApplicationContext.getContext().getString(R.string.errormsg_server));
                            }
                        }
                    });
        } catch (Exception e) {
            // Any failure before subscribing, such as bad base64 or JSON, falls back to opening
            // the local file.
            e.printStackTrace();
            doViewFilePreviewIntent(context, originalPath);
        }
    }

    public void handleClickFileMessage(AbsRongXinActivity context, RXMessage message) {
        if (context == null) {
            return;
        }
        ECFileMessageBody body = (ECFileMessageBody) message.getBody();
        String localUrl = body.getLocalUrl();
        // Only messages that are neither failed nor still sending can be opened.
        if (message.getMsgStatus() == ECMessage.MessageStatus.FAILED || message.getMsgStatus() == ECMessage.MessageStatus.SENDING) {
            ToastUtil.showMessage(R.string.ytx_file_send_fail);
            return;
        }
        // A missing or deleted local file goes to the download screen, with the message in the
        // "msg" extra that FileDownLoadActivity reads.
        if (TextUtils.isEmpty(localUrl) || !new File(localUrl).exists()) {
            Intent intent = new Intent(context,FileDownLoadActivity.class);
            intent.putExtra("msg",message);
            context.startActivity(intent);
            return;
        }
        doViewFilePreviewIntent(context, localUrl, message.getUserData(), body.getRemoteUrl());
    }

    /**
     * Returns "" for empty input, for decode or parse failures and when the key is absent.
     */
    public String getFileName(String userData) {
        if (TextUtil.isEmpty(userData)) {
            return "";
        }
        try {
            byte[] bytes = Base64.decode(userData);
            JSONObject jsonObject = new JSONObject(new String(bytes));
            if (jsonObject.has("fileName")) {
                return jsonObject.getString("fileName");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * User data that already has fileName is returned unchanged. Otherwise fileName is added to
     * the decoded object, or to a new one when the input is empty or cannot be parsed, and the
     * result is base64-encoded; e.g. empty user data and "a.txt" give the base64 of
     * {"fileName":"a.txt"}.
     */
    public String setFileName(String fileName, String userData) {
        JSONObject jsonObject = null;
        try {
            if (!TextUtil.isEmpty(userData)) {
                byte[] bytes = Base64.decode(userData);
                jsonObject = new JSONObject(new String(bytes));
                if (jsonObject.has("fileName")) {
                    return userData;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
			jsonObject.put("fileName", fileName);
			// If put or encoding throws, the original userData is returned.
			String encode = Base64.encode(jsonObject.toString().getBytes());
			userData = encode;
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return userData;
    }
}
