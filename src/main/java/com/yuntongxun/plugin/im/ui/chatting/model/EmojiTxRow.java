/*
 * Builds and fills the chat list row for a sent emoji message with the outgoing emoji layout and
 * an EmojiViewHolder. After the optional init, buildChattingData always calls the inherited
 * getMsgStateResId with the page's click listener. The row reports the EMOJI_ROW_TRANSMIT ordinal,
 * and its menu offers copy, forward and revoke.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.EmojiViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

public class EmojiTxRow extends BaseChattingRow {

    public EmojiTxRow(int type) {
        super(type);
    }


    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, RXMessage message) {
        ViewHolderTag tag = (ViewHolderTag) v.getTag();
        menu.add(tag.position, 1, menu.size(), R.string.app_copy);
        menu.add(tag.position, 2, menu.size(), R.string.app_forward);
        // Unlike the other sent rows here, revoke (id 5) depends only on SUCCESS status, with no
        // age limit or file-transfer check.
        if (message.getMsgStatus() == ECMessage.MessageStatus.SUCCESS) {
            menu.add(tag.position, 5, menu.size(), R.string.app_revoke);
        }
        return false;
    }

    @Override
    protected void buildChattingData(MessagePageAble pageAble, BaseHolder holder1, RXMessage info, int position) {
        EmojiViewHolder holder = (EmojiViewHolder) holder1;
        // When info is null, init is skipped but getMsgStateResId below still runs and receives
        // the null message.
        if (info != null) {
            holder.init(pageAble, info, position);
        }
        getMsgStateResId(pageAble, position, holder, info, pageAble.getOnClickListener());
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        // Reuse requires the recycled view's tag holder to report this row's type; otherwise a new
        // outgoing container and holder are made.
        if (convertView == null || ((BaseHolder) convertView.getTag()).getType() != mRowType) {
            convertView = new ChattingItemContainer(inflater, R.layout.chatting_item_to_emoji, true);
            EmojiViewHolder holder = new EmojiViewHolder(mRowType);
            convertView.setTag(holder.initBaseHolder(convertView, false));
        }
        return convertView;
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.EMOJI_ROW_TRANSMIT.ordinal();
    }

}
