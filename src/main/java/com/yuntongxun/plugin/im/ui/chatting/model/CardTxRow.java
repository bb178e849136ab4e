/*
 * Renders a sent personal-card message as a chat row. buildChatView reuses or creates a container
 * tagged with a PersonalCardViewHolder, and buildChattingData binds that holder and then applies
 * the send-status indicator. The long-press menu always offers forward and, for recent
 * successfully sent messages, revoke.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.PersonalCardViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

public class CardTxRow extends BaseChattingRow {
    public CardTxRow(int tyoe) {
        super(tyoe);
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, RXMessage rxMessage) {
        ViewHolderTag tag = (ViewHolderTag) v.getTag();
        // Item id 2 is forward, grouped under the row position from the view's ViewHolderTag and
        // appended after any existing entries.
        menu.add(tag.position, 2, menu.size(), R.string.app_forward);

        // Revoke (id 5) needs SUCCESS status, an age under 2*60*1000 = 120000 ms and no file
        // transfer; a card sent 90 s ago qualifies, but one sent 150 s ago does not.
        if (rxMessage.getMsgStatus() == ECMessage.MessageStatus.SUCCESS
                && (System.currentTimeMillis() - rxMessage.getCreatedTime()) < (2 * 60 * 1000) && !rxMessage.isFileTransfer()) {
            menu.add(tag.position, 5, menu.size(), R.string.app_revoke);
        }
        return false;
    }

    @Override
    protected void buildChattingData(MessagePageAble ctx, BaseHolder baseHolder, RXMessage rxMessage, int position) {
        PersonalCardViewHolder personalCardViewHolder = (PersonalCardViewHolder) baseHolder;
        personalCardViewHolder.init(ctx, rxMessage, position);
        // Runs after init, so the status icon reflects the message just bound to this holder.
        getMsgStateResId(ctx, position, personalCardViewHolder, rxMessage, ctx.getOnClickListener());
    }

    @Override
    public View buildChatView(LayoutInflater layoutInflater, View view) {
        if (null == view || ((BaseHolder) view.getTag()).getType() != mRowType) {
            // This container is created with true as its last argument, where the other rows pass
            // false.
            view = new ChattingItemContainer(layoutInflater, R.layout.chatting_item_to_personal_card, true);
            // Passes false for this sent row, where CardRxRow passes true.
            view.setTag(new PersonalCardViewHolder(mRowType).initBaseHolder(view, false));
        }
        return view;
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.CARD_ROW_TRANSMIT.ordinal();
    }
}
