package cn.com.galnevan.rcgl.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The calendar back end's answer: a success flag, a message for failures and the data.
 */
public class HttpResult<T> {
    @SerializedName("Success")
    private boolean success;
    @SerializedName("Message")
    private String message;
    @SerializedName("Data")
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
