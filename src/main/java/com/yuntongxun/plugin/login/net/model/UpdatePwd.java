/*
 * Builds a password change request from a company id, a mobile number and credentials, and encodes
 * the secrets inside the constructor.
 */
package com.yuntongxun.plugin.login.net.model;

import com.yuntongxun.plugin.common.common.utils.MD5Util;

public class UpdatePwd {
    private String compId ;
    private String mobilenum ;
    private String type;// 0：动态密码，1：原密码
    private String auth ;
    private String new_pwd  ;
    private String oldPwd;

    public UpdatePwd(String compid, String mobilenum, String type,
                     String auth, String new_pwd,String oldPwd) {
        this.compId = compid;
        this.mobilenum = mobilenum;
        this.type = type;
        //如果是0那么是验证码则不做加密，否则是老密码则MD5加密
        if("0".equals(type)){
            this.auth = auth ;
        }else{
            this.auth =  MD5Util.md5(auth) ;
        }
        //无论是什么密码类型，新密码都要MD5
        this.new_pwd = MD5Util.md5(new_pwd) ;
    }
}
