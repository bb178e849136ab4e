/*
 * Renders an outgoing money-transfer message, mirroring the received row but with the outgoing
 * transfer layout and a false flag to initBaseHolder. buildChattingData binds only text messages
 * for which RedPacketUtil returns a transfer JSON object. It shows the money_transfer_amount value
 * followed by 元, tags the bubble with a ViewHolderTag and attaches the page's click and long-click
 * listeners. The view type is the TRANSFER_ROW_TO id, and the context menu is left empty.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.common.RedPacketUtil;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.TransferViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

import org.json.JSONObject;

public class TransferTxRow extends BaseChattingRow {

    public TransferTxRow(int type) {
        super(type);
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        // A new container is inflated when there is no recycled view or when its holder was built
        // for another row type.
        if (convertView == null || ((BaseHolder) convertView.getTag()).getType() != mRowType) {
            ChattingItemContainer itemContainer = new ChattingItemContainer(inflater, R.layout.chatting_item_transfer_to, false);

            TransferViewHolder holder = new TransferViewHolder(mRowType).initBaseHolder(itemContainer, false);
            itemContainer.setTag(holder);

            convertView = itemContainer;
        }
        return convertView;
    }

    @Override
    public void buildChattingData(MessagePageAble pageAable, BaseHolder tag, RXMessage msgInfo, int position) {
        // A null or non-text message ends binding here, so the amount text and listeners are left
        // unset for it.
        if (msgInfo == null || msgInfo.getType() != ECMessage.Type.TXT) {
            return;
        }
        TransferViewHolder holder = (TransferViewHolder) tag;
        // A null return means the body is not a transfer, and the block below is skipped.
        JSONObject tranferMsg = RedPacketUtil.getInstance().isTransferMsg(msgInfo);
        if (tranferMsg != null) {
            // A missing amount key yields an empty string from optString rather than an exception.
            // For example, "50" displays as "50元".
            String mountTransfer = tranferMsg.optString("money_transfer_amount");
            holder.getAmountTv().setText(mountTransfer + "元");
            ViewHolderTag viewTag = ViewHolderTag.createTag(msgInfo, 15, position);
            // The tag goes onto the bubble before its listeners are attached, and carries the
            // message, the value 15 and the list position.
            holder.getBubble().setTag(viewTag);
            View.OnClickListener onClickListener = pageAable.getOnClickListener();
            holder.getBubble().setOnClickListener(onClickListener);
            View.OnLongClickListener onLongClickListener = pageAable.getOnLongClickListener();
            holder.getBubble().setOnLongClickListener(onLongClickListener);
        }
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.TRANSFER_ROW_TO.getId();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View view, RXMessage info) {
        return false;
    }
}
