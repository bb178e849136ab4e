/*
 * Shows live-stream application messages, which exist here only as a received row type.
 * buildChatView reuses a matching recycled view or inflates the live-apply layout with a
 * LiveApplyViewHolder as its tag. buildChattingData hands the message to that holder, and the
 * long-press menu adds no entries.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.LiveApplyViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

/**
 * 直播申请
 */

public class LiveApplyRow extends BaseChattingRow {

    public LiveApplyRow(int type) {
        super(type);
    }

    @Override
    public View buildChatView(LayoutInflater mInflater, View view) {
        // Reuse needs a non-null view with a tag whose holder type equals mRowType; otherwise a
        // new container is inflated.
        if (view == null || view.getTag() == null || ((BaseHolder) view.getTag()).getType() != mRowType) {
            ChattingItemContainer container = new ChattingItemContainer(mInflater,
                    R.layout.ytx_chatting_item_live_apply, false);
            LiveApplyViewHolder viewHolder = new LiveApplyViewHolder(mRowType);
            // The holder returned by initBaseHolder is stored as the tag, and buildChattingData
            // casts it back to LiveApplyViewHolder.
            container.setTag(viewHolder.initBaseHolder(container, true));
            view = container;
        }
        return view;
    }

    @Override
    public void buildChattingData(MessagePageAble mMessagePageAble, BaseHolder viewHolder, RXMessage rxMessage, int position) {
        // Display work happens entirely inside the holder's init; this row passes no send-state
        // handling to getMsgStateResId.
        LiveApplyViewHolder msgViewHolder = (LiveApplyViewHolder) viewHolder;
        msgViewHolder.init(mMessagePageAble, rxMessage, position);

    }


    @Override
    public int getChatViewType() {
        return ChattingRowType.LIVE_APPLY_RECEIVED.ordinal();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View view, RXMessage rxMessage) {
        // No menu items are added for this row type, so a long press contributes nothing from this
        // class.
        return false;
    }
}
