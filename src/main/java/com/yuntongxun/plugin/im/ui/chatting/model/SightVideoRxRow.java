/*
 * Renders a received short-video message as a chat list row. buildChatView supplies a container
 * inflated from the incoming video layout, with a SightViewHolder attached as its tag.
 * buildChattingData later casts that same tag back and hands the message to it. getChatViewType
 * reports the SIGHT_ROW_RECEIVED ordinal, and the long-press menu offers a single forward item.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.SightViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

public class SightVideoRxRow extends BaseChattingRow {

    public SightVideoRxRow(int type) {
        super(type);
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        // A recycled view is reused only if it carries a holder built for this same row type. A
        // missing view, a missing tag or a holder of another type forces a fresh inflation, so the
        // holder later cast in buildChattingData belongs to this row.
        if (convertView == null || convertView.getTag() == null || ((BaseHolder) convertView.getTag()).getType() != mRowType) {
            ChattingItemContainer chattingItemContainer = new ChattingItemContainer(inflater, R.layout.chatting_item_from_video, false);
            // This incoming row passes true to initBaseHolder, where the sending rows pass false.
            SightViewHolder holder = new SightViewHolder(mRowType).initBaseHolder(chattingItemContainer, true);
            chattingItemContainer.setTag(holder);
            convertView = chattingItemContainer;
        }
        return convertView;
    }

    @Override
    protected void buildChattingData(MessagePageAble ui, BaseHolder tag, RXMessage msgInfo, int position) {
        SightViewHolder sightHolder = (SightViewHolder) tag;
        sightHolder.init(ui, msgInfo, position, sightHolder);
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.SIGHT_ROW_RECEIVED.ordinal();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View view, RXMessage msg) {
        ViewHolderTag tag = (ViewHolderTag) view.getTag();
        // Adds the forward item with id 2, grouped under the list position held in the view's
        // ViewHolderTag and ordered after any items already in the menu.
        menu.add(tag.position, 2, menu.size(), R.string.app_forward);
        return false;
    }
}
