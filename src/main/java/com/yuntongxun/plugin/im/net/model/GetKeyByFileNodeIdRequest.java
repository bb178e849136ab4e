package com.yuntongxun.plugin.im.net.model;

/**
 * Body of netDisk/getKeyByFileNodeId: the key of an encrypted file for account.
 */
public class GetKeyByFileNodeIdRequest {
    private String account;
    private String fileNodeId;

    public GetKeyByFileNodeIdRequest(String account, String fileNodeId) {
        this.account = account;
        this.fileNodeId = fileNodeId;
    }
}
