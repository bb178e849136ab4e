package com.ralnebex.redpacketsdk.bean;

/**
 * One logged error of the SDK's screens.
 */
public class ErrorLogBean {
    /** where it happened */
    public String tag;
    /** the address loaded */
    public String url;
    /** millis as text */
    public String time;
    /** the error */
    public String error;
    /** the request's id */
    public String requestId;
}
