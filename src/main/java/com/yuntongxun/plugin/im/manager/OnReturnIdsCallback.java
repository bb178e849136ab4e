package com.yuntongxun.plugin.im.manager;

/**
 * Answers of the member picker: the accounts chosen.
 */
public interface OnReturnIdsCallback {
    void returnIds(String... ids);
}
