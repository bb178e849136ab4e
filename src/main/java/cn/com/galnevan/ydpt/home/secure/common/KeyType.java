package cn.com.galnevan.ydpt.home.secure.common;

/**
 * The security key kinds: none, a TF card key or a Bluetooth bracelet.
 */
public enum KeyType {
    NONE("None"),
    TF("TF"),
    BLUETOOTH("Bluetooth");

    private final String value;

    KeyType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
