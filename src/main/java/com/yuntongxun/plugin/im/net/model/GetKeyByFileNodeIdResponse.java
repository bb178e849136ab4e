package com.yuntongxun.plugin.im.net.model;

/**
 * The key of an encrypted file.
 */
public class GetKeyByFileNodeIdResponse {

    private String fileKey;

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }
}
