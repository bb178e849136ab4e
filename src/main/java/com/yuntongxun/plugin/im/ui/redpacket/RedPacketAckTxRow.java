/*
 * Renders a sent acknowledgement of a red packet, using the outgoing acknowledgement layout and a
 * RedPacketAckViewHolder set up with false, where the received rows pass true. buildChatView
 * reuses a matching recycled row or builds a new one with its holder as the tag. buildChattingData
 * hides the chatting-user view, then lets the holder's init fill the row for text messages.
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

public class RedPacketAckTxRow extends BaseChattingRow{


    public RedPacketAckTxRow(int rowType) {
        super(rowType);
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View view) {
        if(view == null || ((BaseHolder)view.getTag()).getType() != mRowType) {
            view = new ChattingItemContainer(inflater, R.layout.chatting_item_redpacket_ack_to, true);
            RedPacketAckViewHolder redPacketAckViewHolder = new RedPacketAckViewHolder(mRowType);
            view.setTag(redPacketAckViewHolder.initBaseHolder(view, false));
        }
        return view;
    }

    @Override
    public void buildChattingData(MessagePageAble ui, BaseHolder baseHolder, RXMessage info, int position) {
        RedPacketAckViewHolder redPacketAckViewHolder = (RedPacketAckViewHolder) baseHolder;
        // The user view is hidden before the type check, so it stays hidden even for a null or
        // non-text message.
        redPacketAckViewHolder.getChattingUser().setVisibility(View.GONE);
        if (info != null && info.getType() == ECMessage.Type.TXT) {
            redPacketAckViewHolder.init(ui, info);
        }
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.REDPACKE_ROW_ACK_TO.ordinal();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View view, RXMessage rxMessage) {
        return false;
    }
}
