package com.ralnebex.redpacketsdk.callback;

/**
 * The red-packet settings were loaded.
 */
public interface SettingCallback {
    void initSettingSuccess();
}
