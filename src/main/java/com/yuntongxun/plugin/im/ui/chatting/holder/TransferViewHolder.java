package com.yuntongxun.plugin.im.ui.chatting.holder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yuntongxun.plugin.im.R;

/**
 * Holder of a money-transfer row: the bubble and the amount.
 */
public class TransferViewHolder extends BaseHolder {

    private View bubble;
    private TextView amountTv;

    public TransferViewHolder(int type) {
        super(type);
    }

    public TransferViewHolder initBaseHolder(View baseView, boolean isReceive) {
        super.initBaseHolder(baseView);
        chattingUser = (TextView) baseView.findViewById(R.id.chatting_user_tv);
        checkBox = (android.widget.CheckBox) baseView.findViewById(R.id.chatting_checkbox);
        chattingMaskView = baseView.findViewById(R.id.chatting_maskview);
        bubble = baseView.findViewById(R.id.chatting_click_area);
        amountTv = (TextView) baseView.findViewById(R.id.tv_money_amount);
        if (!isReceive) {
            uploadState = (android.widget.ImageView) baseView.findViewById(R.id.chatting_state_iv);
            progressBar = (ProgressBar) baseView.findViewById(R.id.uploading_pb);
        }
        return this;
    }

    public View getBubble() {
        return bubble;
    }

    public TextView getAmountTv() {
        return amountTv;
    }
}
