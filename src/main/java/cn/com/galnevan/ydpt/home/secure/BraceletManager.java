package cn.com.galnevan.ydpt.home.secure;

import com.smartteam.ble.bluetooth.LeController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.com.galnevan.ydpt.home.secure.listener.OnBLConnectionStatusListener;

/**
 * Keeps the state of the security bracelet for the whole home and tells the registered listeners
 * of each stage of scanning, pairing and connecting.
 */
public class BraceletManager {

    public enum BLStatus {
        NONE,
        SCANNING,
        CONNECTING,
        CONNECTED,
        CONFIG_SUCCESS,
        DISCONNECT
    }

    private static BraceletManager instance;

    public BLStatus mBLStatus = BLStatus.NONE;

    private final List<OnBLConnectionStatusListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized BraceletManager getInstance() {
        if (instance == null) instance = new BraceletManager();
        return instance;
    }

    public void addOnBLConnectionStatusListener(OnBLConnectionStatusListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeOnBLConnectionStatusListener(OnBLConnectionStatusListener listener) {
        listeners.remove(listener);
    }

    /** Starts looking for the bracelet; the listeners hear that it is connecting. */
    public void startBraceletScan() {
        mBLStatus = BLStatus.SCANNING;
        for (OnBLConnectionStatusListener l : listeners) l.connecting();
    }

    public void stopBraceletScan() {
        LeController.INSTANCE.stopScanLe();
        if (mBLStatus == BLStatus.SCANNING) mBLStatus = BLStatus.NONE;
    }

    /** Forgets the connection state; the listeners stay registered. */
    public void onDestroy() {
        if (mBLStatus != BLStatus.CONFIG_SUCCESS) mBLStatus = BLStatus.NONE;
    }
}
