package com.yuntongxun.plugin.im.net.model;

/**
 * Asks for the key of an encrypted file.
 */
public class GetKeyByFileNodeIdRequest {

    private String fileNodeId;
    private String account;

    public GetKeyByFileNodeIdRequest() {
    }

    public GetKeyByFileNodeIdRequest(String account, String fileNodeId) {
        this.account = account;
        this.fileNodeId = fileNodeId;
    }

    public String getFileNodeId() {
        return fileNodeId;
    }

    public void setFileNodeId(String fileNodeId) {
        this.fileNodeId = fileNodeId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
