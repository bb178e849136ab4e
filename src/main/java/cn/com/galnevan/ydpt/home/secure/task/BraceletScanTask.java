/*
 * Turns bracelet connection events from two sources into integer message codes posted to one
 * Handler: BraceletManager callbacks through the OnBLConnectionStatusListener methods, and
 * LeController connect states through the listener set in init. The LeController path also stores
 * the bound flag in preferences and sets braceletManager.mBLStatus for the connected states. init
 * must run first, because braceletManager stays null until then and startScan, stopScan,
 * removeListener and onDestroy do nothing while it is null. Disconnect, error and timeout outcomes
 * use negative codes (-51 to -56); progress and success use positive codes (51 to 59).
 */
package cn.com.galnevan.ydpt.home.secure.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.com.galnevan.utils.CLog;
import cn.com.galnevan.ydpt.home.secure.BraceletManager;
import cn.com.galnevan.ydpt.home.secure.listener.OnBLConnectionStatusListener;

import com.smartteam.ble.bluetooth.LeController;
import com.smartteam.ble.bluetooth.impl.ConnState;
import com.smartteam.ble.bluetooth.impl.OnConnectStateListener;

import galnevan.ydpt.base.frame.utils.PreferUtil;
import galnevan.ydpt.base.frame.utils.UiUtil;

/**
 * <p>蓝牙手环工作状态Handler.</p>
 *
 */

public class BraceletScanTask implements OnBLConnectionStatusListener {

    /**
     * Handed to LeController.setScanTimeOut in init.
     */
    private static final int SCAN_TIMEOUT_INTEVAL = 30;//扫描时间间隔

    private static final String TAG = "BraceletScanTask";

    /**
     * Sent both by disConnect and by the LeController DISCONNECT state, so a receiver cannot tell
     * which source reported it.
     */
    public static final int DISCONNECT = -51;
    public static final int CONNECTING = 51;    //连接中
    public static final int RECONNECT = 52;     //重新连接
    public static final int CONNECTED = 53;     //连接成功
    public static final int CONNECT_ERROR = -52; //连接失败

    public static final int CONFIG_NEW_BRACELET = 54; //配置新手环

    /**
     * Posted by findToDoubleBL.
     */
    public static final int DOUBLE_CLICK_BRACELET = 55; //多条数据

    public static final int RECONFIG_BRACELET = 56; //再次配置手环

    public static final int CONFIG_SUCCESSED = 57; //配置手环成功

    public static final int DEVICE_BIND_BRACELET = 58; //手机绑定手环

    public static final int DEVICE_NO_BIND_BRACELET = 59; // 手机未绑定手环

    public static final int BINDCODE_ERROR = -53; //手环绑定码错误

    /**
     * Posted by bindToUnbind.
     */
    public static final int HAS_BIND_OTHER_DEVICE = -54;


    public static final int BIND_TIMEOUT = -55; //手环绑定码超时

    public static final int SCAN_TIMEOUT = -56; //扫描超时

    private Handler mHandler;

    private Context mContext;

    private BraceletManager braceletManager;

    public BraceletScanTask(Handler mHandler) {

        // With a null argument, new Handler() binds to the constructing thread's Looper, so that
        // thread must have one.
        this.mHandler = mHandler == null ? new Handler() : mHandler;
        this.mContext = UiUtil.getContext();
    }

    public void init() {

        braceletManager = BraceletManager.getInstance();

        // Registering here routes the manager's status callbacks below into mHandler;
        // removeListener undoes it.
        braceletManager.addOnBLConnectionStatusListener(this);
        LeController.INSTANCE.setScanTimeOut(SCAN_TIMEOUT_INTEVAL);
        // Any state not tested below, including null, is only logged.
        LeController.INSTANCE.setOnConnectStateListener(new OnConnectStateListener() {
            @Override
            public void onConnect(ConnState state) {
                CLog.d(TAG, "setOnConnectStateListener==> state:" + (state == null ? "<none>" : state.name()));

//                当托管已绑定状态
                if (state == ConnState.BOUND) {
                    CLog.d(TAG, "已绑定手环");
                    // The BoundStatus preference follows the last BOUND or UNBOUND state seen.
                    PreferUtil.putBoolean("BoundStatus", true);
                    mHandler.sendEmptyMessage(DEVICE_BIND_BRACELET);
                }
//                当托管未绑定状态
                else if (state == ConnState.UNBOUND) {
                    CLog.d(TAG, "未绑定手环");
                    PreferUtil.putBoolean("BoundStatus", false);
                    mHandler.sendEmptyMessage(DEVICE_NO_BIND_BRACELET);
                }
//                扫描超时，未找到设备
                else if (state == ConnState.SCAN_TIMEOUT_NOTFOUND) {
                    CLog.d(TAG, "扫描超时");
                    mHandler.sendEmptyMessage(SCAN_TIMEOUT);
                }
//                当托管连接成功
                else if (state == ConnState.CONNECTED) {
                    CLog.d(TAG, "已连上手环");
                    // A first connection only updates mBLStatus and posts no message.
                    braceletManager.mBLStatus = BraceletManager.BLStatus.CONNECTED;
                }
//                当托管重连成功
                else if (state == ConnState.CONNECTED_SE) {
                    CLog.d(TAG, "已重连上手环");

                    // A reconnect updates mBLStatus and also posts CONNECTED, the same code the
                    // connected() callback sends.
                    braceletManager.mBLStatus = BraceletManager.BLStatus.CONNECTED;

                    mHandler.sendEmptyMessage(CONNECTED);

                }
//                当托管连接断开
                else if (state == ConnState.DISCONNECT) {
                    CLog.d(TAG, "手环连接已断开");
                    mHandler.sendEmptyMessage(DISCONNECT);
                }
//                当托管插件已连接
                else if (state == ConnState.PLUGIN) {
                    CLog.d(TAG, "PLUGIN  已连接成功");
                    // PLUGIN is treated like CONNECTED: the status is set and no message is
                    // posted.
                    braceletManager.mBLStatus = BraceletManager.BLStatus.CONNECTED;
                }
            }
        });
    }

    //开始扫描
    public void startScan() {

        // Before init this is a no-op.
        if (braceletManager != null) {

            braceletManager.startBraceletScan();
        }

    }

    //停止扫描
    public void stopScan() {

        if (braceletManager != null) {

            braceletManager.stopBraceletScan();


        }

    }


    public void removeListener() {
        if (braceletManager != null) {
            braceletManager.removeOnBLConnectionStatusListener(this);
        }
    }

    public void onDestroy() {
        if (braceletManager != null) {
            // Only forwards to the manager; it does not unregister this listener, which is
            // removeListener's job.
            braceletManager.onDestroy();
        }
    }


    public void sendMessage(int what, Object obj) {

        // Takes a pooled Message so a caller can post any code with a payload in obj.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        mHandler.sendMessage(msg);

    }

    //////////////////////////////////手环相关状态接口///////////////////////////////////////////////////////////////////////////

    @Override
    public void disConnect() {
        // Each callback below posts exactly one empty message with a fixed code; the less obvious
        // pairs are bindCodeUnPair to BINDCODE_ERROR, bindToUnbind to HAS_BIND_OTHER_DEVICE,
        // findToDoubleBL to DOUBLE_CLICK_BRACELET and retry to RECONFIG_BRACELET.
        mHandler.sendEmptyMessage(DISCONNECT);
    }

    @Override
    public void connecting() {
        mHandler.sendEmptyMessage(CONNECTING);
    }

    @Override
    public void connectError() {
        mHandler.sendEmptyMessage(CONNECT_ERROR);
    }

    @Override
    public void bindCodeUnPair() {

        mHandler.sendEmptyMessage(BINDCODE_ERROR);

    }

    @Override
    public void reConnect() {

        mHandler.sendEmptyMessage(RECONNECT);
    }

    @Override
    public void connected() {

        mHandler.sendEmptyMessage(CONNECTED);


    }

    @Override
    public void bindToUnbind() {

        mHandler.sendEmptyMessage(HAS_BIND_OTHER_DEVICE);
    }

    @Override
    public void bindTimeout() {
        mHandler.sendEmptyMessage(BIND_TIMEOUT);
    }

    @Override
    public void findToDoubleBL() {
        mHandler.sendEmptyMessage(DOUBLE_CLICK_BRACELET);
    }

    @Override
    public void retry() {
        mHandler.sendEmptyMessage(RECONFIG_BRACELET);
    }

    @Override
    public void configSuccess() {
        mHandler.sendEmptyMessage(CONFIG_SUCCESSED);
    }

    @Override
    public void configNewBracelet() {

        mHandler.sendEmptyMessage(CONFIG_NEW_BRACELET);
    }


}
