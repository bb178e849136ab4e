/*
 * Shows the details of one red packet. readIntent fills a RedPacketInfo from the intent extras.
 * initView sets up the title bar, asks a PacketDetailPresenter for the details with arguments 0
 * and 12, and shows loading. The presenter answers through the PacketDetailCallback methods. Each
 * one hides loading, then either toasts the error or adds a group or single detail fragment to the
 * container.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.PacketDetailCallback;
import com.ralnebex.redpacketsdk.presenter.impl.PacketDetailPresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.netstatus.NetStatusHelper;
import com.ralnebex.redpacketui.ui.fragment.GroupPacketDetailFragment;
import com.ralnebex.redpacketui.ui.fragment.SinglePacketDetailFragment;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.widget.RPTitleBar;

import java.util.HashMap;

public class RPDetailActivity extends RPBaseActivity implements PacketDetailCallback {

    /**
     * Created with the field, so readIntent can fill it before initView hands this same object to
     * the presenter.
     */
    private RedPacketInfo redPacketInfo = new RedPacketInfo();

    @Override
    protected void readIntent(Bundle bundle) {
        Intent intent = getIntent();
        // Defaults to 0 when absent. Only 2 is treated as a group chat.
        int chatType = intent.getIntExtra("chat_type", 0);
        String redPacketId = intent.getStringExtra("ID");
        String moneyMsgDirect = intent.getStringExtra("message_direct");

        redPacketInfo.chatType = chatType;
        redPacketInfo.redPacketId = redPacketId;
        redPacketInfo.moneyMsgDirect = moneyMsgDirect;

        // 群聊红包
        if (chatType == 2) {
            String toNickName = intent.getStringExtra("to_user_id");
            String toAvatarUrl = intent.getStringExtra("user_to_avatar");
            String groupMoneyType = intent.getStringExtra("group_red_packet_type");

            redPacketInfo.toNickName = toNickName;
            redPacketInfo.toAvatarUrl = toAvatarUrl;
            redPacketInfo.groupMoneyType = groupMoneyType;
        }
    }

    @Override
    protected boolean needsNetStatus() {
        return false;
    }

    @Override
    protected void onNetStatus(NetStatusHelper.NetStatusCallback netStatus) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_red_packet_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        RPTitleBar titleBar = (RPTitleBar) findViewById(R.id.title_bar);

        if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getOwnerName())) {
            titleBar.setSubTitleVisibility(View.GONE);
        } else {
            String subTitleContent = String.format(getString(R.string.subtitle_content),
                    RPPreferenceManager.getInstance().getOwnerName());
            titleBar.setSubTitle(subTitleContent);
        }
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The presenter is kept only as a local. Its results come back to this activity through
        // the callback methods.
        PacketDetailPresenter presenter = new PacketDetailPresenter(context, this);
        presenter.getMoneyDetail(redPacketInfo, 0, 12);
        // Loading stays on until one of the three callbacks hides it.
        showLoading();
    }

    @Override
    protected View getTargetView() {
        return findViewById(R.id.detail_fragment_container);
    }

    @Override
    protected void afterInit() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only delegates. The setup itself runs through the hook methods overridden here.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void showDetailError(String errorCode, String errorMessage) {
        // On failure the container stays empty, and the user sees only the toast.
        hideLoading();
        showToast(errorMessage);
    }

    @Override
    public void showGroupPacketDetail(HashMap<String, Object> groupData, String total_amount, String total_size, String remaining_size) {
        hideLoading();
        // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws if the
        // result arrives after the activity saved its state.
        getSupportFragmentManager().beginTransaction().add(R.id.detail_fragment_container,
                GroupPacketDetailFragment.newInstance(groupData, total_amount, total_size, remaining_size))
                .commitAllowingStateLoss();
    }

    @Override
    public void showSinglePacketDetail(RedPacketInfo redPacketInfo) {
        hideLoading();
        getSupportFragmentManager().beginTransaction().add(R.id.detail_fragment_container,
                SinglePacketDetailFragment.newInstance(redPacketInfo))
                .commitAllowingStateLoss();
    }
}
