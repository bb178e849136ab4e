/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): an image body: a file with its size and thumbnail. */
package com.yuntongxun.ecsdk.im;

import org.json.JSONException;
import org.json.JSONObject;

public class ECImageMessageBody extends ECFileMessageBody {
    private int width;
    private int height;
    private boolean isHPicture;
    private String thumbnailFileUrl;
    private String hDImageURL;

    public ECImageMessageBody() {
    }

    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public boolean isHPicture() { return isHPicture; }
    public void setIsHPicture(boolean isHPicture) { this.isHPicture = isHPicture; }
    public String getThumbnailFileUrl() { return thumbnailFileUrl; }
    public void setThumbnailFileUrl(String thumbnailFileUrl) { this.thumbnailFileUrl = thumbnailFileUrl; }

    /** The address of the full-size picture. */
    public String gethDImageURL() { return hDImageURL; }
    public void sethDImageURL(String hDImageURL) { this.hDImageURL = hDImageURL; }

    @Override
    protected void write(JSONObject o) throws JSONException {
        super.write(o);
        o.put("width", width).put("height", height).put("isHPicture", isHPicture).put("thumbnailFileUrl", thumbnailFileUrl).put("hDImageURL", hDImageURL);
    }

    @Override
    protected void read(JSONObject o) {
        super.read(o);
        width = o.optInt("width");
        height = o.optInt("height");
        isHPicture = o.optBoolean("isHPicture");
        thumbnailFileUrl = o.optString("thumbnailFileUrl", null);
        hDImageURL = o.optString("hDImageURL", null);
    }
}
