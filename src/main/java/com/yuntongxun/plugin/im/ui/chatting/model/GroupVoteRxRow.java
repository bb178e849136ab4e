/*
 * Builds and fills the chat list row for a received group vote message with the incoming vote
 * layout and a GroupVoteViewHolder. buildChatView creates a new container and holder when the
 * recycled view is missing, untagged, or of another row type. buildChattingData binds the message
 * only when it is non-null. The row reports the GROUP_VATE_ROW_RECEIVED ordinal, and its menu
 * offers forward only.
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
 * 接收 ----》群组投票
 *
 */
public class GroupVoteRxRow extends BaseChattingRow {


    public GroupVoteRxRow(int type) {
        super(type);
    }


    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, RXMessage message) {
        ViewHolderTag tag = (ViewHolderTag) v.getTag();
        // Only forward (id 2) is offered, grouped by the row position from the view tag.
        menu.add(tag.position, 2, menu.size(), R.string.app_forward);
        return false;
    }

    @Override
    protected void buildChattingData(MessagePageAble pageAble, BaseHolder holder1, RXMessage info, int position) {
        GroupVoteViewHolder holder = (GroupVoteViewHolder) holder1;
        // With a null message, init is skipped and the holder keeps its earlier content.
        if (info != null) {
            holder.init(pageAble, info, position);
        }
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        // The null-tag test guards the cast and getType call; any mismatch leads to a fresh
        // incoming container with a new holder as its tag.
        if (convertView == null || convertView.getTag() == null || ((BaseHolder) convertView.getTag()).getType() != mRowType) {
            convertView = new ChattingItemContainer(inflater, R.layout.chatting_item_from_groupvote, false);
            GroupVoteViewHolder holder = new GroupVoteViewHolder(mRowType);
            convertView.setTag(holder.initBaseHolder(convertView, true));
        }
        return convertView;
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.GROUP_VATE_ROW_RECEIVED.ordinal();
    }

}
