// Stand-in for the smartteam BLE bracelet SDK's connection states (vendor device SDK).
package com.smartteam.ble.bluetooth.impl;

public enum ConnState {
	/** The phone holds a pairing with a bracelet. */
	BOUND,
	/** The phone holds no pairing. */
	UNBOUND,
	/** A scan ended without finding the bracelet. */
	SCAN_TIMEOUT_NOTFOUND,
	CONNECTED,
	/** Connected again after a loss. */
	CONNECTED_SE,
	DISCONNECT,
	/** The key applet on the bracelet is ready. */
	PLUGIN
}
