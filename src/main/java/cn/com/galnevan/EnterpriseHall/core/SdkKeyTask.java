package cn.com.galnevan.EnterpriseHall.core;

import android.os.Handler;
import android.os.Message;

import net.meldatec.sdk.SDK;
import net.meldatec.sdk.err.ErrorMsg;

/**
 * Looks for the TF-card key through the gateway SDK: what 10 when it is there, -1 (with the reason as
 * obj) when not.
 */
public class SdkKeyTask implements Runnable {

    private final SDK sdk;
    private final Handler handler;

    public SdkKeyTask(SDK sdk, Handler handler) {
        this.sdk = sdk;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (sdk == null || handler == null) {
            return;
        }
        int state = sdk.secCheckCipherTFState();
        Message msg = Message.obtain();
        if (state == 0) {
            msg.what = 10;
        } else {
            msg.what = -1;
            msg.obj = ErrorMsg.getCheckCipherHwError(state);
        }
        handler.sendMessage(msg);
    }
}
