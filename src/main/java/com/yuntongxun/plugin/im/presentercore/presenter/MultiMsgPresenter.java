/*
 * Loads a forwarded bundle of chat messages and opens the individual messages inside it.
 * downLoadMultiMessageFile makes sure the bundle's attached file is on disk, using the SDK chat
 * manager to download it when needed, and then hands off to loadData. loadData Base64-decodes that
 * file into a JSON array of MultiMsgItem objects and passes them to the view. The remaining
 * methods act on single items: they preview images, download or reuse cached videos and files,
 * launch a location screen and label the time span. Results reach mView from BasePresenter only
 * when it is non-null; downLoadLocalUrl links startOpenVideo to deleteFileNotDownloaded.
 */
package com.yuntongxun.plugin.im.presentercore.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.common.utils.Base64;
import com.yuntongxun.plugin.common.common.utils.DateUtil;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.common.utils.FileAccessor;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.presentercore.presenter.BasePresenter;
import com.yuntongxun.plugin.common.ui.tools.ImagePreViewMgr;
import com.yuntongxun.plugin.gallery.picture.PictureInfo;
import com.yuntongxun.plugin.gallery.picture.ViewPictureActivity;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.im.presentercore.view.IMultiMsgView;
import com.yuntongxun.plugin.im.ui.multi.MultiMsgItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiMsgPresenter extends BasePresenter<IMultiMsgView> {
    /**
     * Local target path of the latest video download started by startOpenVideo; it is set before
     * the download begins so deleteFileNotDownloaded can find the file.
     */
    private String downLoadLocalUrl;
    /**
     * Raised at the start of startOpenVideo and cleared in that method's download callback, so
     * while a video download is outstanding it reads true.
     */
    public boolean isDownloadingFile;

    public MultiMsgPresenter() {
    }

    /**
     * Ensures the bundle file exists locally, then parses it. If storage is unavailable, it only
     * requests permissions and returns, so the caller has to invoke it again after the permission
     * is granted.
     */
    public void downLoadMultiMessageFile(final Activity context, final RXMessage message) {
        final ECFileMessageBody body = (ECFileMessageBody) message.getBody();
        if (TextUtils.isEmpty(body.getLocalUrl())) {
            if (FileAccessor.getFilePathName() == null) {
                FileAccessor.requestStoragePermissions(context);
                return;
            }
            // The name is the MD5 of the current milliseconds plus ".txt", so each call gets a
            // unique name. The path is written back onto the body so the SDK download saves to it
            // and the database update below records it.
            File file = new File(FileAccessor.getFilePathName(), DemoUtils.md5(String.valueOf(System.currentTimeMillis())) + ".txt");
            body.setLocalUrl(file.getAbsolutePath());
        }
        File file = new File(body.getLocalUrl());
        // An existing file means an earlier call already downloaded it, so it is parsed without a
        // network round trip.
        if (file.exists()) {
            loadData(message);
            return;
        }
        ECMessage ecMessage = message.toMessage();
        ECDevice.getECChatManager().downloadMediaMessage(ecMessage, new ECChatManager.OnDownloadMessageListener() {
            @Override
            public void onDownloadMessageComplete(ECError error, ECMessage downloadedMessage) {
                // 200 is the success code. The data is parsed first and then the path is stored,
                // so later opens take the file.exists branch above.
                if (error.errorCode == 200) {
                    loadData(message);
                    DBECMessageTools.getInstance().updateMediaPath(message.getMsgId(), body.getLocalUrl());
                } else if (mView != null) {
                    mView.onDataLoadFailed();
                }
            }

            @Override
            public void onProgress(String msgId, int totalByte, int progressByte) {
                LogUtil.d("正在下载..." + "(" + progressByte + "/" + totalByte + ")");
            }
        });
    }

    /**
     * Reads the message's local file, Base64-decodes it and parses a JSON array whose objects each
     * become one MultiMsgItem. Any exception (unreadable file, bad Base64, bad JSON, a non-object
     * element) abandons the whole list and reports onDataLoadFailed, so the view gets either every
     * item or none.
     */
    public void loadData(RXMessage message) {
        List<MultiMsgItem> items = new ArrayList<>();
        try {
            String content = FileAccessor.readContentByFile(((ECFileMessageBody) message.getBody()).getLocalUrl());
            JSONArray jsonArray = new JSONArray(new String(Base64.decode(content)));
            for (int j = 0, count = jsonArray.length(); j < count; j++) {
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                MultiMsgItem item = new MultiMsgItem();
                // Every key is optional; if a key is absent or JSON null, the item's field keeps
                // its default.
                if (!jsonObject.isNull("merge_type")) {
                    item.setMerge_type(jsonObject.getString("merge_type"));
                }
                if (!jsonObject.isNull("merge_account")) {
                    item.setMerge_account(jsonObject.getString("merge_account"));
                }
                if (!jsonObject.isNull("merge_title")) {
                    item.setMerge_title(jsonObject.getString("merge_title"));
                }
                if (!jsonObject.isNull("merge_content")) {
                    item.setMerge_content(jsonObject.getString("merge_content"));
                }
                if (!jsonObject.isNull("merge_local_url")) {
                    item.setMerge_local_url(jsonObject.getString("merge_local_url"));
                }
                if (!jsonObject.isNull("merge_url")) {
                    item.setMerge_remote_url(jsonObject.getString("merge_url"));
                }
                // This runs after merge_url, so when both keys are present merge_remote_url wins.
                if (!jsonObject.isNull("merge_remote_url")) {
                    item.setMerge_remote_url(jsonObject.getString("merge_remote_url"));
                }
                if (!jsonObject.isNull("merge_time")) {
                    item.setMerge_time(jsonObject.getString("merge_time"));
                }
                if (!jsonObject.isNull("merge_userData")) {
                    item.setMerge_userData(jsonObject.getString("merge_userData"));
                }
                if (!jsonObject.isNull("merge_linkThumUrl")) {
                    item.setMerge_linkThumUrl(jsonObject.getString("merge_linkThumUrl"));
                }
                if (!jsonObject.isNull("merge_messageId")) {
                    item.setMerge_messageId(jsonObject.getString("merge_messageId"));
                }
                if (!jsonObject.isNull("merge_fileSize")) {
                    item.setMerge_fileSize(jsonObject.getString("merge_fileSize"));
                }
                if (!jsonObject.isNull("merge_duration")) {
                    item.setMerge_duration(jsonObject.getString("merge_duration"));
                }
                // A shared card is retyped to "-1". Enum ordinals are never negative, so such
                // items never match a message type such as IMAGE in startViewImage.
                if (isCardMessage(item.getMerge_userData())) {
                    item.setMerge_type("-1");
                }
                // Playability comes from the outer message's userData, not the item's, so every
                // item in one list gets the same value.
                item.setMerge_canPlayVoice(isCanPlayVoice(message.getUserData()));
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mView != null) {
                mView.onDataLoadFailed();
            }
            return;
        }
        if (mView != null) {
            mView.onDataLoadComplete(items);
        }
    }

    /**
     * Returns true only when userData is a JSON object with a top-level ShareCard key. The cheap
     * contains test skips parsing for strings that cannot match, and non-JSON text containing the
     * word ends in the catch with false.
     */
    public boolean isCardMessage(String userData) {
        if (TextUtils.isEmpty(userData)) {
            return false;
        }
        if (!userData.contains("ShareCard")) {
            return false;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(userData);
            if (jsonObject.has("ShareCard")) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Strips all backslashes to undo escaped quotes, drops everything up to and including the
     * first comma, and parses the rest as a JSON object. Example:
     * prefix,{\"merge_canPlayVoice\":\"true\"} becomes {"merge_canPlayVoice":"true"}, giving true.
     * With no comma, indexOf returns -1 and substring(0) keeps the whole string. Only the exact
     * string "true" yields true.
     */
    public boolean isCanPlayVoice(String userData) {
        if (TextUtils.isEmpty(userData)) {
            return false;
        }
        if (!userData.contains("merge_canPlayVoice")) {
            return false;
        }
        try {
            String content = userData;
            content = content.replace("\\", "");
            content = content.substring(content.indexOf(",") + 1, content.length());
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.has("merge_canPlayVoice")) {
                return jsonObject.getString("merge_canPlayVoice").equals("true");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a gallery of the image items only and opens the previewer at the tapped one. p
     * converts a list position into an index within the images. For types [text, image, text,
     * image] and position 3, the images get indexes 0 and 1, so p = 1. If the tapped item is not
     * an image, p stays 0. Each merge_type must parse as an int.
     */
    public void startViewImage(Context mContext, View view, List<MultiMsgItem> data, int position) {
        if (data == null || position >= data.size()) {
            return;
        }
        int p = 0;
        ArrayList<PictureInfo> pictureInfos = new ArrayList<PictureInfo>();
        for (int i = 0; i < data.size(); i++) {
            MultiMsgItem item = data.get(i);
            if (ECMessage.Type.IMAGE.ordinal() == Integer.parseInt(item.getMerge_type())) {
                if (position == i) {
                    p = pictureInfos.size();
                }
                String url = RXConfig.getExternalUrl(item.getMerge_remote_url());
                // The third argument is the picture's index within the gallery, taken before the
                // add, so it matches its position in pictureInfos.
                pictureInfos.add(new PictureInfo(url, url, pictureInfos.size(), item.getMerge_account(), item.getMerge_account()));
            }
        }

        Intent intent = new Intent(mContext, ViewPictureActivity.class);
        // These extra keys and the type value 3 are read by ViewPictureActivity and must stay
        // consistent with it.
        intent.putExtra("extra_type", 3);
        intent.putParcelableArrayListExtra("extra_selected_pictures", pictureInfos);
        intent.putExtra("extra_position", p);
        ImagePreViewMgr.startPreViewAnimationActivity(mContext, view, intent);
    }

    /**
     * 加载单个 视频消息
     *
     * @param context
     * @param multiMsgItem
     */
    public void startOpenVideo(final Activity context, final MultiMsgItem multiMsgItem) {
        this.isDownloadingFile = true;
        String remoteUrl = multiMsgItem.getMerge_remote_url();
        if (TextUtil.isEmpty(remoteUrl)) {
            return;
        }
        // Relative addresses are resolved to full URLs here; the unresolved value is still what
        // gets reported to the view as the item's key.
        remoteUrl = RXConfig.getExternalUrl(remoteUrl);
        if (FileAccessor.getVideoPathName() == null) {
            FileAccessor.requestStoragePermissions(context);
            return;
        }
        String localUrl = new File(FileAccessor.getVideoPathName(),
                remoteUrl.substring(remoteUrl.lastIndexOf("/"))).getAbsolutePath();
        File file = new File(localUrl);
        // A cached video is reported immediately, with the same arguments as the success callback.
        if (file.exists()) {
            if (mView != null) {
                mView.onVideoDownLoadComplete(multiMsgItem.getMerge_remote_url(), localUrl);
            }
            return;
        }
        // A throwaway video message exists only to drive the SDK download; its session and
        // recipient are the item's account.
        final ECVideoMessageBody fileMessageBody = new ECVideoMessageBody();
        fileMessageBody.setLocalUrl(localUrl);
        fileMessageBody.setRemoteUrl(remoteUrl);
        ECMessage ecMessage = ECMessage.createECMessage(ECMessage.Type.VIDEO);
        ecMessage.setSessionId(multiMsgItem.getMerge_account());
        ecMessage.setTo(multiMsgItem.getMerge_account());
        ecMessage.setBody(fileMessageBody);

        // Recorded before the download starts so a caller leaving mid-download can delete the
        // partial file.
        downLoadLocalUrl = localUrl;

        final String finalLocalUrl = localUrl;
        ECDevice.getECChatManager().downloadMediaMessage(ecMessage, new ECChatManager.OnDownloadMessageListener() {
            @Override
            public void onDownloadMessageComplete(ECError error, ECMessage message) {
                if (mView != null) {
                    // On failure the partial file is deleted, so a later call does not mistake it
                    // for a finished video through the exists check.
                    if (error.errorCode == 200) {
                        mView.onVideoDownLoadComplete(multiMsgItem.getMerge_remote_url(), finalLocalUrl);
                    } else {
                        mView.onFileDownLoadFailed();
                        File file = new File(finalLocalUrl);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
                isDownloadingFile = false;

            }

            @Override
            public void onProgress(String msgId, int totalByte, int progressByte) {
                // 100L forces long arithmetic so progressByte * 100 cannot overflow an int. For
                // example, 512 of 2048 bytes gives 25, and a zero total gives 0.
                long progress = totalByte > 0 ? progressByte * 100L / totalByte : 0;
                LogUtil.d("正在下载..." + "(" + progress + "%)");
            }
        });
    }

    /**
     * 加载单个 文件消息
     *
     * @param multiMsgItem
     */
    public void startOpenFile(final MultiMsgItem multiMsgItem) {
        // Locates or downloads one file item. The Base64-decoded JSON in userData may hold
        // HX_fileUuid. Without it, the file is named after the remote URL's last segment under
        // IMESSAGE_FILE. With it, the file is merge_title inside the encrypted or plain file
        // directory, chosen by SEND_FILE_ENCREYPYTE. Any exception reports onFileDownLoadFailed.
        try {
            String fileUuid = "";
            String content = multiMsgItem.getMerge_userData();
            // For this custom type, the Base64 payload follows the first comma.
            if (content.contains("customtype=300")) {
                content = content.substring(content.indexOf(",") + 1, content.length());
            }
            JSONObject object = new JSONObject(new String(Base64.decode(content)));
            if (!object.isNull("HX_fileUuid")) {
                fileUuid = object.getString("HX_fileUuid");
            }
            String remote_url = RXConfig.getExternalUrl(multiMsgItem.getMerge_remote_url());
            String local = multiMsgItem.getMerge_local_url();
            if (TextUtils.isEmpty(local)) {
                local = FileAccessor.IMESSAGE_FILE + "/" + fileUuid;
            }
            File file = new File(local);
            if (TextUtils.isEmpty(fileUuid)) {
                String fileName = multiMsgItem.getMerge_remote_url();
                // As with videos, the name keeps the leading slash from lastIndexOf, and File
                // joins it under the directory.
                file = new File(FileAccessor.IMESSAGE_FILE, fileName.substring(fileName.lastIndexOf("/")));
            } else {
                String originalFileName = multiMsgItem.getMerge_title();
                File decodeFile = FileAccessor.getFileEncodePathName();
                File originalFile = FileAccessor.getFilePathName();
                // The encrypted directory is used when sending encrypts files, otherwise the plain
                // one; an unavailable directory yields an empty path and the failure below.
                String tempLocalPath = RXConfig.SEND_FILE_ENCREYPYTE ?
                        (decodeFile != null ? decodeFile.getAbsolutePath() : "") :
                        (originalFile != null ? originalFile.getAbsolutePath() : "");

                if (TextUtils.isEmpty(tempLocalPath)) {
                    if(mView != null) mView.onFileDownLoadFailed();
                    return;
                }
                file = new File(tempLocalPath + File.separator + originalFileName);
                // isInsideFolder compares canonical paths, so a title containing ".." or
                // separators that resolves outside tempLocalPath is refused. For example, "../x"
                // lands in the parent directory and fails the check.
                if (!TextUtils.isEmpty(tempLocalPath) && !isInsideFolder(new File(tempLocalPath), file)) {
                    if (mView != null) {
                        mView.onFileDownLoadFailed();
                    }
                    return;
                }

            }
            // A file already on disk is reported without downloading, with the resolved remote URL
            // as the third argument.
            if (file.exists()) {
                if (mView != null) {
                    mView.onFileDownLoadComplete(file.getAbsolutePath(), multiMsgItem.getMerge_userData(), remote_url);
                }
                return;
            }
            final ECFileMessageBody fileMessageBody = new ECFileMessageBody();
            fileMessageBody.setLocalUrl(file.getAbsolutePath());
            fileMessageBody.setRemoteUrl(remote_url);
            ECMessage ecMessage = ECMessage.createECMessage(ECMessage.Type.FILE);
            ecMessage.setSessionId(multiMsgItem.getMerge_account());
            ecMessage.setTo(multiMsgItem.getMerge_account());
            ecMessage.setBody(fileMessageBody);
            // An effectively final alias so the anonymous listener can capture the chosen file.
            File finalLocalUrl = file;
            ECDevice.getECChatManager().downloadMediaMessage(ecMessage, new ECChatManager.OnDownloadMessageListener() {
                @Override
                public void onDownloadMessageComplete(ECError error, ECMessage message) {
                    if (mView != null) {
                        if (error.errorCode == 200) {
                            // Here the third argument is the item's unresolved remote URL, whereas
                            // the cached branch above passes the resolved one.
                            mView.onFileDownLoadComplete(finalLocalUrl.getAbsolutePath(),
                                    multiMsgItem.getMerge_userData(), multiMsgItem.getMerge_remote_url());
                        } else {
                            mView.onFileDownLoadFailed();
                        }
                    }
                }

                @Override
                public void onProgress(String msgId, int totalByte, int progressByte) {
                    long progress = progressByte * 100L / totalByte;
                    LogUtil.d("正在下载..." + "(" + progress + "%)");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (mView != null) {
                mView.onFileDownLoadFailed();
            }
        }
    }

    /**
     * 加载位置消息
     *
     * @param cx
     * @param multiMsgItem
     */
    public static void startOpenLocation(Activity cx, MultiMsgItem multiMsgItem) {
        // Reads latitude and longitude from the item's userData JSON and the address from its
        // content. If the JSON fails to parse, the activity is still started, just without those
        // extras. The target is named by a class-name string, so it is resolved only at runtime.
        Intent intent = new Intent();
        try {
            JSONObject jsonObject = new JSONObject(multiMsgItem.getMerge_userData());
            String content = multiMsgItem.getMerge_content();
            String latitude = jsonObject.getString("latitude");
            String longitude = jsonObject.getString("longitude");
            intent.putExtra("com.yuntongxun.rongxin.location_lat", Double.valueOf(latitude));
            intent.putExtra("com.yuntongxun.rongxin.location_lng", Double.valueOf(longitude));
            intent.putExtra("com.yuntongxun.rongxin.location_addr", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.setClassName(cx, "com.yuntongxun.plugin.location.ui.RongXinProxyUI");

        cx.startActivity(intent);
    }

    /**
     * Uses the first and last items' merge_time as epoch milliseconds, which assumes the list runs
     * oldest first and that each value parses as a long. Both ends are formatted with
     * DateUtil.yearFormat. If they format the same, one string is returned; otherwise the two are
     * joined by a fullwidth tilde. An empty list gives "".
     */
    public String getMsgRange(List<MultiMsgItem> items) {
        if (items.size() <= 0) {
            return "";
        }
        long startTime = Long.parseLong(items.get(0).getMerge_time());
        long endTime = Long.parseLong(items.get(items.size() - 1).getMerge_time());
        String startTimeStr = DateUtil.yearFormat.format(new Date(startTime));
        String endTimeStr = DateUtil.yearFormat.format(new Date(endTime));
        if (startTimeStr.equals(endTimeStr)) {
            return startTimeStr;
        }
        return startTimeStr + "\uff5e" + endTimeStr;
    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links before comparing. The
     * trailing separator keeps /data/files from matching /data/files2/x, and the folder itself
     * does not count as inside. It can throw IOException, which startOpenFile's catch turns into a
     * failure report.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Removes whatever file sits at the last video download path. The path is kept after a
     * download succeeds, so calling this afterwards deletes that finished video as well.
     */
    public void deleteFileNotDownloaded() {
        if (downLoadLocalUrl != null) {
            File file = new File(downLoadLocalUrl);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
