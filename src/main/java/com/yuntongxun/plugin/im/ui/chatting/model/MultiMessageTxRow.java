/*
 * Shows sent multi-message rows in the chat list and builds their long-press menu. buildChatView
 * reuses or inflates the multi-to layout tagged with a MultiMessageViewHolder. buildChattingData
 * binds the message and then passes the row to the inherited getMsgStateResId. Revoke is offered
 * only for a recent successful message whose getForm value equals the current AppMgr user id.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.MultiMessageViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

/**
 * 多文件消息 - 发送-Row实现类
 */

public class MultiMessageTxRow extends BaseChattingRow {

    public MultiMessageTxRow(int type) {
        super(type);
    }


    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, RXMessage rxMessage) {
        // Forward is item id 2 in the group of the row position taken from the view tag, and it is
        // added for every message.
        ViewHolderTag viewHolderTag = (ViewHolderTag) v.getTag();
        // forward
        menu.add(viewHolderTag.position, 2, menu.size(),
                R.string.app_forward);

        // The outer test requires status SUCCESS and an age under 2 * 60 * 1000 = 120000 ms. For
        // example, a message created 60 s ago gives 60000, which passes.
        if (rxMessage.getMsgStatus() == ECMessage.MessageStatus.SUCCESS && System.currentTimeMillis() - rxMessage.getCreatedTime() < 2 * 60 * 1000) {
            // Revoke (item id 5) is also limited to messages whose getForm value equals the id
            // from AppMgr.getUserId(); a recent successful message with another getForm value gets
            // forward only.
            if (AppMgr.getUserId().equals(rxMessage.getForm()))
                menu.add(viewHolderTag.position, 5, menu.size(),
                        R.string.app_revoke);
        }

        return false;
    }

    @Override
    protected void buildChattingData(MessagePageAble mMessagePageAble, BaseHolder viewHolder, RXMessage RXMessage, int position) {
        MultiMessageViewHolder multiMessageViewHolder = (MultiMessageViewHolder) viewHolder;
        multiMessageViewHolder.init(mMessagePageAble, RXMessage, position);
        // Runs after init so getMsgStateResId sees the holder already bound to this message, with
        // the page's click listener.
        getMsgStateResId(mMessagePageAble, position, multiMessageViewHolder, RXMessage, mMessagePageAble.getOnClickListener());
    }

    @Override
    public View buildChatView(LayoutInflater mInflater, View view) {
        // A recycled view is returned only when its holder type equals mRowType; otherwise the
        // multi-to layout is inflated.
        if (view == null || ((BaseHolder) view.getTag()).getType() != mRowType) {
            ChattingItemContainer container = new ChattingItemContainer(mInflater,
                    R.layout.ytx_chatting_item_multi_to, true);
            MultiMessageViewHolder viewHolder = new MultiMessageViewHolder(mRowType);
            container.setTag(viewHolder.initBaseHolder(container, false));
            view = container;
        }

        return view;
    }

    @Override
    public int getChatViewType() {
        // The view type comes from MULTI_ROW_TRANSMIT.getId(), matching the received row's use of
        // getId() rather than ordinal().
        return ChattingRowType.MULTI_ROW_TRANSMIT.getId();
    }
}
