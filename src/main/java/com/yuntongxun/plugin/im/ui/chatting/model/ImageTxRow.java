/*
 * Shows image messages sent by the user as chat list rows and builds their long-press menu.
 * buildChatView reuses or inflates a sent-picture container whose tag is an ImageRowViewHolder.
 * buildChattingData binds the message into that holder and then passes the row to the inherited
 * getMsgStateResId. The menu always offers forward, and offers revoke only inside a short window
 * after a successful send.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.plugin.common.common.utils.FileUtils;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.ImageRowViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

/**
 * 发送图片消息Row实现类
 */
public class ImageTxRow extends BaseChattingRow {

    public ImageTxRow(int type) {
        super(type);
    }

    @Override
    public View buildChatView(LayoutInflater mInflater, View view) {
        // A recycled view whose holder type equals mRowType is returned unchanged; any other view
        // gets a new container built from the sent-picture layout.
        if (view == null || ((BaseHolder) view.getTag()).getType() != mRowType) {
            ChattingItemContainer container = new ChattingItemContainer(mInflater,
                    R.layout.ytx_chatting_item_to_picture, true);
            ImageRowViewHolder viewHolder = new ImageRowViewHolder(mRowType);
            // The sent row passes false here where the received image row passes true. The
            // returned holder becomes the tag that buildChattingData casts back.
            container.setTag(viewHolder.initBaseHolder(container, false, false));
            view = container;
        }

        return view;
    }

    @Override
    public void buildChattingData(MessagePageAble mMessagePageAble, BaseHolder viewHolder,
                                  final RXMessage rxMessage, final int position) {
        ImageRowViewHolder msgViewHolder = (ImageRowViewHolder) viewHolder;
        msgViewHolder.init(mMessagePageAble, rxMessage, position);
        // This runs after init, so getMsgStateResId gets the holder already bound to this message,
        // along with the page's click listener.
        getMsgStateResId(mMessagePageAble, position,
                msgViewHolder, rxMessage, mMessagePageAble.getOnClickListener());
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.IMAGE_ROW_TRANSMIT.ordinal();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, RXMessage rxMessage) {
        // Forward is added unconditionally, using the row position from the view tag as group id
        // and item id 2.
        ViewHolderTag viewHolderTag = (ViewHolderTag) v.getTag();
        // forward
        menu.add(viewHolderTag.position, 2, menu.size(),
                R.string.app_forward);

        ECImageMessageBody imageBody = (ECImageMessageBody) rxMessage.getBody();
        if (imageBody != null) {
            String url = imageBody.getThumbnailFileUrl();
            "gif".equals(FileUtils.getExtension(url));
        }
        // Revoke (item id 5) is added only when the status is SUCCESS, the message is not a file
        // transfer, and fewer than 2 * 60 * 1000 = 120000 ms have passed since getCreatedTime by
        // the device clock. For example, sent 90 s ago gives 90000 < 120000, so revoke is shown;
        // sent 150 s ago gives 150000, so it is not.
        if (rxMessage.getMsgStatus() == ECMessage.MessageStatus.SUCCESS && System.currentTimeMillis() - rxMessage.getCreatedTime() < 2 * 60 * 1000 && !rxMessage.isFileTransfer()) {
            menu.add(viewHolderTag.position, 5, menu.size(),
                    R.string.app_revoke);
        }
        return false;
    }
}
