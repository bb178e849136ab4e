package com.yuntongxun.plugin.okhttp.pbsbase;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Head and body of a PBS request; the head carries the time the request was made.
 */
public class RequestBean<T> {

    private Map<String, String> head = new LinkedHashMap<>();
    private T body;

    public RequestBean(T body) {
        this.body = body;
        head.put("reqTime", String.valueOf(System.currentTimeMillis()));
    }
}
