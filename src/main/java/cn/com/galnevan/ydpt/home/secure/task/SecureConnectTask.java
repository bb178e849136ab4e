/*
 * Base class for account-and-password login to the secure gateway. pswdLogin clears the stored
 * listeners, then runs a password-mode LoginStepTask whose messages are handled on the main
 * looper. Those messages are turned into onSecureLoginSuccess or onSecureLoginFailure, which
 * subclasses implement.
 */
package cn.com.galnevan.ydpt.home.secure.task;

import android.os.Handler;
import android.os.Message;

import cn.com.galnevan.utils.CLog;
import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.common.core.BooleanFlag;
import cn.com.galnevan.ydpt.home.dao.DBManager;

import galnevan.ydpt.base.frame.base.BaseView;
import galnevan.ydpt.base.frame.utils.ToastUtil;

/**
 * <p>连接安全网关抽象父类</p>
 *
 */

public abstract class SecureConnectTask {

    public static final String TAG = "SecureConnectTask";

    private MPApplication mApplication;

    private BaseView baseView;

    public SecureConnectTask(BaseView baseView) {
        this.mApplication = MPApplication.getApplication();
        this.baseView = baseView;
    }

    public void pswdLogin(String account, String password) {
        CLog.d(TAG, "pswdLogin...       account=" + account);
        // Clearing first means the port list the login step inserts is not mixed with older
        // listener rows.
        DBManager.getInstance().deleteAllAppListeners();
        // Binding the handler to the main looper puts the view calls and subclass callbacks on the
        // UI thread, even though the login itself runs on the executor.
        new LoginStepTask(baseView, BooleanFlag.FALSE.getValue(), account, password, new Handler(mApplication.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                // Codes not listed here, such as 2 or other step codes, are ignored.
                switch (what) {
                    case 0:
                        onSecureLoginSuccess();
                        break;
                    case 24:
                    case 35:
                        if (baseView != null) {
                            baseView.showLoadingView();
                        }
                        break;
                    case -2:
                        final String error = (String) msg.obj;
                        if (baseView != null) {
                            baseView.hideLoadingView();
                        }
                        // On failure the password session is logged out before the toast and the
                        // failure callback.
                        mApplication.pswdLogout();
                        ToastUtil.showInfo((String)msg.obj);
                        onSecureLoginFailure(error);
                        break;
                }
            }
        }).start();
    }

    public abstract void onSecureLoginSuccess();

    public abstract void onSecureLoginFailure(String error);
}
