/*
 * Runs the SDK's cipher TF-state check as a Runnable and reports the result through the handler:
 * what 1 when the check returns 0, otherwise what -1 with the ErrorMsg text for that return code
 * in obj.
 */
package cn.com.galnevan.ydpt.home.secure.task;

import android.os.Handler;
import android.os.Message;

import cn.com.galnevan.utils.CLog;

import net.meldatec.sdk.SDK;
import net.meldatec.sdk.err.ErrorMsg;

/**
 *
 * <p>检查加密机（TF卡、蓝牙）状态</p>
 *
 */

public class CheckKeyStatusTask implements Runnable {

    public static final String TAG = "CheckKeyStatusTask";

    private SDK sdk;

    private Handler handler;

    public CheckKeyStatusTask(SDK sdk, Handler handler) {
        this.sdk = sdk;
        this.handler = handler;
    }

    @Override
    public void run() {
        CLog.d(TAG, "开始检测加密机...");

        Message msg = Message.obtain();

        int ret = sdk.secCheckCipherTFState();
        CLog.d(TAG, "检测加密机返回值："+ret);

        if(ret != 0) {
            msg.what = -1;
            msg.obj = ErrorMsg.getCheckCipherHwError(ret);
        }else {
            msg.what = 1;
        }

        // With a null handler the result is discarded.
        if (handler != null)
            handler.sendMessage(msg);
    }
}
