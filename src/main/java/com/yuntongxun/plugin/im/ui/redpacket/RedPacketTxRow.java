/*
 * Renders a sent red-packet message from the JSON payload in its text. buildChatView reuses a
 * recycled row whose holder type matches this row type, or inflates the outgoing red-packet layout
 * with a new RedPacketViewHolder as its tag, passing false to initBaseHolder. buildChattingData
 * parses the payload through RedPacketUtil and writes the greeting, the sponsor name and the
 * exclusive label. It then attaches a tag describing the message, along with the page's click and
 * long-click listeners, to the bubble.
 */
package com.yuntongxun.plugin.im.ui.redpacket;

import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.common.RedPacketUtil;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.model.BaseChattingRow;
import com.yuntongxun.plugin.im.ui.chatting.model.ChattingRowType;
import com.yuntongxun.plugin.im.ui.chatting.model.ViewHolderTag;
import com.yuntongxun.plugin.im.ui.chatting.view.ChattingItemContainer;
import com.yuntongxun.plugin.im.ui.redpacket.holder.RedPacketViewHolder;

import org.json.JSONObject;

public class RedPacketTxRow extends BaseChattingRow{


    public RedPacketTxRow(int rowType) {
        super(rowType);
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View view) {
        if(view == null || ((BaseHolder)view.getTag()).getType() != mRowType) {
            view = new ChattingItemContainer(inflater, R.layout.chatting_item_redpacket_to, true);
            RedPacketViewHolder redPacketViewHolder = new RedPacketViewHolder(mRowType);
            view.setTag(redPacketViewHolder.initBaseHolder(view, false));
        }
        return view;
    }

    @Override
    public void buildChattingData(MessagePageAble ui, BaseHolder baseHolder, RXMessage info, int position) {
        RedPacketViewHolder redPacketViewHolder = (RedPacketViewHolder) baseHolder;
        // Null and non-text messages, and texts for which RedPacketUtil returns no JSON object,
        // leave the holder untouched.
        if(null == info || info.getType() != ECMessage.Type.TXT) {
            return;
        }
        JSONObject jSONObject = RedPacketUtil.getInstance().isRedPacketMessage(info);
        if (jSONObject == null) {
            return;
        }
        // Missing keys come back from optString as empty strings, so they clear the text instead
        // of leaving an earlier row's value.
        redPacketViewHolder.getGreetingTv().setText(jSONObject.optString("money_greeting"));
        redPacketViewHolder.getSponsorNameTv().setText(jSONObject.optString("money_sponsor_name"));
        String exclusiveType = jSONObject.optString("money_type_special");
        // For example, "member" shows the exclusive label from the string resource, while an empty
        // or any other value hides it. The explicit GONE is needed because recycled views keep
        // their visibility.
        if (!TextUtils.isEmpty(exclusiveType) && TextUtils.equals(exclusiveType, "member")) {
            redPacketViewHolder.getPacketTypeTv().setVisibility(View.VISIBLE);
            redPacketViewHolder.getPacketTypeTv().setText(ui.getCurrentActivity().getString(R.string.exclusive_red_packet));
        } else {
            redPacketViewHolder.getPacketTypeTv().setVisibility(View.GONE);
        }
        // The tag holds the message, the fixed value 11 and the list position, and it is set on
        // the bubble next to the page's shared listeners.
        ViewHolderTag viewHolderTag = ViewHolderTag.createTag(info, 11, position);
        View.OnClickListener mOnClickListener = ui.getOnClickListener();
        redPacketViewHolder.getBubble().setTag(viewHolderTag);
        redPacketViewHolder.getBubble().setOnClickListener(mOnClickListener);

        View.OnLongClickListener mOnLongClickListener = ui.getOnLongClickListener();
        redPacketViewHolder.getBubble().setOnLongClickListener(mOnLongClickListener);
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.REDPACKE_ROW_TO.ordinal();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View view, RXMessage rxMessage) {
        // Adds no context-menu items.
        return false;
    }
}
