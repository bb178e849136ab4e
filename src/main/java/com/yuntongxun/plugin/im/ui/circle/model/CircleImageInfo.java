package com.yuntongxun.plugin.im.ui.circle.model;

/**
 * A picture picked for a picture-and-text message: its file, its uploaded url once sent, and its
 * index in the selection.
 */
public class CircleImageInfo {

    private String imageUrl;
    private String remoteUrl;
    private int index;

    public CircleImageInfo(String imageUrl, String remoteUrl, int index) {
        this.imageUrl = imageUrl;
        this.remoteUrl = remoteUrl;
        this.index = index;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
