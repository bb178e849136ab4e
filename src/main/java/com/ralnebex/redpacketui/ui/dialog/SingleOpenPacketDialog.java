package com.ralnebex.redpacketui.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.ReceivePacketCallback;
import com.ralnebex.redpacketsdk.presenter.impl.ReceivePacketPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.PacketOpenCallback;
import com.ralnebex.redpacketui.ui.activity.RPDetailActivity;
import com.ralnebex.redpacketui.utils.RPViews;

/**
 * The open dialog of a received red packet: the sender and greeting with an "open" button. Opening
 * grabs a share and shows the details; an emptied packet says so and offers the details instead.
 */
public class SingleOpenPacketDialog extends DialogFragment implements ReceivePacketCallback {
    protected RedPacketInfo info;
    protected PacketOpenCallback callback;
    protected TextView messageView;
    protected View openButton;

    public static SingleOpenPacketDialog newInstance(RedPacketInfo info, PacketOpenCallback callback) {
        SingleOpenPacketDialog dialog = new SingleOpenPacketDialog();
        dialog.init(info, callback);
        return dialog;
    }

    protected void init(RedPacketInfo info, PacketOpenCallback callback) {
        Bundle args = new Bundle();
        args.putParcelable("red_packet_info", info);
        setArguments(args);
        this.info = info;
        this.callback = callback;
    }

    /** The line under the sender's name. */
    protected String greeting() {
        return info.redPacketGreeting == null || info.redPacketGreeting.isEmpty()
                ? getString(R.string.rp_default_greeting) : info.redPacketGreeting;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (info == null) info = getArguments().getParcelable("red_packet_info");
        LinearLayout column = RPViews.column(getActivity());
        column.setBackgroundColor(RPViews.RED);
        RPViews.text(column, info.fromNickName, 18, 0xFFFFE2B1);
        messageView = RPViews.text(column, greeting(), 16, 0xFFFFFFFF);
        openButton = RPViews.button(column, getString(R.string.rp_open), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                new ReceivePacketPresenter(getActivity(), SingleOpenPacketDialog.this).receiveMoney(info);
            }
        });
        View details = RPViews.text(column, getString(R.string.rp_see_details), 13, 0xFFFFE2B1);
        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetails();
            }
        });
        if (info.status != 0) emptied();
        return column;
    }

    private void emptied() {
        messageView.setText(R.string.rp_packet_out);
        openButton.setVisibility(View.GONE);
    }

    protected void showDetails() {
        Intent intent = new Intent(getActivity(), RPDetailActivity.class);
        intent.putExtra("ID", info.redPacketId);
        intent.putExtra("chat_type", info.chatType);
        intent.putExtra("message_direct", info.moneyMsgDirect);
        intent.putExtra("to_user_id", info.toNickName);
        intent.putExtra("user_to_avatar", info.toAvatarUrl);
        intent.putExtra("group_red_packet_type", info.groupMoneyType);
        startActivity(intent);
        dismissAllowingStateLoss();
    }

    @Override
    public void showReceivePacket(String sendId, String amount) {
        if (callback != null) callback.onSuccess(info.redPacketId);
        showDetails();
    }

    @Override
    public void showAveragePacketOut() {
        emptied();
    }

    @Override
    public void showRandomPacketOut() {
        emptied();
    }

    @Override
    public void onReceivePacketError(String code, String message) {
        openButton.setEnabled(true);
        messageView.setText(message);
        if (callback != null) callback.onError(code, message);
    }
}
