package com.yuntongxun.plugin.im.net.model;

/**
 * The file node and key for an encrypted upload.
 */
public class GetEncryptCodeResponse {

    private String fileNodeId;
    private String fileKey;

    public String getFileNodeId() {
        return fileNodeId;
    }

    public void setFileNodeId(String fileNodeId) {
        this.fileNodeId = fileNodeId;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }
}
