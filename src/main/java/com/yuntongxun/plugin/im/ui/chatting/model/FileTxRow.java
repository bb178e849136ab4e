/*
 * Builds and fills the chat list row for a sent file message with the outgoing file layout and a
 * FileRowViewHolder. It reuses a recycled view only when its tag holds this row type. After
 * binding, it passes the holder, message, position and the page's click listener to the inherited
 * getMsgStateResId. The row reports the FILE_ROW_TRANSMIT ordinal, and its menu offers forward
 * plus, when allowed, revoke.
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
import com.yuntongxun.plugin.im.ui.chatting.holder.FileRowViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

/**
 * 文件
 */
public class FileTxRow extends BaseChattingRow {

    public FileTxRow(int type) {
        super(type);
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        // An untagged view or one tagged with another row type gets a new container, with true for
        // the container and false for initBaseHolder.
        if (convertView == null || convertView.getTag() == null || ((BaseHolder) convertView.getTag()).getType() != mRowType) {

            convertView = new ChattingItemContainer(inflater, R.layout.ytx_chatting_item_file_to, true);
            FileRowViewHolder holder = new FileRowViewHolder(mRowType);
            convertView.setTag(holder.initBaseHolder(convertView, false));
        }
        return convertView;
    }

    @Override
    public void buildChattingData(MessagePageAble pageAble, BaseHolder holder1, RXMessage info, int position) {
        FileRowViewHolder holder = (FileRowViewHolder) holder1;
        holder.init(pageAble, info, position);
        getMsgStateResId(pageAble, position, holder, info, pageAble.getOnClickListener());
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.FILE_ROW_TRANSMIT.ordinal();
    }


    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, RXMessage message) {
        ViewHolderTag tag = (ViewHolderTag) v.getTag();
        menu.add(tag.position, 2, menu.size(), R.string.app_forward);
        // Revoke (id 5) needs SUCCESS status, an age under 120000 ms, and isFileTransfer false.
        // For example, a message 60 s old not in transfer gets it; the same message at 121 s old
        // does not.
        if (message.getMsgStatus() == ECMessage.MessageStatus.SUCCESS && (System.currentTimeMillis() - message.getCreatedTime() < 2 * 60 * 1000) && !message.isFileTransfer()) {
            menu.add(tag.position, 5, menu.size(), R.string.app_revoke);
        }
        return false;
    }
}
