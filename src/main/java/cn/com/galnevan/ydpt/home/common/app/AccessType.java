package cn.com.galnevan.ydpt.home.common.app;

/**
 * How an enterprise app is reached: freely, or only after the security-key login.
 */
public enum AccessType {
    NORMAL("Normal"),
    KEY("Key");

    private final String type;

    AccessType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
