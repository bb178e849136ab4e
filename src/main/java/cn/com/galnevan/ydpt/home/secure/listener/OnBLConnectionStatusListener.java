/*
 * Callbacks for each stage of a Bluetooth bracelet's connection, binding and configuration.
 */
package cn.com.galnevan.ydpt.home.secure.listener;

/**
 * Bluetooth connection status.
 */
public interface OnBLConnectionStatusListener {
	void connecting();
	void connected();
	void disConnect();
	void connectError();
	void bindTimeout();
	void bindCodeUnPair();

	void bindToUnbind();
	void findToDoubleBL();

	void configSuccess();
	void configNewBracelet();

	void reConnect();
	void retry();
}
