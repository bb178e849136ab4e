package com.yuntongxun.plugin.im.ui.redpacket.holder;

import android.view.View;
import android.widget.TextView;

import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;

/**
 * Holder of a red-packet acknowledgement ("X took your red packet"): one centred line.
 */
public class RedPacketAckViewHolder extends BaseHolder {

    private TextView ackTv;

    public RedPacketAckViewHolder(int type) {
        super(type);
    }

    public BaseHolder initBaseHolder(View baseView, boolean isReceive) {
        super.initBaseHolder(baseView);
        chattingUser = (TextView) baseView.findViewById(R.id.chatting_user_tv);
        ackTv = (TextView) baseView.findViewById(R.id.tv_money_msg);
        return this;
    }

    public void init(MessagePageAble ui, RXMessage info) {
        if (info != null && info.getBody() instanceof ECTextMessageBody) {
            ackTv.setText(((ECTextMessageBody) info.getBody()).getMessage());
        }
    }

    public TextView getAckTv() {
        return ackTv;
    }
}
