package com.yuntongxun.plugin.im.manager;

import android.content.Context;

/**
 * A chat panel item: how many contacts it may take and whether it picks contacts itself.
 */
public interface IPanelClickListener {
    int onPanelSelectLimit();

    boolean onPanelSelectContacts(Context context);
}
