// Stand-in for the smartteam BLE bracelet SDK's LeController (vendor device SDK). It simulates one
// bracelet within reach of the phone: it can be found by a scan, paired (bound), connected, asked
// for its battery and firmware, made to ring, and unpaired. Whether the bracelet is in reach and
// its serial number are read from the system properties "ble.bracelet.present" (default true) and
// "ble.bracelet.serial". State changes are reported on the main thread.
package com.smartteam.ble.bluetooth;

import android.os.Handler;
import android.os.Looper;

import com.smartteam.ble.bluetooth.impl.ConnState;
import com.smartteam.ble.bluetooth.impl.OnConnectStateListener;

public enum LeController {
	INSTANCE;

	/** True while the phone is connected to the bracelet. */
	public boolean connectState;

	private OnConnectStateListener listener;
	private int scanTimeOut = 30;
	private boolean scanning;
	private boolean bound;
	private int battery = 100;
	private Handler handler;

	private Handler handler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	private static boolean inReach() {
		return Boolean.parseBoolean(System.getProperty("ble.bracelet.present", "true"));
	}

	/**
	 * Sets the one listener; it is told at once whether the phone holds a pairing.
	 */
	public void setOnConnectStateListener(OnConnectStateListener listener) {
		this.listener = listener;
		report(bound ? ConnState.BOUND : ConnState.UNBOUND);
	}

	public void setScanTimeOut(int seconds) {
		scanTimeOut = seconds;
	}

	/**
	 * Looks for the bracelet; reports SCAN_TIMEOUT_NOTFOUND when it is out of reach, otherwise
	 * returns true when found.
	 */
	public boolean startScanLe() {
		scanning = true;
		if (!inReach()) {
			handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (scanning) {
						scanning = false;
						report(ConnState.SCAN_TIMEOUT_NOTFOUND);
					}
				}
			}, scanTimeOut * 1000L);
			return false;
		}
		scanning = false;
		return true;
	}

	public void stopScanLe() {
		scanning = false;
	}

	/** Pairs the phone with the bracelet in reach and connects; false when none is in reach. */
	public boolean bind() {
		if (!inReach()) {
			return false;
		}
		bound = true;
		report(ConnState.BOUND);
		return connect();
	}

	/** Connects to the paired bracelet; false when not paired or out of reach. */
	public boolean connect() {
		if (!bound || !inReach()) {
			return false;
		}
		boolean again = connectState;
		connectState = true;
		report(again ? ConnState.CONNECTED_SE : ConnState.CONNECTED);
		return true;
	}

	public void disconnect() {
		if (connectState) {
			connectState = false;
			report(ConnState.DISCONNECT);
		}
	}

	/** Removes the pairing; false when not connected. */
	public boolean unbind() {
		if (!connectState) {
			return false;
		}
		bound = false;
		connectState = false;
		report(ConnState.UNBOUND);
		return true;
	}

	/** The serial number of the connected bracelet, or "" when none is connected. */
	public String getCurrentSerialNum() {
		return connectState ? System.getProperty("ble.bracelet.serial", "STB0001A7C3") : "";
	}

	/** Battery percent of the connected bracelet (each ring costs one percent), or -1. */
	public int getBatteryLevel() {
		return connectState ? battery : -1;
	}

	public String getFirmwareVersion() {
		return connectState ? "V1.0.8" : null;
	}

	/** Makes the bracelet ring; false when not connected. */
	public boolean ring() {
		if (!connectState) {
			return false;
		}
		battery = Math.max(0, battery - 1);
		return true;
	}

	private void report(final ConnState state) {
		final OnConnectStateListener target = listener;
		if (target != null) {
			handler().post(new Runnable() {
				@Override
				public void run() {
					target.onConnect(state);
				}
			});
		}
	}
}
