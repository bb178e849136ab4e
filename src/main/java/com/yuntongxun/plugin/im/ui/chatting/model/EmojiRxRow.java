/*
 * Builds and fills the chat list row for a received emoji message with the incoming emoji layout
 * and an EmojiViewHolder. buildChatView rebuilds the container when the recycled view is missing,
 * untagged, or tagged with another row type, and stores the new holder as the tag.
 * buildChattingData casts the tag back and binds the message only when one is given. The row
 * reports the EMOJI_ROW_RECEIVED ordinal and offers copy and forward.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.EmojiViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

public class EmojiRxRow extends BaseChattingRow {


    public EmojiRxRow(int type) {
        super(type);
    }


    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, RXMessage message) {
        ViewHolderTag tag = (ViewHolderTag) v.getTag();
        // Items are grouped by the row position from the tag and appended in order: copy id 1,
        // then forward id 2.
        menu.add(tag.position, 1, menu.size(), R.string.app_copy);
        menu.add(tag.position, 2, menu.size(), R.string.app_forward);
        return false;
    }

    @Override
    protected void buildChattingData(MessagePageAble pageAble, BaseHolder holder1, RXMessage info, int position) {
        EmojiViewHolder holder = (EmojiViewHolder) holder1;
        // A null message skips init, so the holder keeps whatever it showed before.
        if (info != null) {
            holder.init(pageAble, info, position);
        }
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        // The tag is checked for null before the cast and getType call, so an untagged recycled
        // view gets a new container.
        if (convertView == null || convertView.getTag() == null || ((BaseHolder) convertView.getTag()).getType() != mRowType) {
            convertView = new ChattingItemContainer(inflater, R.layout.chatting_item_from_emoji, false);
            EmojiViewHolder holder = new EmojiViewHolder(mRowType);
            convertView.setTag(holder.initBaseHolder(convertView, true));
        }
        return convertView;
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.EMOJI_ROW_RECEIVED.ordinal();
    }

}
