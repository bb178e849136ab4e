/*
 * Shows the details of one transfer from the "red_packet_info" extra: a signed amount, an optional
 * transfer time and, for received transfers, an entry to RPChangeActivity. The same info and the
 * "token_data" extra are forwarded to that screen. The title bar subtitle follows the owner name
 * stored by RPPreferenceManager. It is set at once and again when RedPacket.initRPToken reports
 * that the settings loaded successfully.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.callback.RPTokenCallback;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.netstatus.NetUtils;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.widget.RPTitleBar;

/**
 * 转账详情
 */
public class RPTransferDetailActivity extends RPBaseActivity {
    @Override
    protected void readIntent(Bundle savedInstances) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_transfer_detail;
    }

    @Override
    protected void initView(Bundle savedInstances) {
        final RedPacketInfo redPacketInfo = getIntent().getParcelableExtra("red_packet_info");
        final TokenData tokenData = getIntent().getParcelableExtra("token_data");
        LinearLayout moneyLayout = (LinearLayout) findViewById(R.id.ll_transfer_detail_money);
        LinearLayout timeLayout = (LinearLayout) findViewById(R.id.ll_transfer_detail_time);
        TextView moneyAdd = (TextView) findViewById(R.id.tv_transfer_detail_add);
        TextView moneyNum = (TextView) findViewById(R.id.tv_transfer_detail_money);
        TextView moneyChange = (TextView) findViewById(R.id.tv_transfer_detail_change);
        TextView moneyTime = (TextView) findViewById(R.id.tv_transfer_detail_time);
        // The views are looked up first, but a missing info extra still throws before any of them
        // is filled.
        if (redPacketInfo == null) {
            throw new IllegalArgumentException("RedPacketInfo can not be null");
        }

        // moneyMsgDirect picks the layout. "SEND" hides the money row and prefixes "-". "RECEIVE"
        // shows the row with "+" and makes the change button open RPChangeActivity. Any other
        // non-empty value matches neither branch and leaves the row and sign as the layout defines
        // them. An empty or null value hides the row.
        if (!TextUtils.isEmpty(redPacketInfo.moneyMsgDirect)) {
            if (redPacketInfo.moneyMsgDirect.equals("SEND")) {
                moneyLayout.setVisibility(View.GONE);
                moneyAdd.setText("-");
            } else if (redPacketInfo.moneyMsgDirect.equals("RECEIVE")) {
                moneyLayout.setVisibility(View.VISIBLE);
                moneyAdd.setText("+");
                moneyChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(RPTransferDetailActivity.this, RPChangeActivity.class);
                        intent.putExtra("red_packet_info", redPacketInfo);
                        intent.putExtra("token_data", tokenData);
                        startActivity(intent);
                    }
                });
            }
        } else {
            moneyLayout.setVisibility(View.GONE);
        }
        // An empty amount leaves the amount view showing its layout text.
        if (!TextUtils.isEmpty(redPacketInfo.redPacketAmount)) {
            moneyNum.setText(redPacketInfo.redPacketAmount);
        }
        // The time row is hidden when the time is empty or the exact string "0". Any other value
        // is shown verbatim.
        if (TextUtils.isEmpty(redPacketInfo.transferTime) || redPacketInfo.transferTime.equals("0")) {
            timeLayout.setVisibility(View.GONE);
        } else {
            timeLayout.setVisibility(View.VISIBLE);
            moneyTime.setText(redPacketInfo.transferTime);
        }
        final RPTitleBar titleBar = (RPTitleBar) findViewById(R.id.title_bar_transfer_detail);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        updateSubTitle(titleBar);

        // Only settings success matters here, and it refreshes the subtitle. Token success and
        // errors leave the screen unchanged.
        RedPacket.getInstance().initRPToken(tokenData, new RPTokenCallback() {
            @Override
            public void onTokenSuccess() {

            }

            @Override
            public void onSettingSuccess() {
                updateSubTitle(titleBar);
            }

            @Override
            public void onError(String code, String message) {

            }
        });

    }

    /**
     * A non-empty owner name shows the formatted subtitle, otherwise the subtitle is hidden.
     * Visibility is set both ways because the method runs once at start and again after settings
     * load.
     */
    private void updateSubTitle(RPTitleBar titleBar) {
        if (titleBar == null) {
            return;
        }
        if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getOwnerName())) {
            titleBar.setSubTitleVisibility(View.GONE);
        } else {
            titleBar.setSubTitleVisibility(View.VISIBLE);
            titleBar.setSubTitle(String.format(getString(R.string.subtitle_content), RPPreferenceManager.getInstance().getOwnerName()));
        }
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected void afterInit() {

    }

    @Override
    protected boolean needsNetStatus() {
        return false;
    }

    @Override
    protected void onNetStatus(NetUtils.NetType netStatus) {

    }
}
