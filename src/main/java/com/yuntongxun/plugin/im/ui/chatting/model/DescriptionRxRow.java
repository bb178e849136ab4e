/*
 * Builds and fills the chat list row for a received description message. buildChatView reuses a
 * recycled view only when its tag is a BaseHolder of the same row type. Otherwise it inflates the
 * incoming layout and stores a new DescriptionViewHolder as the tag. buildChattingData then casts
 * that holder back and binds the message at its list position. getChatViewType reports the
 * DESCRIPTION_ROW_RECEIVED ordinal, and the long-press menu offers copy and forward.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.DescriptionViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

/**
 * Description(应用描述消息)
 */
public class DescriptionRxRow extends BaseChattingRow {

    public DescriptionRxRow(int type) {
        super(type);
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        // The null-tag test runs before the cast, so a recycled view with no holder is rebuilt
        // instead of calling getType on null. A holder of another type also forces a rebuild,
        // since its sub-views belong to a different layout.
        if (convertView == null || convertView.getTag() == null || ((BaseHolder) convertView.getTag()).getType() != mRowType) {
            convertView = new ChattingItemContainer(inflater, R.layout.ytx_chatting_item_from, false);
            DescriptionViewHolder holder = new DescriptionViewHolder(mRowType);
            convertView.setTag(holder.initBaseHolder(convertView, true));
        }
        return convertView;
    }

    @Override
    public void buildChattingData(MessagePageAble pageAble, BaseHolder holder, RXMessage info, int position) {
        ((DescriptionViewHolder) holder).init(pageAble, info, position);
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.DESCRIPTION_ROW_RECEIVED.ordinal();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, RXMessage message) {
        ViewHolderTag tag = (ViewHolderTag) v.getTag();
        // The group id is the row position taken from the view tag, and the order is the current
        // menu size, so copy (id 1) and forward (id 2) are appended in turn.
        menu.add(tag.position, 1, menu.size(), R.string.app_copy);
        menu.add(tag.position, 2, menu.size(), R.string.app_forward);
        return false;
    }
}
