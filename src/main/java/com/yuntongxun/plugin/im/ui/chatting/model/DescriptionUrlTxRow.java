/*
 * Builds and fills the chat list row for a sent description message using the outgoing texturl
 * layout and a DescriptionUrlViewHolder. It reuses a recycled view only when the tagged holder has
 * this row type. After binding, it passes the holder, message, position and the page's click
 * listener to the inherited getMsgStateResId. It reports the TXT_URL_TO ordinal, and its menu adds
 * copy, forward and, for qualifying messages, revoke.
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
import com.yuntongxun.plugin.im.ui.chatting.holder.DescriptionUrlViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

/**
 * Description(应用描述消息)
 *
 */
public class DescriptionUrlTxRow extends BaseChattingRow{

    public DescriptionUrlTxRow(int type) {
        super(type);
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        if (convertView == null || ((BaseHolder) convertView.getTag()).getType() != mRowType) {
            // The outgoing row passes true to the container and false to initBaseHolder, the
            // reverse of the received row's pair.
            convertView = new ChattingItemContainer(inflater, R.layout.ytx_chatting_item_texturl_to, true);
            DescriptionUrlViewHolder holder = new DescriptionUrlViewHolder(mRowType);
            convertView.setTag(holder.initBaseHolder(convertView, false));
        }
        return convertView;
    }

    @Override
    public void buildChattingData(MessagePageAble pageAble, BaseHolder holder, RXMessage info, int position) {
        DescriptionUrlViewHolder holder1 = (DescriptionUrlViewHolder) holder;
        holder1.init(pageAble, info, position);
        // This call follows init and receives the page's shared click listener; the received
        // texturl row has no such step.
        getMsgStateResId(pageAble, position, holder1, info, pageAble.getOnClickListener());
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.TXT_URL_TO.ordinal();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, RXMessage message) {
        ViewHolderTag tag = (ViewHolderTag) v.getTag();
        menu.add(tag.position, 1, menu.size(), R.string.app_copy);
        menu.add(tag.position, 2, menu.size(), R.string.app_forward);
        // Revoke (id 5) requires all three conditions: SUCCESS status, an age under 120000 ms, and
        // not a file transfer. For example, 119 s old gives 119000 < 120000, so it is shown; any
        // other status hides it regardless of age.
        if (message.getMsgStatus() == ECMessage.MessageStatus.SUCCESS && (System.currentTimeMillis() - message.getCreatedTime() < 2 * 60 * 1000) && !message.isFileTransfer()) {
            menu.add(tag.position, 5, menu.size(), R.string.app_revoke);
        }
        return false;
    }

}
