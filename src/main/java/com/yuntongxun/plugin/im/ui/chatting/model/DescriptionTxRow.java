/*
 * Builds and fills the chat list row for a sent description message. It mirrors the received row
 * but uses the outgoing layout, passes true to the container and false to initBaseHolder. After
 * binding the message, buildChattingData hands the holder, message, position and the page's click
 * listener to the inherited getMsgStateResId. The long-press menu adds copy and forward, plus
 * revoke when the message qualifies.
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
import com.yuntongxun.plugin.im.ui.chatting.holder.DescriptionViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

/**
 * Description(应用描述消息)
 */
public class DescriptionTxRow extends BaseChattingRow {

    public DescriptionTxRow(int type) {
        super(type);
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        // A recycled view is kept only when its tag holder reports this row's type; otherwise a
        // new container and DescriptionViewHolder are created.
        if (convertView == null || ((BaseHolder) convertView.getTag()).getType() != mRowType) {
            convertView = new ChattingItemContainer(inflater, R.layout.ytx_chatting_item_to, true);
            DescriptionViewHolder holder = new DescriptionViewHolder(mRowType);
            convertView.setTag(holder.initBaseHolder(convertView, false));
        }
        return convertView;
    }

    @Override
    public void buildChattingData(MessagePageAble pageAble, BaseHolder holder1, RXMessage info, int position) {
        DescriptionViewHolder holder = (DescriptionViewHolder) holder1;
        holder.init(pageAble, info, position);
        getMsgStateResId(pageAble, position, holder, info, pageAble.getOnClickListener());
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.DESCRIPTION_ROW_TRANSMIT.ordinal();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, RXMessage message) {
        ViewHolderTag tag = (ViewHolderTag) v.getTag();
        menu.add(tag.position, 1, menu.size(), R.string.app_copy);
        menu.add(tag.position, 2, menu.size(), R.string.app_forward);
        // Revoke (id 5) is added only when the status is SUCCESS, the message was created less
        // than 2*60*1000 = 120000 ms ago, and it is not a file transfer. For example, 90 s old
        // gives 90000 < 120000, so it appears; 130 s old does not.
        if (message.getMsgStatus() == ECMessage.MessageStatus.SUCCESS && (System.currentTimeMillis() - message.getCreatedTime() < 2 * 60 * 1000) && !message.isFileTransfer()) {
            menu.add(tag.position, 5, menu.size(), R.string.app_revoke);
        }
        return false;
    }

}
