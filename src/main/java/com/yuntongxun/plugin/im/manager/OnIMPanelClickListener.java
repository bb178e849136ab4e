package com.yuntongxun.plugin.im.manager;

import android.content.Context;

import com.yuntongxun.plugin.im.ui.chatting.ChattingActivity;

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

    /** The panel item was tapped in the chat with recipients. */
    public abstract void onIMPanelClick(ChattingActivity activity, String recipients);

    /** The contacts picked for the panel item (null when the picker sent none). */
    public abstract void onIMPanelClick(ChattingActivity activity, String[] contacts);
}
