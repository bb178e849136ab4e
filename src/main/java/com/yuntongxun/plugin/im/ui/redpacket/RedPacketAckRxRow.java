/*
 * Renders a received acknowledgement of a red packet in the chat list and hands all content to
 * RedPacketAckViewHolder. buildChatView reuses a recycled row whose holder type matches this row
 * type, or inflates the received acknowledgement layout with a new holder as its tag.
 * buildChattingData casts that holder and, for text messages only, lets its init method fill it
 * from the page and the message.
 */
package com.yuntongxun.plugin.im.ui.redpacket;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.model.BaseChattingRow;
import com.yuntongxun.plugin.im.ui.chatting.model.ChattingRowType;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;
import com.yuntongxun.plugin.im.ui.redpacket.holder.RedPacketAckViewHolder;

public class RedPacketAckRxRow extends BaseChattingRow{

    public RedPacketAckRxRow(int rowType) {
        super(rowType);
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View view) {
        if(view == null || ((BaseHolder)view.getTag()).getType() != mRowType) {
            view = new ChattingItemContainer(inflater, R.layout.chatting_item_redpacket_ack_from, false);
            view.setTag(new RedPacketAckViewHolder(mRowType).initBaseHolder(view, true));
        }
        return view;
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.REDPACKE_ROW_ACK_RECEIVED.ordinal();
    }

    @Override
    protected void buildChattingData(MessagePageAble ui,
                                     BaseHolder baseHolder, RXMessage info, int position) {
        // The holder is cast before the message check, so it must be a RedPacketAckViewHolder even
        // when the message is then skipped.
        RedPacketAckViewHolder redPacketAckViewHolder = (RedPacketAckViewHolder) baseHolder;
        if(null == info || info.getType() != ECMessage.Type.TXT) {
            return;
        }
        redPacketAckViewHolder.init(ui, info);
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View view, RXMessage rxMessage) {
        // Adds no context-menu items.
        return false;
    }
}
