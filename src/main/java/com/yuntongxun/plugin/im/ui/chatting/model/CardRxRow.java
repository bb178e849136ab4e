/*
 * Renders a received personal-card message as a chat row. buildChatView reuses or creates a
 * container tagged with a PersonalCardViewHolder, and buildChattingData hands the message to that
 * holder's init. The long-press menu offers only a forward entry, and no send-status indicator is
 * applied.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.PersonalCardViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

public class CardRxRow extends BaseChattingRow {

    public CardRxRow(int rowType) {
        super(rowType);
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, RXMessage rxMessage) {
        // The pressed view's tag must be a ViewHolderTag; its position becomes the group id of the
        // added item.
        ViewHolderTag tag = (ViewHolderTag) v.getTag();
        // Item id 2 is the forward action; using menu.size() as the order places it after any
        // existing entries.
        menu.add(tag.position, 2, menu.size(), R.string.app_forward);
        return false;
    }

    @Override
    protected void buildChattingData(MessagePageAble ctx, BaseHolder baseHolder, RXMessage rxMessage, int position) {
        PersonalCardViewHolder personalCardViewHolder = (PersonalCardViewHolder)baseHolder;
        personalCardViewHolder.init(ctx, rxMessage, position);
    }

    @Override
    public View buildChatView(LayoutInflater layoutInflater, View view) {
        // The view is rebuilt when it is absent, carries no tag, or holds a holder for another row
        // type.
        if (null == view ||
                null == view.getTag() || ((BaseHolder) view.getTag()).getType() != mRowType) {
            view = new ChattingItemContainer(layoutInflater, R.layout.chatting_item_from_personal_card, false);
            // Passes true for this received row, where CardTxRow passes false.
            view.setTag(new PersonalCardViewHolder(mRowType).initBaseHolder(view, true));
        }
        return view;
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.CARD_ROW_RECEIVED.ordinal();
    }
}
