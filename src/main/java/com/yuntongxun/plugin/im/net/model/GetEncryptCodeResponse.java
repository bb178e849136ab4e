package com.yuntongxun.plugin.im.net.model;

/**
 * Reply of netDisk/getFileNodeIdAndKey: a new file node and the key to encrypt it with.
 */
public class GetEncryptCodeResponse {
    private String fileNodeId;
    private String fileKey;
}
