/*
 * Shows received image messages as chat list rows and builds their long-press menu. The list first
 * calls buildChatView to get a row view, reusing a recycled one when its holder type matches. It
 * then calls buildChattingData to bind the message into the ImageRowViewHolder stored as that
 * view's tag. getChatViewType reports the IMAGE_ROW_RECEIVED slot, so received image rows are
 * recycled only among themselves.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.plugin.common.common.utils.FileUtils;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.ImageRowViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

/**
 * 接收图片消息Row实现类
 */
public class ImageRxRow extends BaseChattingRow {

    public ImageRxRow(int type) {
        super(type);
    }

    @Override
    public View buildChatView(LayoutInflater mInflater, View view) {
        // A recycled view is reused only when it carries a holder of this same row type. A null
        // view, a view with no tag, or a holder from another row type each lead to a fresh
        // container built from the received-picture layout.
        if (view == null || view.getTag() == null || ((BaseHolder) view.getTag()).getType() != mRowType) {
            ChattingItemContainer container = new ChattingItemContainer(mInflater,
                    R.layout.ytx_chatting_item_from_picture, false);
            ImageRowViewHolder viewHolder = new ImageRowViewHolder(mRowType);
            // The tag set here is the holder that buildChattingData later casts to
            // ImageRowViewHolder, so both methods must agree on the holder class.
            container.setTag(viewHolder.initBaseHolder(container, true, false));
            view = container;
        }
        return view;
    }

    @Override
    public void buildChattingData(MessagePageAble mMessagePageAble, BaseHolder viewHolder,
                                  final RXMessage rxMessage, final int position) {
        // All binding of the message to the row is done by the holder's init, using the page, the
        // message and the list position.
        ImageRowViewHolder msgViewHolder = (ImageRowViewHolder) viewHolder;
        msgViewHolder.init(mMessagePageAble, rxMessage, position);
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.IMAGE_ROW_RECEIVED.ordinal();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, RXMessage rxMessage) {
        // The clicked view's tag carries the row position, which becomes the menu group id. Item
        // id 2 marks forward, and ordering by menu.size() places it after any entries already in
        // the menu.
        ViewHolderTag viewHolderTag = (ViewHolderTag) v.getTag();
        // forward
        menu.add(viewHolderTag.position, 2, menu.size(),
                R.string.app_forward);

        ECImageMessageBody imageBody = (ECImageMessageBody) rxMessage.getBody();
        if (imageBody != null) {
            String url = imageBody.getThumbnailFileUrl();
            FileUtils.getExtension(url).contains("gif");
        }
        return false;
    }
}
