/*
 * Shows received mixed image-and-text messages as chat list rows. buildChatView reuses a matching
 * recycled view or inflates the received rich-picture layout with a RichImageHolder as its tag.
 * buildChattingData binds the message through that holder. The long-press menu offers forward
 * only.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.RichImageHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

/**
 * 接受图文混排消息
 */

public class RichImageRxRow extends BaseChattingRow {

    public RichImageRxRow(int type) {
        super(type);
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, RXMessage rxMessage) {
        // The row position read from the clicked view's tag is the group id. Forward is item id 2,
        // placed after existing entries via menu.size().
        ViewHolderTag viewHolderTag = (ViewHolderTag) v.getTag();
        // forward
        menu.add(viewHolderTag.position, 2, menu.size(),
                R.string.app_forward);
        return false;
    }


    @Override
    protected void buildChattingData(MessagePageAble mMessagePageAble, BaseHolder viewHolder, RXMessage RXMessage, int position) {
        RichImageHolder richImageHolder = (RichImageHolder) viewHolder;
        // All binding happens in RichImageHolder.init; received rows do no send-state step.
        richImageHolder.init(mMessagePageAble, RXMessage, position);
    }

    @Override
    public View buildChatView(LayoutInflater mInflater, View view) {
        // A recycled view survives only when it has a tag whose holder type equals mRowType. A
        // null view, a missing tag or a foreign holder each cause a new container.
        if (view == null || view.getTag() == null || ((BaseHolder) view.getTag()).getType() != mRowType) {
            ChattingItemContainer container = new ChattingItemContainer(mInflater,
                    R.layout.ytx_chatting_item_from_rich_picture, false);
            RichImageHolder viewHolder = new RichImageHolder(mRowType);
            // The tag stored here is the RichImageHolder that buildChattingData casts back.
            container.setTag(viewHolder.initBaseHolder(container, true));
            view = container;
        }
        return view;
    }

    @Override
    public int getChatViewType() {
        // Reports the Rich_IMAGE_ROW_RECEIVED ordinal, keeping received rich rows in their own
        // recycling pool.
        return ChattingRowType.Rich_IMAGE_ROW_RECEIVED.ordinal();
    }
}
