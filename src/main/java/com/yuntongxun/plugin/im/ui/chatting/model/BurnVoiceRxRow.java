/*
 * Renders a received burn-after-reading voice message as a chat row. buildChatView reuses or
 * creates a container tagged with a VoiceRowViewHolder, and buildChattingData delegates all
 * binding to that holder's initVoiceRow. Unlike the sent rows, no send-status indicator is
 * applied, and no long-press menu items are added.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.VoiceRowViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

public class BurnVoiceRxRow extends BaseChattingRow {
    public BurnVoiceRxRow(int rowType) {
        super(rowType);
    }

    @Override
    public View buildChatView(LayoutInflater layoutinflater, View view) {

        // The extra null-tag check means a view that carries no holder is rebuilt instead of being
        // cast.
        if (null == view || null == view.getTag() || ((BaseHolder) view.getTag()).getType() != mRowType) {
            view = new ChattingItemContainer(layoutinflater, R.layout.ytx_chatting_item_from_burn_voice, false);
            // Receiving rows pass true as the first flag, where the sent voice row passes false.
            view.setTag(new VoiceRowViewHolder(mRowType).initBaseHolder(view, true, true));
        }
        return view;
    }

    @Override
    public void buildChattingData(MessagePageAble aActivity, BaseHolder aBaseholder, RXMessage aECMessage, int aPosition) {
        VoiceRowViewHolder voiceRowViewHolder = (VoiceRowViewHolder) aBaseholder;
        // A null message leaves the holder unchanged, so a recycled view keeps whatever it showed
        // before.
        if (null != aECMessage) {
            // The trailing true is the receiving-side flag; BurnVoiceTxRow passes false here.
            voiceRowViewHolder.initVoiceRow(voiceRowViewHolder, aECMessage, aPosition, aActivity, true);
        }
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.BURN_VOICE_RECEIVED.ordinal();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, RXMessage message) {
        return false;
    }
}
