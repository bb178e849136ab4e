package com.yuntongxun.plugin.login.net.model;

/**
 * Body of regFace: the account and its face picture, Base64.
 */
public class RegFace {
    private String exrInfo;
    private String faceImg;

    public RegFace(String exrInfo, String faceImg) {
        this.exrInfo = exrInfo;
        this.faceImg = faceImg;
    }
}
