/*
 * Shows location messages sent by the user as chat list rows. buildChatView reuses or inflates a
 * sent-location container holding a LocationViewHolder. buildChattingData binds the message and
 * then passes the row to the inherited getMsgStateResId. The long-press menu always offers forward
 * and adds revoke only shortly after a successful send.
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
import com.yuntongxun.plugin.im.ui.chatting.holder.LocationViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

/**
 * 发送位置消息Row实现类
 */
public class LocationTxRow extends BaseChattingRow {

    public LocationTxRow(int type) {
        super(type);
    }

    /**
     * 构建聊天界面视图
     *
     * @return the chatting view
     */
    @Override
    public View buildChatView(LayoutInflater mInflater, View view) {
        // A recycled view is kept only when its tag holder type equals mRowType; otherwise the
        // sent-location layout is inflated and tagged.
        if (view == null || ((BaseHolder) view.getTag()).getType() != mRowType) {
            ChattingItemContainer container = new ChattingItemContainer(mInflater, R.layout.chatting_item_to_location, true);
            LocationViewHolder viewHolder = new LocationViewHolder(mRowType);
            // false is passed here where the received location row passes true. The resulting
            // holder is the one buildChattingData casts back.
            container.setTag(viewHolder.initBaseHolder(container, false));
            view = container;
        }

        return view;
    }

    @Override
    protected void buildChattingData(MessagePageAble mMessagePageAble, BaseHolder viewHolder,
                                     RXMessage rxMessage, int position) {
        LocationViewHolder msgViewHolder = (LocationViewHolder) viewHolder;
        msgViewHolder.init(mMessagePageAble, rxMessage, position);
        // Called after init so the inherited getMsgStateResId works on a holder already bound to
        // this message, with the page's click listener attached.
        getMsgStateResId(mMessagePageAble, position, msgViewHolder, rxMessage, mMessagePageAble.getOnClickListener());
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.LOCATION_ROW_TRANSMIT.ordinal();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, RXMessage rxMessage) {
        // Forward (item id 2) is added for every sent location row, grouped by the row position
        // from the view tag.
        ViewHolderTag viewHolderTag = (ViewHolderTag) v.getTag();
        // forward
        menu.add(viewHolderTag.position, 2, menu.size(), R.string.app_forward);
        // Revoke (item id 5) needs status SUCCESS and an age below 2 * 60 * 1000 = 120000 ms; this
        // row does not check isFileTransfer. For example, a message created 119 s ago gives
        // 119000, so revoke is added; at 121 s it is not.
        if (rxMessage.getMsgStatus() == ECMessage.MessageStatus.SUCCESS && System.currentTimeMillis() - rxMessage.getCreatedTime() < 2 * 60 * 1000) {
            menu.add(viewHolderTag.position, 5, menu.size(),
                    R.string.app_revoke);
        }
        return false;
     }
}
