/*
 * Builds and fills the chat list row for a received description message shown with the incoming
 * texturl layout and a DescriptionUrlViewHolder. buildChatView creates the container and holder
 * when no recycled view of this row type is available, and stores the holder as the view tag.
 * buildChattingData casts that tag holder back and binds the message. The row reports the
 * TXT_URL_RECEIVED ordinal, and its menu offers copy and forward.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.DescriptionUrlViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

/**
 * Description(应用描述消息)
 *
 */
public class DescriptionUrlRxRow extends BaseChattingRow{

    public DescriptionUrlRxRow(int type) {
        super(type);
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        // Reuse depends on the recycled view's BaseHolder tag reporting this row's type; any other
        // type gets a fresh container because its holder was built for a different layout.
        if (convertView == null || ((BaseHolder) convertView.getTag()).getType() != mRowType) {

            convertView = new ChattingItemContainer(inflater, R.layout.ytx_chatting_item_texturl_from, false);
            DescriptionUrlViewHolder holder = new DescriptionUrlViewHolder(mRowType);
            convertView.setTag(holder.initBaseHolder(convertView, true));
        }
        return convertView;
    }

    @Override
    public void buildChattingData(MessagePageAble pageAble, BaseHolder holder, RXMessage info, int position) {
        ((DescriptionUrlViewHolder) holder).init(pageAble, info, position);
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.TXT_URL_RECEIVED.ordinal();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, RXMessage message) {
        ViewHolderTag tag = (ViewHolderTag) v.getTag();
        // Both items use the tag's row position as the group id and append at the current menu
        // size.
        menu.add(tag.position, 1, menu.size(), R.string.app_copy);
        menu.add(tag.position, 2, menu.size(), R.string.app_forward);
        return false;
    }

}
