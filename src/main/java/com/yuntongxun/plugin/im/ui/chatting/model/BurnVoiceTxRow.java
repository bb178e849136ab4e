/*
 * Renders a sent burn-after-reading voice message as a chat row. buildChatView reuses or creates a
 * container tagged with a VoiceRowViewHolder. buildChattingData then marks the voice animation as
 * outgoing, shows the upload spinner only while sending, binds the voice row and applies the
 * send-status indicator. No long-press menu items are added.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.VoiceRowViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

import java.io.File;

public class BurnVoiceTxRow extends BaseChattingRow {
    public BurnVoiceTxRow(int rowType) {
        super(rowType);
    }

    @Override
    public View buildChatView(LayoutInflater layoutinflater, View view) {
        // A recycled view is kept only if its holder type matches mRowType; any other type gets a
        // freshly inflated container.
        if (null == view || ((BaseHolder) view.getTag()).getType() != mRowType) {
            view = new ChattingItemContainer(layoutinflater, R.layout.ytx_chatting_item_to_burn_voice, false);
            // The first flag is false for this sent row; the second is true, matching the received
            // voice row.
            view.setTag(new VoiceRowViewHolder(mRowType).initBaseHolder(view, false, true));
        }
        return view;
    }

    @Override
    public void buildChattingData(MessagePageAble aActivity, BaseHolder aBaseholder, RXMessage aECMessage, int aPosition) {

        VoiceRowViewHolder baseHolder = (VoiceRowViewHolder) aBaseholder;
        // This is set before the null check, so even without a message the animation is marked as
        // outgoing.
        baseHolder.voiceAnim.setVoiceFrom(false);
        if (null != aECMessage) {
            // The spinner is visible only for SENDING; every other status hides it, so a recycled
            // row does not keep a stale spinner.
            if (aECMessage.getMsgStatus() == ECMessage.MessageStatus.SENDING) {
                baseHolder.getUploadProgressBar().setVisibility(View.VISIBLE);
            } else {
                baseHolder.getUploadProgressBar().setVisibility(View.GONE);
            }
            ECFileMessageBody body = (ECFileMessageBody) aECMessage.getBody();
            File file = new File(body.getLocalUrl());
            long size = file.length();
            // Binds with the outgoing flag false, then the status icon is applied on the same
            // holder using the page's click listener.
            baseHolder.initVoiceRow(baseHolder, aECMessage, aPosition, aActivity, false);
            getMsgStateResId(aActivity, aPosition, baseHolder, aECMessage, aActivity.getOnClickListener());
        }
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.BURN_VOICE_TO.ordinal();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, RXMessage message) {
        return false;
    }
}
