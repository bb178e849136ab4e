/*
 * Supplies the chat list row for sent approval messages, matching the received row but with the
 * outgoing layout and the sent view type. buildChatView attaches an ApproveViewHolder as the
 * view's tag, and buildChattingData casts that same tag back to fill it from the message.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.ApproveViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

/**
 * 审批 消息 发送模型
 */
public class ApproveTxRow extends BaseChattingRow {

    public ApproveTxRow(int rowType) {
        super(rowType);
    }

    @Override
    protected void buildChattingData(MessagePageAble context, BaseHolder holder, RXMessage detail, int position) {

        // Binds only text-type messages. This row does not call the base getMsgStateResId, so no
        // resend icon or read label is set from here.
        if (detail != null && detail.getType() == ECMessage.Type.TXT) {
            ApproveViewHolder viewHolder = (ApproveViewHolder) holder;
            viewHolder.init(context, detail, position);
        }
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        // Reuses convertView when its holder's type equals this row's type; otherwise it builds a
        // new outgoing container and holder.
        if (convertView == null || ((BaseHolder) convertView.getTag()).getType() != mRowType) {
            convertView = new ChattingItemContainer(inflater,
                    R.layout.ytx_chatting_item_approve_to, true);
            convertView.setTag(new ApproveViewHolder(mRowType).initBaseHolder(convertView, true));
        }
        return convertView;
    }

    @Override
    public int getChatViewType() {
        // Returns the id of APPROVE_ROW_TO, the value the list receives as this row's view type.
        return ChattingRowType.APPROVE_ROW_TO.getId();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View row, RXMessage detail) {
        return false;
    }


}
