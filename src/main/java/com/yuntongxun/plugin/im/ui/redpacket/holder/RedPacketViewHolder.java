package com.yuntongxun.plugin.im.ui.redpacket.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.common.RedPacketUtil;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.model.ViewHolderTag;

import org.json.JSONObject;

/**
 * Holder of a red-packet row: the bubble with the greeting, the sender's name and the
 * "exclusive" label.
 */
public class RedPacketViewHolder extends BaseHolder {

    private View bubble;
    private TextView greetingTv;
    private TextView sponsorNameTv;
    private TextView packetTypeTv;

    public RedPacketViewHolder(int type) {
        super(type);
    }

    public BaseHolder initBaseHolder(View baseView, boolean isReceive) {
        super.initBaseHolder(baseView);
        chattingUser = (TextView) baseView.findViewById(R.id.chatting_user_tv);
        checkBox = (CheckBox) baseView.findViewById(R.id.chatting_checkbox);
        chattingMaskView = baseView.findViewById(R.id.chatting_maskview);
        bubble = baseView.findViewById(R.id.chatting_click_area);
        greetingTv = (TextView) baseView.findViewById(R.id.tv_money_greeting);
        sponsorNameTv = (TextView) baseView.findViewById(R.id.tv_sponsor_name);
        packetTypeTv = (TextView) baseView.findViewById(R.id.tv_packet_type);
        if (!isReceive) {
            uploadState = (ImageView) baseView.findViewById(R.id.chatting_state_iv);
            progressBar = (ProgressBar) baseView.findViewById(R.id.uploading_pb);
        }
        return this;
    }

    /** Fills a received red packet; a text that is not a red packet leaves the row as it is. */
    public void init(MessagePageAble ui, int position, RXMessage info) {
        JSONObject json = RedPacketUtil.getInstance().isRedPacketMessage(info);
        if (json == null) {
            return;
        }
        greetingTv.setText(json.optString("money_greeting"));
        sponsorNameTv.setText(json.optString("money_sponsor_name"));
        if (TextUtils.equals(json.optString("money_type_special"), "member")) {
            packetTypeTv.setVisibility(View.VISIBLE);
            packetTypeTv.setText(ui.getCurrentActivity().getString(R.string.exclusive_red_packet));
        } else {
            packetTypeTv.setVisibility(View.GONE);
        }
        bubble.setTag(ViewHolderTag.createTag(info, 11, position));
        bubble.setOnClickListener(ui.getOnClickListener());
        bubble.setOnLongClickListener(ui.getOnLongClickListener());
    }

    public View getBubble() {
        return bubble;
    }

    public TextView getGreetingTv() {
        return greetingTv;
    }

    public TextView getSponsorNameTv() {
        return sponsorNameTv;
    }

    public TextView getPacketTypeTv() {
        return packetTypeTv;
    }
}
