/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a video body: a file with its size and thumbnail. */
package com.yuntongxun.ecsdk.im;

import org.json.JSONException;
import org.json.JSONObject;

public class ECVideoMessageBody extends ECFileMessageBody {
    private int width;
    private int height;
    private String thumbnailUrl;

    public ECVideoMessageBody() {
    }

    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }

    @Override
    protected void write(JSONObject o) throws JSONException {
        super.write(o);
        o.put("width", width).put("height", height).put("thumbnailUrl", thumbnailUrl);
    }

    @Override
    protected void read(JSONObject o) {
        super.read(o);
        width = o.optInt("width");
        height = o.optInt("height");
        thumbnailUrl = o.optString("thumbnailUrl", null);
    }
}
