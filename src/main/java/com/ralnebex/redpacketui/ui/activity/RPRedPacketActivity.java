package com.ralnebex.redpacketui.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.SendPacketCallback;
import com.ralnebex.redpacketsdk.presenter.impl.SendPacketPresenter;
import com.yuntongxun.plugin.im.R;

/**
 * The screen for sending a red packet into a chat: amount (and number of packets in a group) and a
 * greeting. The packet is made at the red-packet server; on success the screen answers the chat
 * with the packet's id and greeting, which the chat sends as the red-packet message.
 */
public class RPRedPacketActivity extends FragmentActivity implements SendPacketCallback {

    private RedPacketInfo mRedPacketInfo;
    private EditText mAmountEdit;
    private EditText mCountEdit;
    private EditText mGreetingEdit;
    private TextView mErrorView;
    private SendPacketPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRedPacketInfo = getIntent().getParcelableExtra("red_packet_info");
        if (mRedPacketInfo == null) {
            finish();
            return;
        }
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        mAmountEdit = addEdit(root, R.string.ytx_rp_amount_hint, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mAmountEdit.setId(R.id.ytx_rp_amount);
        if (mRedPacketInfo.chatType == 2) {
            mCountEdit = addEdit(root, R.string.ytx_rp_count_hint, InputType.TYPE_CLASS_NUMBER);
            mCountEdit.setId(R.id.ytx_rp_count);
        }
        mGreetingEdit = addEdit(root, R.string.ytx_rp_greeting_hint, InputType.TYPE_CLASS_TEXT);
        mGreetingEdit.setId(R.id.ytx_rp_greeting);
        mErrorView = new TextView(this);
        mErrorView.setTextColor(getResources().getColor(R.color.red));
        root.addView(mErrorView);
        Button send = new Button(this);
        send.setId(R.id.ytx_rp_send);
        send.setText(R.string.ytx_rp_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        root.addView(send);
        setContentView(root);
        mPresenter = new SendPacketPresenter(this, this);
    }

    private EditText addEdit(LinearLayout root, int hint, int inputType) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        edit.setInputType(inputType);
        root.addView(edit);
        return edit;
    }

    private void send() {
        String amount = mAmountEdit.getText().toString().trim();
        double value;
        try {
            value = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (value <= 0) {
            mErrorView.setText(R.string.ytx_rp_amount_hint);
            return;
        }
        mRedPacketInfo.redPacketAmount = amount;
        if (mCountEdit != null) {
            mRedPacketInfo.groupMoneyType = mCountEdit.getText().toString().trim();
        }
        String greeting = mGreetingEdit.getText().toString().trim();
        mRedPacketInfo.redPacketGreeting = TextUtils.isEmpty(greeting) ? getString(R.string.ytx_rp_default_greeting) : greeting;
        mRedPacketInfo.moneyMsgDirect = "SEND";
        mPresenter.sendRedPacket(mRedPacketInfo);
    }

    @Override
    public void sendPacketToChat(String redPacketId) {
        Intent data = new Intent();
        data.putExtra("money_greeting", mRedPacketInfo.redPacketGreeting);
        data.putExtra("ID", redPacketId);
        data.putExtra("money_receiver_id", mRedPacketInfo.toUserId);
        data.putExtra("red_packet_type", mRedPacketInfo.chatType == 2 ? "group" : "single");
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void sendPacketError(int errorType, String error) {
        mErrorView.setText(error);
    }

    @Override
    public void showDeviceSmsDialog(String billRef, String phoneNo) {
        Toast.makeText(this, phoneNo, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPayPwdErrorDialog(String errorCode, String error) {
        mErrorView.setText(error);
    }
}
