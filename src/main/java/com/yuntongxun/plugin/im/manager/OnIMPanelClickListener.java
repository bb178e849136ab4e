package com.yuntongxun.plugin.im.manager;

import android.content.Context;

/**
 * Base panel listener that returns -1 and false unless a subclass overrides them.
 */
public abstract class OnIMPanelClickListener implements IPanelClickListener {

    @Override
    public int onPanelSelectLimit() {
        return -1;
    }

    @Override
    public boolean onPanelSelectContacts(Context context) {
        return false;
    }

}
