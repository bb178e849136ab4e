/*
 * Carries an account and its feedback text as one request body.
 */
package com.yuntongxun.plugin.login.net.model;

public class FeedBack {
    String account ;
    String feedback ;
    public FeedBack(String account, String feedback) {
        this.account = account;
        this.feedback = feedback;
    }
}
