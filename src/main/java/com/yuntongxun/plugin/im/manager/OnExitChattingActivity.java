package com.yuntongxun.plugin.im.manager;

/**
 * The host closes the chat screen.
 */
public interface OnExitChattingActivity {
    void exitChattingActivity();
}
