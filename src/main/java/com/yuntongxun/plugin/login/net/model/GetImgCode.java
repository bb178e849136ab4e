package com.yuntongxun.plugin.login.net.model;

/**
 * Body of getImgCode: the key the new picture is filed under.
 */
public class GetImgCode {
    private String codeKey;

    public GetImgCode(String codeKey) {
        this.codeKey = codeKey;
    }
}
