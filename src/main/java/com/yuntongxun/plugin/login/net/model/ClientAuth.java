/*
 * Holds the fields of a login request. The ten-argument constructor chooses between two setups
 * based on RXConfig.LOGIN_FACE: one for the password encoding, and one for where version,
 * completeCode and appType come from. The six-argument constructor copies its arguments unchanged
 * and does not encode the password.
 */
package com.yuntongxun.plugin.login.net.model;

import android.text.TextUtils;

import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.utils.EncryTest;
import com.yuntongxun.plugin.common.common.utils.MD5Util;

public class ClientAuth {
    private String loginName;
    private String userpasswd;
    private String codeKey;
    private String imgCode;
    private String faceImgBase64;
    private String version;
    private String completeCode;
    private String type ;
    private String appType;
    private String compId;
    public ClientAuth(String compId, String loginName, String type, String codeKey, String imgCode, String passwd, String faceImgBase64, String version, String completeCode, String appType) {
        this.compId = compId;
        this.loginName = loginName;
        this.type = type ;
        this.codeKey = codeKey;
        this.imgCode = imgCode;
        // When LOGIN_FACE is on, the caller's version, completeCode and appType arguments are
        // ignored. Version and completeCode come from RongXinApplicationContext, and appType is
        // fixed to "0".
        if (RXConfig.LOGIN_FACE) {
            // A null or empty password leaves userpasswd null rather than encoding it.
            if (!TextUtils.isEmpty(passwd)) {
                this.userpasswd = EncryTest.aesToEncrypt(passwd);
            }
            this.version = RongXinApplicationContext.getVersion();
            this.completeCode = RongXinApplicationContext.getSHA1();
            this.appType = "0";
        } else {
            if (!TextUtils.isEmpty(passwd)) {
                this.userpasswd = MD5Util.md5(passwd);
            }
            this.version = version;
            this.completeCode = completeCode;
            this.appType = appType;
        }
        this.faceImgBase64 = faceImgBase64;
    }

    /**
     * Stores passwd as given and leaves compId, codeKey, imgCode and faceImgBase64 null.
     */
    public ClientAuth(String loginName, String passwd,String type, String version, String completeCode, String appType) {
        this.loginName = loginName;
        this.userpasswd = passwd;
        this.type = type;
        this.version = version;
        this.completeCode = completeCode;
        this.appType = appType;
    }

}
