/*
 * Supplies the chat list row for received approval messages: it creates or reuses the row view,
 * fills it through an ApproveViewHolder, and reports the received-approval view type. The list
 * gets a view from buildChatView whose tag is the holder, and buildChattingBaseData in the base
 * class later passes that holder to buildChattingData, so the holder type attached here must match
 * the cast there.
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
 * 审批 消息 接收模型
 */
public class ApproveRxRow extends BaseChattingRow {

    public ApproveRxRow(int rowType) {
        super(rowType);
    }

    @Override
    protected void buildChattingData(MessagePageAble context, BaseHolder holder, RXMessage detail, int position) {
        // Only text-type messages are bound. For a null message or any other type, the holder is
        // left as it is.
        if (detail != null && detail.getType() == ECMessage.Type.TXT) {

            ApproveViewHolder viewHolder = (ApproveViewHolder) holder;
            viewHolder.init(context, detail, position);
        }
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        // A recycled view is kept only if it carries a holder built for this same row type. A
        // missing tag or a holder of another type leads to a fresh container and holder, which
        // keeps the later cast valid.
        if (convertView == null || convertView.getTag() == null || ((BaseHolder) convertView.getTag()).getType() != mRowType) {
            convertView = new ChattingItemContainer(inflater,
                    R.layout.ytx_chatting_item_approve_from, false);
            convertView.setTag(new ApproveViewHolder(mRowType).initBaseHolder(convertView, true));
        }
        return convertView;
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.APPROVE_ROW_RECEIVED.getId();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View row, RXMessage detail) {
        return false;
    }


}
