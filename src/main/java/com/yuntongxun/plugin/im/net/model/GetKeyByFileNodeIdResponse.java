package com.yuntongxun.plugin.im.net.model;

/**
 * Reply of netDisk/getKeyByFileNodeId: the file's key.
 */
public class GetKeyByFileNodeIdResponse {
    private String fileKey;

    public String getFileKey() {
        return fileKey;
    }
}
