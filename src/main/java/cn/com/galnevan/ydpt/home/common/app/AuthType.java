/*
 * Two authentication kinds, each holding the text getType() returns: Domain or IAM.
 */
package cn.com.galnevan.ydpt.home.common.app;

public enum AuthType {
    DOMAIN("Domain"), IAM("IAM");

    String type;

    AuthType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
