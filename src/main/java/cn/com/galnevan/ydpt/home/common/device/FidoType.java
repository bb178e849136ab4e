package cn.com.galnevan.ydpt.home.common.device;

/**
 * The FIDO authenticator kinds as the hall API names them.
 */
public enum FidoType {
    FINGERPRINT("00"),
    GESTURE("01"),
    FACE("02");

    private final String code;

    FidoType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
