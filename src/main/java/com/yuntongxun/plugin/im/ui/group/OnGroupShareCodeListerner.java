package com.yuntongxun.plugin.im.ui.group;

import android.content.Context;

/**
 * The host shares a group's join code.
 */
public interface OnGroupShareCodeListerner {
    void onGroupShareCode(Context context, String shareCode);
}
