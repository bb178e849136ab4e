/*
 * Shows received shared-content messages as chat list rows. buildChatView reuses a matching
 * recycled view or inflates the received app-message layout with a ShareViewHolder as its tag.
 * buildChattingData binds the message through that holder. The long-press menu adds forward and
 * also queries FileTransferHelper with the message's user data.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.plugin.common.common.helper.FileTransferHelper;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.ShareViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

public class ShareRxRow extends BaseChattingRow {

    public ShareRxRow(int type) {
        super(type);
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, RXMessage rxMessage) {
        // The row position from the clicked view's tag becomes the group id. Forward is item id 2,
        // added after any existing entries.
        ViewHolderTag viewHolderTag = (ViewHolderTag) v.getTag();
        // forward
        menu.add(viewHolderTag.position, 2, menu.size(),
                R.string.app_forward);
        // FileTransferHelper is reached through its getInstance() accessor and given the message's
        // getUserData() value.
        FileTransferHelper mFileTransferHelper = FileTransferHelper.getInstance();
        mFileTransferHelper.isWorkOnlineFile(rxMessage.getUserData());
        return false;
    }

    @Override
    protected void buildChattingData(MessagePageAble mMessagePageAble, BaseHolder
            viewHolder, RXMessage RXMessage, int
                                             position) {
        ShareViewHolder mTempHolder = (ShareViewHolder) viewHolder;
        // The holder passes itself as the last argument to its own init, along with the page,
        // message and position.
        mTempHolder.init(mMessagePageAble, RXMessage, position, mTempHolder);
    }

    @Override
    public View buildChatView(LayoutInflater mInflater, View view) {
        // A fresh container is built when the view, its tag, or a holder of type mRowType is
        // absent; a matching recycled view is returned directly.
        if (view == null || view.getTag() == null || ((BaseHolder) view.getTag()).getType() != mRowType) {
            ChattingItemContainer container = new ChattingItemContainer(mInflater, R.layout.chatting_item_from_appmsg, false);
            ShareViewHolder mTempHolder = new ShareViewHolder(mRowType);
            // The tag set here is the ShareViewHolder that buildChattingData casts back.
            container.setTag(mTempHolder.initBaseHolder(container, true));
            view = container;
        }
        return view;
    }

    @Override
    public int getChatViewType() {
        // Reports the SHARE_ROW_RECEIVED ordinal so received share rows recycle only among
        // themselves.
        return ChattingRowType.SHARE_ROW_RECEIVED.ordinal();
    }
}
