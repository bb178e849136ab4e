package cn.com.galnevan.EnterpriseHall.plugin;

/**
 * Told whether a message an H5 app asked to send went out (status 1) or not (0).
 */
public interface MessageCallback {

	void onStatus(String messageId, int status);
}
