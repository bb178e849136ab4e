package com.yuntongxun.plugin.im.ui.chatting.holder;

import android.widget.TextView;

/**
 * Holder of a system notice row: just the centred notice text under the time header.
 */
public class SystemViewHolder extends BaseHolder {

    public TextView mSystemView;

    public SystemViewHolder(int type) {
        super(type);
    }

    public void setChattingTime(TextView chattingTime) {
        this.chattingTime = chattingTime;
    }
}
