/*
 * Renders a received voice message as a chat list row. buildChatView inflates the incoming voice
 * layout and attaches a VoiceRowViewHolder. buildChattingData binds a non-null message through
 * initVoiceRow, then sets the holder's voice animation as incoming. The row reports the
 * VOICE_ROW_RECEIVED ordinal and adds nothing to the context menu.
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

public class VoiceRxRow extends BaseChattingRow {
    public VoiceRxRow(int type) {
        super(type);
    }

    @Override
    public View buildChatView(LayoutInflater layoutInflater, View view) {
        // Checks for a null view, then a null tag, then a mismatched row type. Because of the
        // short-circuit, the cast only runs on a view that has a tag.
        if (view == null || view.getTag() == null || ((BaseHolder)view.getTag()).getType()!=mRowType) {

            ChattingItemContainer chattingItemContainer = new ChattingItemContainer(layoutInflater, R.layout.ytx_chatting_item_from_voice, false);
            // This holder's initBaseHolder takes two flags, true then false, unlike the
            // two-argument form used by the other rows.
            VoiceRowViewHolder voiceTag = new VoiceRowViewHolder(mRowType).initBaseHolder(chattingItemContainer, true, false);
            chattingItemContainer.setTag(voiceTag);
            return chattingItemContainer;
        }
        return view;

    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View view, RXMessage info) {
        ViewHolderTag tag = (ViewHolderTag) view.getTag();
        return false;
    }

    @Override
    public void buildChattingData(MessagePageAble pageAble, BaseHolder tag, RXMessage msgInfo, int position) {
        VoiceRowViewHolder voiceHolder = (VoiceRowViewHolder) tag;
        if (msgInfo != null) {
            voiceHolder.initVoiceRow(voiceHolder, msgInfo, position, pageAble,true);
            // Both this call and the initVoiceRow call above pass true in this receiving row.
            voiceHolder.voiceAnim.setVoiceFrom(true);
        }
    }


    @Override
    public int getChatViewType() {
        return ChattingRowType.VOICE_ROW_RECEIVED.ordinal();
    }

}
