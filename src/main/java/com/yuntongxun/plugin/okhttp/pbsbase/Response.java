package com.yuntongxun.plugin.okhttp.pbsbase;

import com.google.gson.annotations.SerializedName;

/**
 * A PBS reply as it comes off the wire: {"Response": {"head": {...}, "body": {...}}}.
 */
public class Response<T> {

    @SerializedName("Response")
    private Result<T> response;

    public Result<T> getResponse() {
        return response;
    }

    public static class Result<T> {
        private ResponseHead head;
        private T body;

        public ResponseHead getHead() {
            return head;
        }

        public T getBody() {
            return body;
        }
    }
}
