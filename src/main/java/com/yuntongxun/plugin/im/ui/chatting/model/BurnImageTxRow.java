/*
 * Supplies the chat list row for sent burn-after-reading images. It fills its ImageRowViewHolder
 * and then runs the base getMsgStateResId, so the upload icon, progress bar and read label follow
 * the message's delivery state. The view is built with initBaseHolder(convertView, false, true)
 * and tagged with its holder for later reuse.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.ImageRowViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

public class BurnImageTxRow extends BaseChattingRow {

    public BurnImageTxRow(int rowType) {
        super(rowType);
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        // Reuses convertView when its holder's type equals this row's type; otherwise it builds
        // the sent burn-picture container and a new holder.
        if (convertView == null || ((BaseHolder) convertView.getTag()).getType() != mRowType) {
            convertView = new ChattingItemContainer(inflater,
                    R.layout.ytx_chatting_item_to_burn_picture, false);
            ImageRowViewHolder viewHolder = new ImageRowViewHolder(mRowType);
            convertView.setTag(viewHolder.initBaseHolder(convertView, false, true));
        }
        return convertView;
    }

    @Override
    public void buildChattingData(MessagePageAble context, BaseHolder holder, RXMessage detail, int position) {
        ImageRowViewHolder viewHolder = (ImageRowViewHolder) holder;
        viewHolder.init(context, detail, position);
        // Runs after init so the state views match the current message. Taps on the resend icon go
        // to the page's shared listener.
        getMsgStateResId(context, position, holder, detail, context.getOnClickListener());
    }

    @Override
    public int getChatViewType() {
        // Uses the ordinal of BURN_IMAGE_TO, so the value depends on that enum's order.
        return ChattingRowType.BURN_IMAGE_TO.ordinal();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View row, RXMessage detail) {
        return false;
    }
}
