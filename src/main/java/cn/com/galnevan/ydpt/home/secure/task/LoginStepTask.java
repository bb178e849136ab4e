/*
 * Runs secure-gateway login as a chain of steps. start fetches the gateway address, initSdkParams
 * configures the sdk and fetches the port list, the listeners are stored through DBManager, and
 * then loginThread runs on the application's executor. That thread optionally checks the key PIN,
 * calls sdk.secLogin and marks the reported ports as opened. hasKey selects the certificate or
 * password SDK and decides whether the pin argument is a key PIN or an account. Progress and
 * results go to loginStepHandler: 0 for success, -2 with error text in obj, plus SecLoginValues
 * steps and the literal codes 2 and 35.
 */
package cn.com.galnevan.ydpt.home.secure.task;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.galnevan.utils.CLog;
import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.R;
import cn.com.galnevan.ydpt.home.common.core.BooleanFlag;
import cn.com.galnevan.ydpt.home.dao.DBManager;
import cn.com.galnevan.ydpt.home.network.ApiManager;
import cn.com.galnevan.ydpt.home.network.response.AppListenerResponse;
import cn.com.galnevan.ydpt.home.network.response.SecAccessResponse;
import cn.com.galnevan.ydpt.home.secure.common.KeyType;
import cn.com.galnevan.ydpt.home.secure.common.SdkLogin;
import cn.com.galnevan.ydpt.home.secure.common.SecLoginValues;

import com.yuntongxun.plugin.common.common.utils.TextUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;

import net.meldatec.sdk.SDK;
import net.meldatec.sdk.vo.SecLoginInfo;

import galnevan.ydpt.base.frame.base.BaseView;
import galnevan.ydpt.base.frame.network.HttpObserver;
import galnevan.ydpt.base.frame.network.bean.TDataBean;
import galnevan.ydpt.base.frame.utils.PreferUtil;

/**
 *
 * <p>登录步骤任务：检测PIN码、安全登录、开启成功监听端口</p>
 *
 */

public class LoginStepTask {

    private SDK sdk;

    // Handler
    private Handler loginStepHandler;

    private MPApplication mApplication;

    private ExecutorService executorService;

    private BaseView baseView;

    /**
     * Left at NONE, loginThread skips the PIN check; setKeyType must be called before start to
     * enable it for TF or BLUETOOTH.
     */
    private KeyType mKeyType = KeyType.NONE;

    private DBManager dbManager;

    /** 登录类型，0：口令登录  1：证书登录 */
    private int hasKey;

    /**
     * Assigned only in certificate mode; in password mode the pin argument goes to account
     * instead.
     */
    private String keyPin;

    private String account;

    /** 用户密码 */
    private String password;

    /** 登录类型  */
    private SdkLogin sdkLogin;

    public LoginStepTask(BaseView baseView, int hasKey, String pin, String password, Handler loginStepHandler) {
        this.mApplication = MPApplication.getApplication();
        this.baseView = baseView;
        this.hasKey = hasKey;
        if (this.hasKey == BooleanFlag.TRUE.getValue()) {
            sdk = mApplication.certSdk;
            this.keyPin = pin;
        } else {
            sdk = mApplication.pswdSdk;
            this.account = pin;
        }
        this.password = password;
        this.loginStepHandler = loginStepHandler;
        // The shared executor from the application later runs loginThread.
        this.executorService = mApplication.executorService;
        dbManager = DBManager.getInstance();
    }

    public void setKeyType(KeyType keyType) {
        mKeyType = keyType;
    }

    public void start() {
        // The step code is posted before the request so the UI can show progress while it is in
        // flight.
        loginStepHandler.sendEmptyMessage(SecLoginValues.GET_SEC_ACCESS_ADDR);//开始获取安全网关地址

        ApiManager.getSecAccessAddr(mApplication.deviceId, mApplication.deviceType,
                hasKey, 0,
                new HttpObserver<TDataBean<SecAccessResponse>>(baseView) {
                    @Override
                    public void onSucceed(TDataBean<SecAccessResponse> data) {
                        if (baseView != null) {
                            baseView.showLoadingView();
                        }
                        SecAccessResponse info = data.getData();
                        String ip = info.getAddress();
                        int port = info.getPort();
                        // A successful response moves on to the next step; the chain continues
                        // only through these callbacks.
                        initSdkParams(ip, port);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Default HttpObserver error handling runs first, then -2 is posted so the
                        // caller ends the flow.
                        super.onError(throwable);
                        sendErrorMsg(mApplication.getString(R.string.error_sec_access_addr));
                    }
                });
    }

    private void initSdkParams(final String ip, int port) {
        // The address is also stored under SecAccessAddress in preferences.
        PreferUtil.putString("SecAccessAddress", ip);
        sdk.setServerAddr(ip);
        sdk.setServerPort(port);
        loginStepHandler.sendEmptyMessage(SecLoginValues.GET_SEC_PORT_LIST);//开始获取配置的端口列表
        // 获取客户端启动的端口列表
        ApiManager.getSecPortList(mApplication.deviceId, mApplication.deviceType, hasKey,
                new HttpObserver<TDataBean<List<AppListenerResponse>>>(baseView) {
                    @Override
                    public void onSucceed(TDataBean<List<AppListenerResponse>> data) {
                        if (baseView != null) {
                            baseView.showLoadingView();
                        }
                        List<AppListenerResponse> listeners = data.getData();
                        if (listeners != null && listeners.size() > 0) {
                            // The timestamp is pre-incremented for each row, so three listeners
                            // get ids t+1, t+2 and t+3, all distinct within the batch.
                            long currentTimeMillis = System.currentTimeMillis();
                            for (AppListenerResponse appListenerResponse : listeners) {
                                appListenerResponse.setId(++currentTimeMillis);
                                appListenerResponse.setHasKey(hasKey);
                                // New rows start as not started; updateListenPortStatus later
                                // marks the ports that opened.
                                appListenerResponse.setStatus(BooleanFlag.FALSE.ordinal());//默认是未开启
                            }
                            dbManager.insertAppListeners(listeners);
                        }
                        String toBeStartedPort = dbManager.queryListenerPortsByHasKeyAndStatus(hasKey, BooleanFlag.FALSE.ordinal());
                        // If no pending ports are found, setAvailablePort is skipped but login
                        // still runs.
                        if (toBeStartedPort != null && toBeStartedPort.length() > 0) {
                            if (hasKey == BooleanFlag.FALSE.getValue()) {
                                // 口令登录时补充以下端口
                                int[] PortCertPort = {30050, 30051, 30052, 30053, 30030, 30054};
                                StringBuffer sBuffer = new StringBuffer();
                                for (int elem : PortCertPort) {
                                    if (!toBeStartedPort.contains(String.valueOf(elem))) {
                                        sBuffer.append(",");
                                        sBuffer.append(elem);
                                    }
                                }
                                toBeStartedPort += sBuffer.toString();
                            }
                            if (hasKey == BooleanFlag.FALSE.ordinal()) {
                                CLog.d(SecureConnectTask.TAG, "【口令登录】需要开启的端口列表: " + toBeStartedPort);
                            } else {
                                CLog.d(SecureConnectTask.TAG, "【加密机登录】需要开启的端口列表: " + toBeStartedPort);
                            }

                            sdk.setAvailablePort(toBeStartedPort);
                        }
                        // Reached only on success; both error paths post -2 and stop the chain.
                        executorService.execute(loginThread);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        sendErrorMsg(mApplication.getString(R.string.error_sec_port_list));
                    }
                });
    }

    // 启动登录线程
    Thread loginThread = new Thread() {
        // Submitted to executorService as a Runnable, so run executes on a pool thread and all
        // results return through loginStepHandler.
        @Override
        public void run() {
            if (mKeyType == KeyType.TF || mKeyType == KeyType.BLUETOOTH) {
                loginStepHandler.sendEmptyMessage(2);//开始检测pin码
                // A non-zero result is a failed PIN check and ends the flow with -2.
                int checkPin = sdk.secCheckPIN(keyPin);
                if (checkPin != 0) {
                    sendErrorMsg(mApplication.getString(R.string.check_pin_error));
                    return;
                } else {
                    // A correct default PIN stops before login and asks the caller to change it
                    // through MODIFY_INIT_KEY_PIN.
                    if (keyPin.equals("88888888")) {
                        loginStepHandler.sendEmptyMessage(SecLoginValues.MODIFY_INIT_KEY_PIN);
                        return;
                    }

                }
            }
            loginStepHandler.sendEmptyMessage(35);//开始安全登录
            SecLoginInfo info;
            // Any exception from secLogin becomes -2 with a fixed message.
            try {
                if (hasKey == BooleanFlag.TRUE.getValue()) {
                    info = sdk.secLogin(keyPin);
                } else {
                    info = sdk.secLogin(account, password);
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendErrorMsg("安全网关登录失败");
                return;
            }
            if (info.getMsgCode() != 0) {
                String errMsg = info.getMsgInfo();
                // Only msgCode -2 is replaced by the localized network-unavailable text; other
                // codes pass on the SDK's own msgInfo.
                if (info.getMsgCode() == -2) {
                    errMsg = mApplication.getString(R.string.current_network_type_is_unavailable);
                }
                sendErrorMsg(errMsg);
                return;
            }

            String portMsg = info.getPortMsg();//开启几个端口号
            CLog.d(SecureConnectTask.TAG, "portMsg  >>>>>  " + portMsg);
            // The ports are read between the last '[' and the last ']', e.g. "ok [8052,8050,8051]"
            // gives frontpos 3 and Backpos 18, which yields "8052,8050,8051".
            if (!TextUtils.isEmpty(portMsg) && portMsg.contains("[") && portMsg.contains("]")) {
                int frontpos = portMsg.lastIndexOf("[");
                int Backpos = portMsg.lastIndexOf("]");
                updateListenPortStatus(hasKey, portMsg, frontpos, Backpos, BooleanFlag.TRUE.ordinal());
            }
            Message msg = loginStepHandler.obtainMessage();
            // Code 0 is what SecureConnectTask treats as login success.
            msg.what = 0;
            loginStepHandler.sendMessage(msg);
        }
    };

    //由逗号分隔的字符串 只包含开启成功的端口号 如 8052,8050,8051
    private void updateListenPortStatus(int hasKey, String portMsg, int frontpos, int Backpos, int status) {
        // A difference of at least 2 ensures at least one character between the brackets; "[]" or
        // a ']' before the '[' updates nothing.
        if (Backpos - frontpos > 1) {
            String ports = portMsg.substring(frontpos + 1, Backpos).trim();
            if (!TextUtil.isEmpty(ports)) {
                dbManager.updateAppListenerPortsStatus(hasKey, ports, status);
            }
        }
    }

    private void sendErrorMsg(String errMsg) {
        Message msg = loginStepHandler.obtainMessage();
        // Every failure uses what -2 with the text in obj, which SecureConnectTask casts to
        // String.
        msg.what = -2;
        msg.obj = errMsg;
        loginStepHandler.sendMessage(msg);
    }
}
