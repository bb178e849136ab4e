/*
 * Supplies the chat list row for received burn-after-reading images, backed by an
 * ImageRowViewHolder. buildChatView creates or reuses a view tagged with that holder.
 * buildChattingData casts the tag back and fills it, passing the extra true flag, and
 * getChatViewType reports the enum ordinal. No send-state handling is done for this row.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.ImageRowViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

public class BurnImageRxRow extends BaseChattingRow {

    public BurnImageRxRow(int rowType) {
        super(rowType);
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        // Keeps a recycled view only when its tag is a holder for this row type; otherwise it
        // builds the received burn-picture container and a new holder.
        if (convertView == null || convertView.getTag() == null || ((BaseHolder) convertView.getTag()).getType() != mRowType) {
            convertView = new ChattingItemContainer(inflater,
                    R.layout.ytx_chatting_item_from_burn_picture, false);
            ImageRowViewHolder viewHolder = new ImageRowViewHolder(mRowType);
            convertView.setTag(viewHolder.initBaseHolder(convertView, true, true));
        }
        return convertView;
    }

    @Override
    public void buildChattingData(MessagePageAble context, BaseHolder holder, RXMessage detail, int position) {
        ImageRowViewHolder viewHolder = (ImageRowViewHolder) holder;
        // Unlike the sent row, this passes true as the fourth argument and does not call
        // getMsgStateResId.
        viewHolder.init(context, detail, position, true);
    }

    @Override
    public int getChatViewType() {
        // Uses the ordinal of BURN_IMAGE_RECEIVED, so reordering that enum changes the value.
        return ChattingRowType.BURN_IMAGE_RECEIVED.ordinal();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View row, RXMessage detail) {
        return false;
    }
}
