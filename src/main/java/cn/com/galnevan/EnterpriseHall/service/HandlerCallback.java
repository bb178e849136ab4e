package cn.com.galnevan.EnterpriseHall.service;

import android.os.Handler;
import android.os.Message;

import cn.com.galnevan.EnterpriseHall.model.ApiResponse;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestHandler;

/**
 * A request handler that turns the back end's answer into a Handler message: okWhat with what
 * onSuccess returns as obj, or failWhat with the back end's message as obj, the error type as arg1
 * and the result code as arg2. A null handler drops the answer.
 */
public abstract class HandlerCallback implements RequestHandler {

    protected final Handler handler;
    protected final int okWhat;
    protected final int failWhat;

    public HandlerCallback(Handler handler, int okWhat, int failWhat) {
        this.handler = handler;
        this.okWhat = okWhat;
        this.failWhat = failWhat;
    }

    @Override
    public Object processOriginData(JsonData data) {
        return data;
    }

    @Override
    public void onRequestFinish(Object data) {
        ApiResponse response = ApiResponse.parse(data == null ? null : data.toString());
        if (response != null && response.isSuccess()) {
            Object obj;
            try {
                obj = onSuccess(response);
            } catch (Exception e) {
                send(failWhat, null, 0, 0);
                return;
            }
            send(okWhat, obj, 0, 0);
        } else if (response != null) {
            send(failWhat, response.getMessage(), response.getErrorType(), response.getCode());
        } else {
            send(failWhat, null, 0, 0);
        }
    }

    @Override
    public void onRequestFail(FailData error) {
        send(failWhat, null, 0, 0);
    }

    /** What the ok message carries. */
    protected abstract Object onSuccess(ApiResponse response) throws Exception;

    private void send(int what, Object obj, int arg1, int arg2) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what, arg1, arg2, obj);
            handler.sendMessage(msg);
        }
    }
}
