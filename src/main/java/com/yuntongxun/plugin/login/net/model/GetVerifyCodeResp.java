package com.yuntongxun.plugin.login.net.model;

import java.util.List;

/**
 * Reply of getAuthSMS: how long the SMS code stays valid, in seconds, or (status 900369) the
 * enterprises of a number that belongs to several.
 */
public class GetVerifyCodeResp {
    private String validTime;
    private List<ClientAuthMult> compInfoList;

    public List<ClientAuthMult> getCompInfoList() {
        return compInfoList;
    }
}
