/*
 * Renders a received red-packet message in the chat list from a JSON payload carried in the
 * message text. buildChatView either reuses a recycled row whose holder type matches this row
 * type, or inflates the received red-packet layout and stores a new RedPacketViewHolder as its
 * tag. buildChattingData casts that holder back, fills it from the greeting, sponsor-name and
 * special-type fields, and attaches the page's click and long-click listeners to the bubble.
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

public class HengFengRedPacketRxRow extends BaseChattingRow{


    public HengFengRedPacketRxRow(int rowType) {
        super(rowType);
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View view) {
        // A view is reused only when its tag's holder has this row's type. Otherwise a fresh
        // container with the received layout is built and its holder is stored as the tag, which
        // buildChattingData later casts to RedPacketViewHolder.
        if(view == null || ((BaseHolder)view.getTag()).getType() != mRowType) {
            view = new ChattingItemContainer(inflater, R.layout.chatting_item_redpacket_from, true);
            RedPacketViewHolder redPacketViewHolder = new RedPacketViewHolder(mRowType);
            view.setTag(redPacketViewHolder.initBaseHolder(view, true));
        }
        return view;
    }

    @Override
    public void buildChattingData(MessagePageAble ui, BaseHolder baseHolder, RXMessage info, int position) {
        // Only text messages are drawn; a null or non-text message returns with the holder
        // unchanged.
        if (null == info || info.getType() != ECMessage.Type.TXT) {
            return;
        }
        RedPacketViewHolder redPacketViewHolder = (RedPacketViewHolder) baseHolder;
        // A null result means the text is not a red-packet payload, so nothing in the holder is
        // filled in.
        JSONObject jSONObject = RedPacketUtil.getInstance().isRedPacketMessage(info);
        if (jSONObject == null) {
            return;
        }
        // optString yields an empty string for an absent key, so a missing greeting or sponsor
        // shows as blank text.
        String moneyGreeting = jSONObject.optString("money_greeting");
        String sponsorName = jSONObject.optString("money_sponsor_name");
        String exclusiveType = jSONObject.optString("money_type_special");
        redPacketViewHolder.getGreetingTv().setText(moneyGreeting);
        redPacketViewHolder.getSponsorNameTv().setText(sponsorName);
        // Only the exact value "member" shows the exclusive label; any other value, including
        // empty, hides it. Hiding it explicitly matters because a reused view may still show the
        // label from an earlier row.
        if (!TextUtils.isEmpty(exclusiveType) && TextUtils.equals(exclusiveType, "member")) {
            redPacketViewHolder.getPacketTypeTv().setVisibility(View.VISIBLE);
            redPacketViewHolder.getPacketTypeTv().setText(ui.getCurrentActivity().getResources().getString(R.string.exclusive_red_packet));
        } else {
            redPacketViewHolder.getPacketTypeTv().setVisibility(View.GONE);
        }
        // The bubble's tag carries the message, the fixed value 11 and the list position, and the
        // bubble gets the page's shared click and long-click listeners.
        ViewHolderTag viewHolderTag = ViewHolderTag.createTag(info, 11, position);
        redPacketViewHolder.getBubble().setTag(viewHolderTag);

        View.OnClickListener clickListener = ui.getOnClickListener();
        redPacketViewHolder.getBubble().setOnClickListener(clickListener);

        View.OnLongClickListener longClickListener = ui.getOnLongClickListener();
        redPacketViewHolder.getBubble().setOnLongClickListener(longClickListener);
    }

    @Override
    public int getChatViewType() {
        // Reports REDPACKET_ROW_RECEIVED through getId(), where RedPacketRxRow reports the same
        // constant through ordinal().
        return ChattingRowType.REDPACKET_ROW_RECEIVED.getId();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View view, RXMessage rxMessage) {
        // Adds no context-menu items.
        return false;
    }
}
