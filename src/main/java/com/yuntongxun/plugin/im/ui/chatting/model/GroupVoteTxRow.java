/*
 * Builds and fills the chat list row for a sent group vote message with the outgoing vote layout
 * and a GroupVoteViewHolder. Binding calls init only for a non-null message and, unlike the other
 * sent rows here, makes no getMsgStateResId call. The row reports the GROUP_VATE_ROW_TO ordinal,
 * and its menu offers forward only, with no revoke.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.GroupVoteViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

/**
 * 发送 ----》群组投票
 *
 */
public class GroupVoteTxRow extends BaseChattingRow {

    public GroupVoteTxRow(int type) {
        super(type);
    }


    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, RXMessage message) {
        ViewHolderTag tag = (ViewHolderTag) v.getTag();
        menu.add(tag.position, 2, menu.size(), R.string.app_forward);
        return false;
    }

    @Override
    protected void buildChattingData(MessagePageAble pageAble, BaseHolder holder1, RXMessage info, int position) {
        GroupVoteViewHolder holder = (GroupVoteViewHolder) holder1;
        // A null message leaves the holder unbound.
        if (info != null) {
            holder.init(pageAble, info, position);
        }
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        // A view is reused only when its tag holder reports this row's type; otherwise a new
        // container is created with true, and the holder with false.
        if (convertView == null || ((BaseHolder) convertView.getTag()).getType() != mRowType) {
            convertView = new ChattingItemContainer(inflater, R.layout.chatting_item_to_groupvote, true);
            GroupVoteViewHolder holder = new GroupVoteViewHolder(mRowType);
            convertView.setTag(holder.initBaseHolder(convertView, false));
        }
        return convertView;
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.GROUP_VATE_ROW_TO.ordinal();
    }

}
