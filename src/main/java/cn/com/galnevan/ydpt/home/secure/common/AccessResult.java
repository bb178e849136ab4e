package cn.com.galnevan.ydpt.home.secure.common;

/**
 * The result of a secure access, as reported to the statistics API.
 */
public enum AccessResult {
    SUCCESS("Success"),
    FAILURE("Failure");

    private final String params;

    AccessResult(String params) {
        this.params = params;
    }

    public String getParams() {
        return params;
    }
}
