package com.ralnebex.redpacketui.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RPUserBean;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.callback.RPTokenCallback;
import com.ralnebex.redpacketsdk.callback.SendPacketCallback;
import com.ralnebex.redpacketsdk.presenter.impl.SendPacketPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.utils.RPPayFlow;
import com.ralnebex.redpacketui.utils.RPViews;
import com.ralnebex.redpacketui.widget.RPTitleBar;

/**
 * Sends a red packet into the chat (extras red_packet_info and token_data). One-to-one: an amount.
 * Group: a count and a total shared at random, or the same share for each ("avg"), or one member's
 * exclusive packet picked with RPGroupMemberActivity. Paid, it returns to the chat the packet's ID,
 * greeting, type and exclusive receiver; refused, it shows why.
 */
public class RPRedPacketActivity extends RPBaseActivity implements SendPacketCallback, RPPayFlow.Listener {
    private static final int REQUEST_MEMBER = 1;
    private static final String[] TYPES = {"rand", "avg", "member"};

    private RedPacketInfo info;
    private TokenData tokenData;
    private EditText countText, amountText, greetingText, passwordText;
    private TextView messageText, memberText;
    private Button typeButton;
    private int type;
    private SendPacketPresenter presenter;

    @Override
    protected void readIntent(Bundle bundle) {
        info = getIntent().getParcelableExtra("red_packet_info");
        tokenData = getIntent().getParcelableExtra("token_data");
        if (info == null) throw new IllegalArgumentException("RedPacketInfo can not be null");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_red_packet;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        RPTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.rp_send_title));
        titleBar.setSubTitleVisibility(View.GONE);
        titleBar.setRightImageLayoutVisibility(View.GONE);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout column = RPViews.column(this);
        ((LinearLayout) findViewById(R.id.target_layout)).addView(column);
        boolean group = info.chatType == 2;
        if (group) {
            RPViews.text(column, getString(R.string.rp_group_members, info.groupMemberCount), 13, RPViews.GREY);
            typeButton = RPViews.button(column, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setType((type + 1) % TYPES.length);
                }
            });
            memberText = RPViews.text(column, "", 15, RPViews.DARK);
            memberText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RPRedPacketActivity.this, RPGroupMemberActivity.class);
                    intent.putExtra("group_id", info.toGroupId);
                    startActivityForResult(intent, REQUEST_MEMBER);
                }
            });
            countText = RPViews.field(column, getString(R.string.rp_count_hint), InputType.TYPE_CLASS_NUMBER);
        }
        amountText = RPViews.amountField(column, getString(R.string.rp_amount_hint));
        greetingText = RPViews.field(column, getString(R.string.rp_default_greeting), InputType.TYPE_CLASS_TEXT);
        passwordText = RPViews.passwordField(column, getString(R.string.rp_pay_pwd_hint));
        messageText = RPViews.text(column, "", 13, RPViews.RED);
        RPViews.button(column, getString(R.string.rp_send), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        if (group) setType(0);
        presenter = new SendPacketPresenter(this, this);
    }

    private void setType(int type) {
        this.type = type;
        boolean member = "member".equals(TYPES[type]);
        typeButton.setText(new int[]{R.string.rp_type_rand, R.string.rp_type_avg, R.string.rp_type_member}[type]);
        memberText.setVisibility(member ? View.VISIBLE : View.GONE);
        countText.setVisibility(member ? View.GONE : View.VISIBLE);
        if (member && info.specialUserId == null) memberText.setText(R.string.rp_pick_member);
        amountText.setHint(type == 1 ? R.string.rp_each_amount_hint : R.string.rp_amount_hint);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_MEMBER || resultCode != Activity.RESULT_OK || data == null) return;
        RPUserBean user = data.getParcelableExtra("group_member");
        if (user == null || "-1".equals(user.userId)) {
            setType(0);
            return;
        }
        info.specialUserId = user.userId;
        info.specialNickname = user.userNickname;
        memberText.setText(getString(R.string.rp_exclusive_for, user.userNickname));
    }

    private void send() {
        messageText.setText("");
        String amount = amountText.getText().toString().trim();
        info.redPacketGreeting = greetingText.getText().toString().trim();
        if (info.redPacketGreeting.isEmpty()) info.redPacketGreeting = getString(R.string.rp_default_greeting);
        info.payPwd = passwordText.getText().toString();
        if (info.chatType == 2) {
            info.groupMoneyType = TYPES[type];
            if ("member".equals(info.groupMoneyType)) {
                if (info.specialUserId == null) {
                    messageText.setText(R.string.rp_pick_member);
                    return;
                }
                info.totalCount = 1;
            } else {
                info.specialUserId = null;
                info.specialNickname = null;
                String count = countText.getText().toString().trim();
                info.totalCount = count.isEmpty() ? 0 : Integer.parseInt(count);
                if ("avg".equals(info.groupMoneyType) && !amount.isEmpty()) {
                    amount = new java.math.BigDecimal(amount).multiply(java.math.BigDecimal.valueOf(info.totalCount)).toPlainString();
                }
            }
        }
        info.redPacketAmount = amount.isEmpty() ? "0" : amount;
        showLoading();
        new RPPayFlow(this, info, this).start();
    }

    @Override
    public void payFromChange() {
        presenter.sendRedPacket(info);
    }

    @Override
    public void refused(String message) {
        hideLoading();
        messageText.setText(message);
    }

    @Override
    public void sendPacketToChat(String redPacketId) {
        hideLoading();
        Intent data = new Intent();
        data.putExtra("ID", redPacketId);
        data.putExtra("money_greeting", info.redPacketGreeting);
        data.putExtra("red_packet_type", info.groupMoneyType);
        data.putExtra("money_receiver_id", info.specialUserId);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void sendPacketError(int errorType, String message) {
        refused(message);
    }

    @Override
    public void showDeviceSmsDialog(String billRef, String phoneNo) {
        refused(getString(R.string.rp_sms_sent, phoneNo));
    }

    @Override
    public void showPayPwdErrorDialog(String code, String message) {
        refused(message);
    }

    @Override
    protected View getTargetView() {
        return findViewById(R.id.target_layout);
    }

    @Override
    protected void afterInit() {
        RedPacket.getInstance().initRPToken(tokenData == null ? new TokenData() : tokenData, new RPTokenCallback() {
            @Override
            public void onTokenSuccess() {
            }

            @Override
            public void onSettingSuccess() {
            }

            @Override
            public void onError(String code, String message) {
                messageText.setText(message);
            }
        });
    }

    @Override
    protected boolean needsNetStatus() {
        return false;
    }
}
