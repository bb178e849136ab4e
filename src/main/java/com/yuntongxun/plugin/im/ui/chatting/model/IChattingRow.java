/*
 * Declares the contract for each chat row type: a list view-type id, creating or reusing a row
 * view, and binding shared base data for a message at a position, with an isLeft flag.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;

public interface IChattingRow {

    int getChatViewType();

    View buildChatView(LayoutInflater inflater, View convertView);

    public void buildChattingBaseData(MessagePageAble pageAble, BaseHolder holder, RXMessage message, int position, boolean isLeft);
}
