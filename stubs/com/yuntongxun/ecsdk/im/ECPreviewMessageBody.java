/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a link preview body, a picture body (its thumbnail) with url, title and description. */
package com.yuntongxun.ecsdk.im;

import org.json.JSONException;
import org.json.JSONObject;

public class ECPreviewMessageBody extends ECImageMessageBody {
    private String url;
    private String title;
    private String descContent;
    private String thumbnailFileUrl;

    public ECPreviewMessageBody() {
    }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescContent() { return descContent; }
    public void setDescContent(String descContent) { this.descContent = descContent; }
    public String getThumbnailFileUrl() { return thumbnailFileUrl; }
    public void setThumbnailFileUrl(String thumbnailFileUrl) { this.thumbnailFileUrl = thumbnailFileUrl; }

    @Override
    protected void write(JSONObject o) throws JSONException {
        super.write(o);
        o.put("url", url).put("title", title).put("descContent", descContent).put("thumbnailFileUrl", thumbnailFileUrl);
    }

    @Override
    protected void read(JSONObject o) {
        super.read(o);
        url = o.optString("url", null);
        title = o.optString("title", null);
        descContent = o.optString("descContent", null);
        thumbnailFileUrl = o.optString("thumbnailFileUrl", null);
    }
}
