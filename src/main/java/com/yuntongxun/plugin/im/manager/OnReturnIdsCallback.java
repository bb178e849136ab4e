package com.yuntongxun.plugin.im.manager;

/**
 * Receives the accounts (or group ids) picked in the host's member or forward picker.
 */
public interface OnReturnIdsCallback {

    void returnIds(String... ids);
}
