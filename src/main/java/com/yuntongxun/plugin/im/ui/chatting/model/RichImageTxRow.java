/*
 * Shows mixed image-and-text messages sent by the user as chat list rows. buildChatView reuses or
 * inflates the sent rich-picture layout tagged with a RichImageHolder. buildChattingData binds the
 * message and then passes the row to the inherited getMsgStateResId. The menu offers forward
 * always and revoke within two minutes of a successful send.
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
import com.yuntongxun.plugin.im.ui.chatting.holder.RichImageHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

/**
 * 发送图文混排消息
 */

public class RichImageTxRow extends BaseChattingRow {

    public RichImageTxRow(int type) {
        super(type);
    }


    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, RXMessage rxMessage) {
        // Forward (item id 2) is added for every sent rich row, grouped by the row position from
        // the view tag.
        ViewHolderTag viewHolderTag = (ViewHolderTag) v.getTag();
        // forward
        menu.add(viewHolderTag.position, 2, menu.size(),
                R.string.app_forward);

        // Revoke (item id 5) requires status SUCCESS and an age below 2 * 60 * 1000 = 120000 ms
        // from getCreatedTime by the device clock; no file-transfer check applies here. A message
        // created 100 s ago gives 100000 and gets revoke.
        if (rxMessage.getMsgStatus() == ECMessage.MessageStatus.SUCCESS && System.currentTimeMillis() - rxMessage.getCreatedTime() < 2 * 60 * 1000) {
            menu.add(viewHolderTag.position, 5, menu.size(),
                    R.string.app_revoke);
        }

        return false;
    }

    @Override
    protected void buildChattingData(MessagePageAble mMessagePageAble, BaseHolder viewHolder, RXMessage RXMessage, int position) {
        RichImageHolder richImageHolder = (RichImageHolder) viewHolder;
        richImageHolder.init(mMessagePageAble, RXMessage, position);
        // Placed after init so getMsgStateResId works on the holder already bound to this message,
        // together with the page's click listener.
        getMsgStateResId(mMessagePageAble, position, richImageHolder, RXMessage, mMessagePageAble.getOnClickListener());
    }

    @Override
    public View buildChatView(LayoutInflater mInflater, View view) {
        // A recycled view is reused only when its holder type equals mRowType; any other view gets
        // the sent rich-picture layout.
        if (view == null || ((BaseHolder) view.getTag()).getType() != mRowType) {
            ChattingItemContainer container = new ChattingItemContainer(mInflater,
                    R.layout.ytx_chatting_item_to_rich_picture, true);
            RichImageHolder viewHolder = new RichImageHolder(mRowType);
            // false is passed where the received rich row passes true. The resulting holder
            // becomes the tag that buildChattingData casts.
            container.setTag(viewHolder.initBaseHolder(container, false));
            view = container;
        }
        return view;
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.Rich_IMAGE_ROW_TRANSMIT.ordinal();
    }
}
