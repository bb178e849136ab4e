/*
 * Adapts Retrofit's callback to responses wrapped in a Response envelope. A parsed head and body
 * go to the subclass's onGetResult, while transport errors and empty bodies go to onFail, which by
 * default shows a server error toast. The optional request key lets a caller tag which request a
 * callback belongs to.
 */
package com.yuntongxun.plugin.okhttp;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.okhttp.pbsbase.Response;
import com.yuntongxun.plugin.okhttp.pbsbase.ResponseHead;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;

public abstract class SimpleCallBack<T> implements Callback<Response<T>> {

    public String mRequestKey;

    public SimpleCallBack() {
    }

    public SimpleCallBack(String requestKey) {
        mRequestKey = requestKey;
    }

    @Override
    public void onResponse(Call<Response<T>> call, retrofit2.Response<Response<T>> response) {
        Response<T> body = response.body();
        if (body != null && body.getResponse() != null) {
            ResponseHead head = body.getResponse().getHead();
            // The catch also covers exceptions thrown inside onGetResult itself, so a subclass may
            // be called a second time with the same head and a null body.
            try {
                onGetResult(head, response.body().getResponse().getBody());
            } catch (Exception e) {
                e.printStackTrace();
                onGetResult(head, null);
            }
        } else {
            // An HTTP error status leaves no body: it is a failure.
            onFail(new HttpException(response));
        }
    }

    @Override
    public void onFailure(Call<Response<T>> call, Throwable t) {
        t.printStackTrace();
        onFail(t);
    }

    public abstract void onGetResult(ResponseHead responseHead, T responseBody);

    protected void onFail(Throwable t) {
        ToastUtil.showMessage(RongXinApplicationContext.getContext().getString(R.string.errormsg_server));
    }

    public String getRequestKey() {
        return mRequestKey;
    }
}
