/*
 * Shows shared-content messages sent by the user as chat list rows. buildChatView reuses or
 * inflates the sent app-message layout tagged with a ShareViewHolder. buildChattingData binds the
 * message and then passes the row to the inherited getMsgStateResId. The long-press menu offers
 * forward, queries FileTransferHelper with the user data, and adds revoke only for a recent
 * successful message that is not a file transfer.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.plugin.common.common.helper.FileTransferHelper;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.ShareViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

public class ShareTxRow extends BaseChattingRow {

    public ShareTxRow(int type) {
        super(type);
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, RXMessage rxMessage) {
        // Forward (item id 2) is added for every sent share row, in the group given by the row
        // position from the view tag.
        ViewHolderTag viewHolderTag = (ViewHolderTag) v.getTag();
        // forward
        menu.add(viewHolderTag.position, 2, menu.size(),
                R.string.app_forward);
        // FileTransferHelper comes from getInstance() and is handed the message's getUserData()
        // value.
        FileTransferHelper mFileTransferHelper = FileTransferHelper.getInstance();
        mFileTransferHelper.isWorkOnlineFile(rxMessage.getUserData());
        // Revoke (item id 5) needs status SUCCESS, an age under 2 * 60 * 1000 = 120000 ms, and
        // isFileTransfer() false. For example, a successful message created 30 s ago gives 30000
        // and is shown revoke unless it is a file transfer, in which case only forward remains.
        if (rxMessage.getMsgStatus() == ECMessage.MessageStatus.SUCCESS && System.currentTimeMillis() - rxMessage.getCreatedTime() < 2 * 60 * 1000 && !rxMessage.isFileTransfer()) {
            menu.add(viewHolderTag.position, 5, menu.size(),
                    R.string.app_revoke);
        }
        return false;
    }

    @Override
    protected void buildChattingData(MessagePageAble mMessagePageAble, BaseHolder viewHolder,
                                     RXMessage RXMessage, int position) {
        ShareViewHolder mTempHolder = (ShareViewHolder) viewHolder;
        // The holder passes itself as the last argument to its own init.
        mTempHolder.init(mMessagePageAble, RXMessage, position, mTempHolder);
        // Runs after init so getMsgStateResId sees the bound holder, with the page's click
        // listener attached.
        getMsgStateResId(mMessagePageAble, position, mTempHolder, RXMessage, mMessagePageAble.getOnClickListener());
    }

    @Override
    public View buildChatView(LayoutInflater mInflater, View view) {
        // A recycled view is kept only when its holder type equals mRowType; otherwise the sent
        // app-message layout is inflated.
        if (view == null || ((BaseHolder) view.getTag()).getType() != mRowType) {
            ChattingItemContainer container = new ChattingItemContainer(mInflater, R.layout.chatting_item_to_appmsg, true);
            ShareViewHolder mTempHolder = new ShareViewHolder(mRowType);
            // false is passed where the received share row passes true. The holder returned
            // becomes the tag that buildChattingData casts.
            container.setTag(mTempHolder.initBaseHolder(container, false));
            view = container;
        }
        return view;
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.SHARE_ROW_TRANSMIT.ordinal();
    }
}
