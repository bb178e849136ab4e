package cn.com.galnevan.EnterpriseHall.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.galnevan.EnterpriseHall.constant.KeyConstants.KeyType;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import com.smartteam.ble.bluetooth.LeController;
import com.smartteam.ble.bluetooth.impl.ConnState;
import com.smartteam.ble.bluetooth.impl.OnConnectStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The BLE bracelet that serves as a security key: pairing a new one, keeping the connection,
 * reading its battery and firmware, ringing it and unpairing it. Screens follow it through
 * ConnectionListener and connectionState; the key handler set by the home screen gets message 10
 * when the bracelet key is connected.
 */
public class BraceletController {

	public enum ConnectionState {
		NONE, CONNECTING, RECONNECT, FIND_BRACELET, CONNECTED, CONFIG_SUCCESS, DISCONNECT, UNPAIR_SUCCESSED
	}

	public interface ConnectionListener {
		void onScanStart();

		void onConnectFailed();

		void onConnecting();

		void onConnectError();

		void onBindCodePairFailed();

		void onReconnecting();

		void onConnected();

		void onNeedUnbind();

		void onBindTimeout();

		void onConfigRemind();

		void onBraceletNotFound();

		void onConfigSuccess();
	}

	private static BraceletController instance;

	public ConnectionState connectionState = ConnectionState.NONE;

	private final Context context;
	private final List<ConnectionListener> listeners = new ArrayList<ConnectionListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Handler keyHandler;

	private BraceletController(Context context) {
		this.context = appContext(context);
	}

	public static synchronized BraceletController getInstance(Context context) {
		if (instance == null || instance.context != appContext(context)) {
			instance = new BraceletController(context);
		}
		return instance;
	}

	public void setHandler(Handler handler) {
		keyHandler = handler;
	}

	public void addConnectionListener(ConnectionListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeConnectionListener(ConnectionListener listener) {
		listeners.remove(listener);
	}

	private List<ConnectionListener> listeners() {
		return new ArrayList<ConnectionListener>(listeners);
	}

	/**
	 * Connects to the bracelet this phone is paired with.
	 */
	public void startScan() {
		for (ConnectionListener listener : listeners()) {
			listener.onScanStart();
		}
		if (LeController.INSTANCE.startScanLe() && LeController.INSTANCE.connect()) {
			onKeyConnected();
			for (ConnectionListener listener : listeners()) {
				listener.onConnected();
			}
		} else {
			for (ConnectionListener listener : listeners()) {
				listener.onConnectFailed();
			}
		}
	}

	public void stopScan() {
		LeController.INSTANCE.stopScanLe();
	}

	/**
	 * Pairs a new bracelet: found and paired, it becomes the key (CONFIG_SUCCESS); a phone still
	 * connected to its bracelet must unpair first; none in reach ends in onBraceletNotFound.
	 */
	public void startConfig() {
		connectionState = ConnectionState.CONNECTING;
		for (ConnectionListener listener : listeners()) {
			listener.onConnecting();
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (LeController.INSTANCE.connectState) {
					connectionState = ConnectionState.NONE;
					for (ConnectionListener listener : listeners()) {
						listener.onNeedUnbind();
					}
				} else if (!LeController.INSTANCE.startScanLe() || !LeController.INSTANCE.bind()) {
					connectionState = ConnectionState.NONE;
					for (ConnectionListener listener : listeners()) {
						listener.onBraceletNotFound();
					}
				} else {
					connectionState = ConnectionState.CONFIG_SUCCESS;
					onKeyConnected();
					for (ConnectionListener listener : listeners()) {
						listener.onConfigSuccess();
					}
				}
			}
		});
	}

	private void onKeyConnected() {
		PreferenceUtils.putString(context, "KeyType", KeyType.BLUETOOTH.getValue());
		PreferenceUtils.putString(context, "KeySN", LeController.INSTANCE.getCurrentSerialNum());
		LeController.INSTANCE.setOnConnectStateListener(new OnConnectStateListener() {
			@Override
			public void onConnect(ConnState state) {
				if (state == ConnState.DISCONNECT) {
					connectionState = ConnectionState.DISCONNECT;
					context.sendBroadcast(new Intent("cn.com.galnevan.bracelet.BRACELET_DISCONNECT_ACTION"));
				}
			}
		});
		if (keyHandler != null) {
			keyHandler.sendEmptyMessage(10);
		}
	}

	/**
	 * Sends the battery percent ("86%") as message what, -2 when the bracelet is not connected.
	 */
	public void requestRemainingCapacity(Handler handler, int what) {
		int level = LeController.INSTANCE.getBatteryLevel();
		if (level < 0) {
			handler.sendEmptyMessage(-2);
		} else {
			handler.sendMessage(Message.obtain(handler, what, level + "%"));
		}
	}

	/**
	 * Sends the firmware version as message what, -2 when the bracelet is not connected.
	 */
	public void requestFirmwareVersion(Handler handler, int what) {
		String version = LeController.INSTANCE.getFirmwareVersion();
		if (version == null) {
			handler.sendEmptyMessage(-2);
		} else {
			handler.sendMessage(Message.obtain(handler, what, version));
		}
	}

	/**
	 * Rings the bracelet; the handler gets a message only when it is not connected.
	 */
	public void findBracelet(Handler handler) {
		if (!LeController.INSTANCE.ring()) {
			handler.sendEmptyMessage(-2);
		}
	}

	/**
	 * Unpairs the bracelet: message 1 when done, -2 when not connected.
	 */
	public void unpair(Handler handler) {
		if (!LeController.INSTANCE.connectState) {
			handler.sendEmptyMessage(-2);
		} else if (LeController.INSTANCE.unbind()) {
			connectionState = ConnectionState.UNPAIR_SUCCESSED;
			PreferenceUtils.putString(context, "KeySN", "");
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(-1);
		}
	}

	public void onDestroy() {
		listeners.clear();
		keyHandler = null;
		connectionState = ConnectionState.NONE;
	}

	private static Context appContext(Context context) {
		return context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}
}
