/*
 * Renders a sent burn-after-reading text message as a chat row. buildChatView supplies a reusable
 * row view whose tag is a BurnTxtViewHolder, and buildChattingData binds that holder to the
 * message and then applies the send-status indicator. The row adds no long-press menu items.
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

public class BurnTextTxRow extends BaseChattingRow {
    public BurnTextTxRow(int rowType) {
        super(rowType);
    }

    @Override
    public View buildChatView(LayoutInflater layoutInflater, View convertView) {
        // A recycled view is kept only when its holder's type equals mRowType; otherwise a new
        // container is inflated, so the cast in buildChattingData always receives a
        // BurnTxtViewHolder.
        if (null == convertView || ((BaseHolder) convertView.getTag()).getType() != mRowType) {
            convertView = new ChattingItemContainer(layoutInflater, R.layout.ytx_chatting_item_burn_text_to, false);
            convertView.setTag(new BurnTxtViewHolder(mRowType).initBaseHolder(convertView, false));
        }

        return convertView;
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.BURN_TXT_TO.ordinal();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, RXMessage rxMessage) {
        // Adding nothing and returning false leaves this row without context-menu entries.
        return false;
    }

    @Override
    protected void buildChattingData(MessagePageAble ctx, BaseHolder baseHolder, RXMessage rxMessage, int position) {
        BurnTxtViewHolder burnViewHolder = (BurnTxtViewHolder) baseHolder;
        burnViewHolder .init(ctx, rxMessage, position) ;
        // Runs after init, so the status icon is applied to a holder already bound to this message
        // and position.
        getMsgStateResId(ctx, position, burnViewHolder, rxMessage, ctx.getOnClickListener());
    }
}
