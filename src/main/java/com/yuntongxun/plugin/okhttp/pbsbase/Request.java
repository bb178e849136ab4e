package com.yuntongxun.plugin.okhttp.pbsbase;

import com.google.gson.annotations.SerializedName;

/**
 * A PBS request as it goes on the wire: {"Request": {"head": {...}, "body": {...}}}.
 */
public class Request<T> {

    @SerializedName("Request")
    private RequestBean<T> request;

    public Request(RequestBean<T> request) {
        this.request = request;
    }
}
