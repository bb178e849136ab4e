/*
 * Shows received multi-message rows in the chat list. buildChatView reuses a matching recycled
 * view or inflates the multi-from layout with a MultiMessageViewHolder as its tag.
 * buildChattingData binds the message through that holder. The long-press menu offers forward
 * only.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.MultiMessageViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

/**
 * 多文件消息 - 接收-Row实现类
 */

public class MultiMessageRxRow extends BaseChattingRow {

    public MultiMessageRxRow(int type) {
        super(type);
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, RXMessage rxMessage) {
        // The clicked view's tag supplies the row position used as menu group id. Forward is item
        // id 2, ordered after any existing entries.
        ViewHolderTag viewHolderTag = (ViewHolderTag) v.getTag();
        menu.add(viewHolderTag.position, 2, menu.size(), R.string.app_forward);
        return false;
    }


    @Override
    protected void buildChattingData(MessagePageAble mMessagePageAble, BaseHolder viewHolder, RXMessage RXMessage, int position) {
        MultiMessageViewHolder multiMessageViewHolder = (MultiMessageViewHolder) viewHolder;
        // Binding is done entirely by the holder's init; no send-state handling is applied to
        // received rows.
        multiMessageViewHolder.init(mMessagePageAble, RXMessage, position);
    }

    @Override
    public View buildChatView(LayoutInflater mInflater, View view) {
        // A new container is built when the view, its tag, or a holder type matching mRowType is
        // absent; otherwise the recycled view is returned.
        if (view == null || view.getTag() == null || ((BaseHolder) view.getTag()).getType() != mRowType) {
            ChattingItemContainer container = new ChattingItemContainer(mInflater,
                    R.layout.ytx_chatting_item_multi_from, false);
            MultiMessageViewHolder viewHolder = new MultiMessageViewHolder(mRowType);
            // The stored holder is what buildChattingData later casts to MultiMessageViewHolder.
            container.setTag(viewHolder.initBaseHolder(container, true));
            view = container;
        }
        return view;
    }

    @Override
    public int getChatViewType() {
        // This row reports MULTI_ROW_RECEIVED through getId() rather than ordinal(), so the type
        // number comes from whatever id that enum constant carries.
        return ChattingRowType.MULTI_ROW_RECEIVED.getId();
    }
}
