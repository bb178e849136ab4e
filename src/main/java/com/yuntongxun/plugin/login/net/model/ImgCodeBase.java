package com.yuntongxun.plugin.login.net.model;

/**
 * Reply of getImgCode: the captcha picture, Base64.
 */
public class ImgCodeBase {
    private String imgBase64;

    public String getImgBase64() {
        return imgBase64;
    }
}
