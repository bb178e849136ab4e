package cn.com.galnevan.EnterpriseHall.plugin;

/**
 * Told whether a message an H5 app asked Home to send went out (status BindFlag TRUE/FALSE).
 */
public interface PluginCallback {

    void onResult(String messageId, int status);
}
