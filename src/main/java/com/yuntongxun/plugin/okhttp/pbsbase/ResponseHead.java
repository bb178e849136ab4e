package com.yuntongxun.plugin.okhttp.pbsbase;

/**
 * Head of a PBS reply: "000000" is success, any other code comes with its message.
 */
public class ResponseHead {

    private String statusCode;
    private String statusMsg;

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }
}
