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

/**
 * Row for an outgoing voice message.
 */
public class VoiceTxRow extends BaseChattingRow {

    public VoiceTxRow(int type) {
        super(type);
    }

    @Override
    public View buildChatView(LayoutInflater layoutInflater, View view) {
        if (view == null || view.getTag() == null || ((BaseHolder) view.getTag()).getType() != mRowType) {
            ChattingItemContainer container = new ChattingItemContainer(layoutInflater, R.layout.ytx_chatting_item_to_voice, true);
            container.setTag(new VoiceRowViewHolder(mRowType).initBaseHolder(container, false, false));
            return container;
        }
        return view;
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View view, RXMessage info) {
        return false;
    }

    @Override
    public void buildChattingData(MessagePageAble pageAble, BaseHolder tag, RXMessage msgInfo, int position) {
        VoiceRowViewHolder voiceHolder = (VoiceRowViewHolder) tag;
        if (msgInfo != null) {
            voiceHolder.initVoiceRow(voiceHolder, msgInfo, position, pageAble, false);
            voiceHolder.voiceAnim.setVoiceFrom(false);
            getMsgStateResId(pageAble, position, voiceHolder, msgInfo, pageAble.getOnClickListener());
        }
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.VOICE_ROW_TRANSMIT.ordinal();
    }
}
