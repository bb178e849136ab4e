/*
 * Hosts a TransferFragment built from the required "red_packet_info" extra and keeps the title bar
 * subtitle showing the owner name from RPPreferenceManager. It passes the "token_data" extra to
 * RedPacket.initRPToken and refreshes the subtitle when loading the settings succeeds. While the
 * public blockExit flag is true, both the title bar's back button and the system back key do
 * nothing.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.callback.RPTokenCallback;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.netstatus.NetUtils;
import com.ralnebex.redpacketui.ui.fragment.TransferFragment;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.widget.RPTitleBar;

/**
 * 转账
 */
public class RPTransferActivity extends RPBaseActivity {
    /**
     * Public and only read in this class. While it is true, neither back path finishes the
     * activity.
     */
    public boolean blockExit = false;

    @Override
    protected void readIntent(Bundle savedInstances) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_transfer;
    }

    @Override
    protected void initView(Bundle savedInstances) {
        RedPacketInfo redPacketInfo = getIntent().getParcelableExtra("red_packet_info");
        // A missing info extra fails fast with an exception, before any fragment or title bar work
        // is done.
        if (redPacketInfo == null) {
            throw new IllegalArgumentException("RedPacketInfo can not be null");
        }
        final TokenData tokenData = getIntent().getParcelableExtra("token_data");
        TransferFragment fragment = TransferFragment.newInstance(redPacketInfo);
        getSupportFragmentManager().beginTransaction().add(R.id.transfer_fragment_container, fragment).commit();
        final RPTitleBar titleBar = (RPTitleBar) findViewById(R.id.transfer_title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blockExit) {
                    return;
                }
                finish();
            }
        });
        // The subtitle is set now from whatever owner name is stored, and again in
        // onSettingSuccess. Since initRPToken reports back later, the second call picks up the
        // name stored at that point.
        updateSubTitle(titleBar);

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
     * Shows the subtitle only for a non-empty owner name. Visibility is set explicitly in both
     * branches because the method runs twice and must undo an earlier GONE.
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
    public void onBackPressed() {
        if (blockExit) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onNetStatus(NetUtils.NetType netStatus) {

    }
}
