/*
 * Renders a received video-call record as a notification-style row in the chat list. buildChatView
 * inflates the incoming notify layout with a CallViewHolder as its tag. buildChattingData binds
 * the message through that holder, but only for text or command messages. The row adds no
 * context-menu items and reports the VOIP_VIDEO_CALL_ROW_RECEIVED ordinal as its view type.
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
import com.yuntongxun.plugin.im.ui.chatting.holder.CallViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

public class VoIPVideoCallRxRow extends BaseChattingRow {

    public VoIPVideoCallRxRow(int type) {
        super(type);
    }

    @Override
    protected void buildChattingData(MessagePageAble rowInfoSubclass,
            BaseHolder holder, RXMessage msgInfo,
            int position) {
        // Call records may arrive as text or command messages. Any other type, or a null message,
        // leaves the holder untouched.
        if (msgInfo != null
                && (msgInfo.getType() == ECMessage.Type.TXT
                || msgInfo.getType() == ECMessage.Type.CMD)) {
            CallViewHolder callHolder = (CallViewHolder) holder;
            callHolder.init(rowInfoSubclass, msgInfo, position);
        }
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View view, RXMessage info) {
        return false;
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        // A new container is inflated whenever there is no recycled view or its holder belongs to
        // another row type. That keeps the CallViewHolder cast in buildChattingData matched to
        // this row.
        if (convertView == null || ((BaseHolder) convertView.getTag()).getType() != mRowType) {
            ChattingItemContainer itemContainer = new ChattingItemContainer(inflater, R.layout.ytx_chatting_item_notify_from, false);
            // This received row passes true to initBaseHolder; the sending call row passes false.
            CallViewHolder holder = new CallViewHolder(mRowType).initBaseHolder(itemContainer, true);
            itemContainer.setTag(holder);
            convertView = itemContainer;
        }
        return convertView;
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.VOIP_VIDEO_CALL_ROW_RECEIVED.ordinal();
    }
}
