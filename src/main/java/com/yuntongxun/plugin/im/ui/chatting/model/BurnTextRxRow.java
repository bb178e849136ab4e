/*
 * Supplies the chat list row for received burn-after-reading text, backed by a BurnTxtViewHolder.
 * buildChatView reuses a view only when its tag holds a holder of this row type; otherwise it
 * inflates the received burn-text layout. buildChattingData casts the tag back and fills it for
 * every message without a type check, and getChatViewType returns the enum ordinal.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.BurnTxtViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

public class BurnTextRxRow extends BaseChattingRow {

    public BurnTextRxRow(int rowType) {
        super(rowType);
    }

    @Override
    protected void buildChattingData(MessagePageAble context, BaseHolder holder, RXMessage detail, int position) {
        // The holder must be the BurnTxtViewHolder attached in buildChatView, or this cast fails.
        BurnTxtViewHolder viewHolder = (BurnTxtViewHolder) holder;
        viewHolder.init(context, detail, position);
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        if (convertView == null || convertView.getTag() == null || ((BaseHolder) convertView.getTag()).getType() != mRowType) {
            convertView = new ChattingItemContainer(inflater,
                    R.layout.ytx_chatting_item_burn_text_from, false);
            convertView.setTag(new BurnTxtViewHolder(mRowType).initBaseHolder(convertView, true));
        }
        return convertView;
    }

    @Override
    public int getChatViewType() {
        // Uses the ordinal of BURN_TXT_RECEIVED, so reordering that enum changes the value.
        return ChattingRowType.BURN_TXT_RECEIVED.ordinal();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View row, RXMessage detail) {
        // Adds no menu entries, and returning false reports that.
        return false;
    }
}
