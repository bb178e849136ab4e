package cn.com.galnevan.EnterpriseHall.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A notice an enterprise app posts for this user: title, text, the page it opens and the
 * parameters handed to the app.
 */
public class AppNotice implements Serializable {

    private String bundleId;
    private String noticeId;
    private String title;
    private String content;
    private String openUrl;
    private String requestParams;
    private String time;

    public String getBundleId() { return bundleId; }
    public void setBundleId(String bundleId) { this.bundleId = bundleId; }
    public String getNoticeId() { return noticeId; }
    public void setNoticeId(String noticeId) { this.noticeId = noticeId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getOpenUrl() { return openUrl; }
    public void setOpenUrl(String openUrl) { this.openUrl = openUrl; }
    public String getRequestParams() { return requestParams; }
    public void setRequestParams(String requestParams) { this.requestParams = requestParams; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }

    /**
     * One notice object ("Id", "Title", "Content", "OpenUrl", "RequestParams", "Time"; "BundleId"
     * when the request named no app); null when it has no title.
     */
    public static AppNotice parseNotificationList(JSONObject o, String bundleId) {
        String title = o.optString("Title", "");
        if (title.isEmpty()) {
            return null;
        }
        AppNotice n = new AppNotice();
        n.bundleId = bundleId == null || bundleId.isEmpty() ? o.optString("BundleId", "") : bundleId;
        n.noticeId = o.optString("Id", "");
        n.title = title;
        n.content = o.optString("Content", "");
        n.openUrl = o.optString("OpenUrl", "");
        n.requestParams = o.optString("RequestParams", "");
        n.time = o.optString("Time", "");
        return n;
    }

    public static List<AppNotice> parseNotificationList(JSONArray array, String bundleId) throws JSONException {
        List<AppNotice> list = new ArrayList<AppNotice>();
        for (int i = 0; i < array.length(); i++) {
            AppNotice n = parseNotificationList(array.getJSONObject(i), bundleId);
            if (n != null) {
                list.add(n);
            }
        }
        return list;
    }
}
