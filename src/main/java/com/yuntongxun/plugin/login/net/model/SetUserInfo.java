/*
 * Holds a profile update for an account; each of the three constructors fills a different subset
 * of the fields.
 */
package com.yuntongxun.plugin.login.net.model;

public class SetUserInfo {
    String account ;
    String mobilenum;
    String nickname ;
    String signature ;
    String photo_content ;
    String photo_type ;

    public SetUserInfo(String account, String nickname, String signature, String photo_content, String photo_type) {
        // Delegates with an empty string, so mobilenum becomes "" rather than null.
        this(account, "", nickname, signature, photo_content, photo_type);
    }

    public SetUserInfo(String account, String mobile, String name, String signature, String base64, String photo_type) {
        this.account = account;
        this.mobilenum = mobile;
        this.nickname = name;
        this.signature = signature;
        this.photo_content = base64;
        this.photo_type = photo_type;
    }

    /**
     * Fills only account and the photo fields; mobilenum, nickname and signature stay null.
     */
    public SetUserInfo(String account, String mPhotocontent, String mPhototype) {
        this.account = account;
        this.photo_content = mPhotocontent ;
        this.photo_type = mPhototype ;
    }
}
