/*
 * Shows received location messages as chat list rows. buildChatView reuses a recycled view whose
 * holder type matches, or inflates the received-location layout with a LocationViewHolder as its
 * tag. buildChattingData binds the message into that holder. The long-press menu offers only
 * forward.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.LocationViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

/**
 * 接收位置消息Row实现类
 */
public class LocationRxRow extends BaseChattingRow {

    public LocationRxRow(int type) {
        super(type);
    }

    /**
     * 构建聊天界面视图
     *
     * @return the chatting view
     */
    @Override
    public View buildChatView(LayoutInflater mInflater, View view) {
        // Each of the three checks sends control to a fresh container: no view, no tag, or a
        // holder created for a different row type. A view with a matching holder is returned as
        // is.
        if (view == null || view.getTag() == null || ((BaseHolder) view.getTag()).getType() != mRowType) {
            ChattingItemContainer container = new ChattingItemContainer(mInflater, R.layout.chatting_item_from_location, false);
            LocationViewHolder viewHolder = new LocationViewHolder(mRowType);
            // The tag becomes the holder that buildChattingData casts to LocationViewHolder, so
            // both methods must agree on the holder class.
            container.setTag(viewHolder.initBaseHolder(container, true));
            view = container;
        }
        return view;
    }

    @Override
    protected void buildChattingData(MessagePageAble mMessagePageAble, BaseHolder viewHolder,
                                     RXMessage rxMessage, int position) {
        LocationViewHolder msgViewHolder = (LocationViewHolder) viewHolder;
        // The holder's init does all binding for the given list position; received rows skip the
        // send-state step that the sent location row performs.
        msgViewHolder.init(mMessagePageAble, rxMessage, position);
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.LOCATION_ROW_RECEIVED.ordinal();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, RXMessage rxMessage) {
        // The row position read from the tag becomes the menu group id. Item id 2 is forward,
        // appended after existing entries by using menu.size() as the order.
        ViewHolderTag viewHolderTag = (ViewHolderTag) v.getTag();
        // forward
        menu.add(viewHolderTag.position, 2, menu.size(), R.string.app_forward);
        return false;
    }
}
