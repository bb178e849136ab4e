package com.yuntongxun.plugin.im.manager;

/**
 * The host says whether the user follows a contact specially.
 */
public interface OnQueryByDBRXSpecialListener {
    boolean onSpecialFocusQuery(String account);
}
