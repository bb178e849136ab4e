/*
 * Builds and fills the chat list row for a received file message with the incoming file layout and
 * a FileRowViewHolder. buildChatView rebuilds the view when it is missing, untagged, or holds
 * another row type, and stores the new holder as the tag. buildChattingData casts the tag back and
 * binds the message at its position. The row reports the FILE_ROW_RECEIVED ordinal, and its menu
 * offers forward only.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.FileRowViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

/**
 * 文件
 */
public class FileRxRow extends BaseChattingRow {


    public FileRxRow(int type) {
        super(type);
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        // The null-tag check comes before the cast, so an untagged recycled view is replaced
        // instead of calling getType on null.
        if (convertView == null || convertView.getTag() == null || ((BaseHolder) convertView.getTag()).getType() != mRowType) {
            convertView = new ChattingItemContainer(inflater, R.layout.ytx_chatting_item_file_from, false);
            FileRowViewHolder holder = new FileRowViewHolder(mRowType);
            convertView.setTag(holder.initBaseHolder(convertView, true));
        }
        return convertView;
    }

    @Override
    public void buildChattingData(MessagePageAble pageAble, BaseHolder holder1, RXMessage info, int position) {
        FileRowViewHolder holder = (FileRowViewHolder) holder1;
        holder.init(pageAble, info, position);
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.FILE_ROW_RECEIVED.ordinal();
    }


    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, RXMessage message) {
        ViewHolderTag tag = (ViewHolderTag) v.getTag();
        // Files get forward (id 2) alone, with no copy item, grouped by the tag's row position.
        menu.add(tag.position, 2, menu.size(), R.string.app_forward);
        return false;
    }
}
