/*
 * Callback contract that delivers either a typed result or a failure message.
 */
package cn.com.galnevan.ydpt.home.rn.async;

public interface AsyncCallback<T> {
    void onSuccess(T t);
    void onFailure(String msg);
}
