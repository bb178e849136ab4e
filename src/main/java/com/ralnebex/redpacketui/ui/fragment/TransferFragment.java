package com.ralnebex.redpacketui.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.SendPacketCallback;
import com.ralnebex.redpacketsdk.presenter.impl.TransferPacketPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.activity.RPTransferActivity;
import com.ralnebex.redpacketui.utils.RPPayFlow;
import com.ralnebex.redpacketui.utils.RPViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The transfer form: amount and pay password. A paid transfer goes back to the chat with its
 * amount and time; a refusal stays on the form with its reason.
 */
public class TransferFragment extends Fragment implements SendPacketCallback, RPPayFlow.Listener {
    private RedPacketInfo info;
    private EditText amountText, passwordText;
    private TextView messageText;
    private TransferPacketPresenter presenter;

    public static TransferFragment newInstance(RedPacketInfo info) {
        TransferFragment fragment = new TransferFragment();
        Bundle args = new Bundle();
        args.putParcelable("red_packet_info", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        info = getArguments().getParcelable("red_packet_info");
        presenter = new TransferPacketPresenter(getActivity(), this);
        LinearLayout column = RPViews.column(getActivity());
        RPViews.text(column, getString(R.string.rp_transfer_to, info.toNickName), 16, RPViews.DARK);
        amountText = RPViews.amountField(column, getString(R.string.rp_amount_hint));
        passwordText = RPViews.passwordField(column, getString(R.string.rp_pay_pwd_hint));
        messageText = RPViews.text(column, "", 13, RPViews.RED);
        RPViews.button(column, getString(R.string.rp_transfer), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transfer();
            }
        });
        return column;
    }

    private void block(boolean block) {
        if (getActivity() instanceof RPTransferActivity) ((RPTransferActivity) getActivity()).blockExit = block;
    }

    private void transfer() {
        info.redPacketAmount = amountText.getText().toString().trim();
        info.payPwd = passwordText.getText().toString();
        messageText.setText("");
        block(true);
        new RPPayFlow(getActivity(), info, this).start();
    }

    @Override
    public void payFromChange() {
        presenter.sendTransferPacket(info);
    }

    @Override
    public void refused(String message) {
        block(false);
        messageText.setText(message);
    }

    @Override
    public void sendPacketToChat(String redPacketId) {
        block(false);
        Intent data = new Intent();
        data.putExtra("ID", redPacketId);
        data.putExtra("money_transfer_amount", info.redPacketAmount);
        data.putExtra("money_transfer_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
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
}
