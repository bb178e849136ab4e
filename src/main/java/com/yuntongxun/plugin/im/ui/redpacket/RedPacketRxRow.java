/*
 * Renders a received red-packet row and delegates all content to RedPacketViewHolder.init with the
 * page, the position and the message. buildChatView reuses a recycled view only when it has a tag
 * whose holder type matches this row type. Otherwise it inflates the received red-packet layout
 * and stores a new holder as the tag.
 */
package com.yuntongxun.plugin.im.ui.redpacket;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.model.BaseChattingRow;
import com.yuntongxun.plugin.im.ui.chatting.model.ChattingRowType;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;
import com.yuntongxun.plugin.im.ui.redpacket.holder.RedPacketViewHolder;

public class RedPacketRxRow extends BaseChattingRow{


    public RedPacketRxRow(int rowType) {
        super(rowType);
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View view) {
        // Unlike the other red-packet rows, a view with no tag is treated as not reusable instead
        // of being cast.
        if(view == null ||
                (view.getTag() == null
                        || ((BaseHolder)view.getTag()).getType() != mRowType) ) {
            view = new ChattingItemContainer(inflater, R.layout.chatting_item_redpacket_from, false);
            RedPacketViewHolder redPacketViewHolder = new RedPacketViewHolder(mRowType);
            view.setTag(redPacketViewHolder.initBaseHolder(view, true));
        }
        return view;
    }

    @Override
    public void buildChattingData(MessagePageAble ui, BaseHolder baseHolder, RXMessage info, int position) {
        RedPacketViewHolder redPacketViewHolder = (RedPacketViewHolder) baseHolder;
        // No message-type check is made here: any non-null message goes to the holder, and a null
        // one leaves the row as it was.
        if(info != null) {
            redPacketViewHolder.init(ui, position, info);
        }
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.REDPACKET_ROW_RECEIVED.ordinal();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View view, RXMessage rxMessage) {
        return false;
    }


}
