package cn.com.galnevan.EnterpriseHall.xmpp.core;

/**
 * The outcome of an XMPP register or login, with the reason text listeners are given.
 */
public enum LoginResult {
    SUCCESS("success"),
    CONFLICT_ERROR("conflict"),
    ACCOUNT_EXISTS("account exists"),
    CONNECT_ERROR("connect error"),
    REGISTER_ERROR("register error");

    private final String msg;

    LoginResult(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
