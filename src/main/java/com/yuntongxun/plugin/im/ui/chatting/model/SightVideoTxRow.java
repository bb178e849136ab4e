/*
 * Renders an outgoing short-video message as a chat list row. buildChatView inflates the outgoing
 * video layout inside a container and attaches a SightViewHolder. buildChattingData fills that
 * holder from the message, then hands the holder, the message and the page's click listener to the
 * inherited getMsgStateResId. The long-press menu always offers forward, and adds revoke for
 * recent, successfully sent messages that are not file transfers.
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
import com.yuntongxun.plugin.im.ui.chatting.holder.SightViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;

public class SightVideoTxRow extends BaseChattingRow {

    private String msgId;
    public SightVideoTxRow(int type) {
        super(type);
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        // Reuses the recycled view only when its holder was built for this row type; otherwise a
        // new container is inflated and tagged.
        if (convertView == null || ((BaseHolder) convertView.getTag()).getType() != mRowType) {
            ChattingItemContainer chattingItemContainer= new ChattingItemContainer(inflater, R.layout.chatting_item_to_video, true);
            SightViewHolder holder = new SightViewHolder(mRowType).initBaseHolder(chattingItemContainer, false);
            chattingItemContainer.setTag(holder);
            convertView= chattingItemContainer;
        }
        return convertView;
    }

    @Override
    protected void buildChattingData(MessagePageAble ui, BaseHolder tag, RXMessage msgInfo, int position) {
        SightViewHolder sightHolder = (SightViewHolder) tag;
        sightHolder.init(ui, msgInfo, position, sightHolder);
        // Runs after init, with the same holder, position and message, and passes the page's click
        // listener along.
        this.getMsgStateResId(ui, position, sightHolder, msgInfo, ui.getOnClickListener());
        
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.SIGHT_ROW_TRANSMIT.ordinal();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View view, RXMessage msg) {
        ViewHolderTag tag = (ViewHolderTag) view.getTag();
        menu.add(tag.position, 2, menu.size(), R.string.app_forward);
        // revoke is offered only within two minutes of a successful send
        if(msg.getMsgStatus() == ECMessage.MessageStatus.SUCCESS&&(System.currentTimeMillis() - msg.getCreatedTime())< 2*60*1000&&!msg.isFileTransfer()) {
            // For example, a SUCCESS message created 90 seconds ago gives 90,000 ms, under the
            // 120,000 ms limit, so revoke (id 5) is added after forward. At three minutes, or for
            // a file transfer, only forward remains.
            menu.add(tag.position, 5, menu.size(), R.string.app_revoke);
        }
        return false;
        
    }

}
