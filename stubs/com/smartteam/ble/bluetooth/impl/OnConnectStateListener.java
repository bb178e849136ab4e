// Stand-in for the smartteam BLE bracelet SDK's state listener (vendor device SDK).
package com.smartteam.ble.bluetooth.impl;

public interface OnConnectStateListener {

	void onConnect(ConnState state);
}
