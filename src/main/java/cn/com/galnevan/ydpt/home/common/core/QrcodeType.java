/*
 * QR code kinds for login, personal card and group card, each holding the lowercase text
 * getResult() returns.
 */
package cn.com.galnevan.ydpt.home.common.core;

public enum QrcodeType {
    /**
     * 登录二维码
     */
    LOGIN("login"),
    /**
     * 个人名片
     */
    USER("user"),
    /**
     * 群组名片
     */
    GROUP("group");

    private String result;

    QrcodeType(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
