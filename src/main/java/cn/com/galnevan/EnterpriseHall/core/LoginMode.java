package cn.com.galnevan.EnterpriseHall.core;

/**
 * How another app asks the hall to log in before it opens (the LoginType setting).
 */
public enum LoginMode {
    PASSWORD("Password"), KEY("Key");

    private final String params;

    LoginMode(String params) {
        this.params = params;
    }

    public String getParams() {
        return params;
    }
}
