package com.ralnebex.redpacketui.ui.fragment;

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

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.callback.CardInfoCallBack;
import com.ralnebex.redpacketsdk.callback.ChargeCardCallback;
import com.ralnebex.redpacketsdk.callback.RPTokenCallback;
import com.ralnebex.redpacketsdk.model.impl.PayInfoModelImpl;
import com.ralnebex.redpacketsdk.model.impl.RPRequest;
import com.ralnebex.redpacketsdk.presenter.impl.CardInfoPresenter;
import com.ralnebex.redpacketsdk.presenter.impl.ChargeCardPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.redpacketui.ui.activity.RPRecordActivity;
import com.ralnebex.redpacketui.ui.activity.RPWebViewActivity;
import com.ralnebex.redpacketui.utils.RPViews;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The change wallet: its balance, recharge from a bound card, withdraw to it, the cards, the bills,
 * the red-packet records and the help.
 */
public class ChangeFragment extends Fragment implements ChargeCardCallback, CardInfoCallBack {

    public interface ChangeFragmentListener {
        void onRefresh();
    }

    private TextView balanceText, messageText;
    private EditText amountText, passwordText;

    public static ChangeFragment newInstance(RedPacketInfo info, TokenData tokenData) {
        ChangeFragment fragment = new ChangeFragment();
        Bundle args = new Bundle();
        args.putParcelable("red_packet_info", info);
        args.putParcelable("token_data", tokenData);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getActivity() instanceof RPChangeActivity) {
            ((RPChangeActivity) getActivity()).setTitle(getString(R.string.title_small_change));
            ((RPChangeActivity) getActivity()).applyTheme(true);
        }
        LinearLayout column = RPViews.column(getActivity());
        RPViews.text(column, getString(R.string.title_small_change), 14, RPViews.GREY);
        balanceText = RPViews.text(column, "--", 36, RPViews.DARK);
        amountText = RPViews.amountField(column, getString(R.string.rp_amount_hint));
        passwordText = RPViews.passwordField(column, getString(R.string.rp_pay_pwd_hint));
        messageText = RPViews.text(column, "", 13, RPViews.RED);
        RPViews.button(column, getString(R.string.rp_recharge), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageText.setText("");
                new ChargeCardPresenter(getActivity(), ChangeFragment.this).getChargeCard(amount());
            }
        });
        RPViews.button(column, getString(R.string.rp_withdraw), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageText.setText("");
                new CardInfoPresenter(getActivity(), ChangeFragment.this).getUserCardInfo();
            }
        });
        RPViews.button(column, getString(R.string.rp_my_cards), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RPChangeActivity activity = (RPChangeActivity) getActivity();
                activity.setRightImageVisible(true);
                activity.applyTheme(false);
                activity.setTitle(getString(R.string.rp_my_cards));
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.change_fragment_container, new ChangeCardListFragment(), "tag_card_list")
                        .addToBackStack(null).commit();
            }
        });
        link(column, R.string.change_detail, 1006);
        View records = RPViews.text(column, getString(R.string.money_received_text), 14, RPViews.RED);
        records.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RPRecordActivity.class));
            }
        });
        link(column, R.string.title_common_problem, 1003);
        TokenData tokenData = getArguments().getParcelable("token_data");
        RedPacket.getInstance().initRPToken(tokenData == null ? new TokenData() : tokenData, new RPTokenCallback() {
            @Override
            public void onTokenSuccess() {
                loadBalance();
            }

            @Override
            public void onSettingSuccess() {
                if (getActivity() instanceof ChangeFragmentListener) ((ChangeFragmentListener) getActivity()).onRefresh();
            }

            @Override
            public void onError(String code, String message) {
                messageText.setText(message);
            }
        });
        return column;
    }

    private void link(LinearLayout column, int text, final int webviewFrom) {
        View view = RPViews.text(column, getString(text), 14, RPViews.RED);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RPWebViewActivity.class);
                intent.putExtra("webview_from", webviewFrom);
                startActivity(intent);
            }
        });
    }

    private String amount() {
        String text = amountText.getText().toString().trim();
        return text.isEmpty() ? "0" : text;
    }

    void loadBalance() {
        new PayInfoModelImpl(getActivity(), new RPValueCallback<PayInfo>() {
            @Override
            public void onSuccess(PayInfo info) {
                balanceText.setText(getString(R.string.rp_amount_yuan, String.format(java.util.Locale.ROOT, "%.2f", info.balance)));
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                messageText.setText(errorMsg);
            }
        }).requestPayInfo();
    }

    private void post(String path, JSONObject body) {
        RPRequest.post(path, body, new RPValueCallback<Object>() {
            @Override
            public void onSuccess(Object value) {
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                messageText.setText(errorMsg);
            }
        }, new RPRequest.DataListener() {
            @Override
            public void onData(JSONObject data) {
                messageText.setText(R.string.rp_done);
                loadBalance();
            }
        });
    }

    @Override
    public void showChargeDialog(RedPacketInfo info, PayInfo payInfo) {
        JSONObject body = new JSONObject();
        try {
            body.put("amount", info.redPacketAmount);
            body.put("bankCardId", payInfo.bankCardId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        post("api/wallet/recharge", body);
    }

    @Override
    public void showAddCardDialog(RedPacketInfo info, PayInfo payInfo) {
        messageText.setText(R.string.rp_bind_card_first);
        Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
        intent.putExtra("bind_from_tag", 2);
        intent.putExtra("extra_charge_amount", info.redPacketAmount);
        startActivity(intent);
    }

    @Override
    public void showErrorTipDialog(int type, PayInfo payInfo) {
        messageText.setText(R.string.rp_over_card_limit);
    }

    @Override
    public void onChargeCardError(String code, String message) {
        messageText.setText(message);
    }

    @Override
    public void toWithdrawMoney(WithdrawInfo info) {
        JSONObject body = new JSONObject();
        try {
            body.put("amount", amount());
            body.put("payPwd", passwordText.getText().toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        post("api/wallet/withdraw", body);
    }

    @Override
    public void toBindBankCard(int type) {
        messageText.setText(type == 1 ? R.string.rp_bind_card_first : R.string.rp_set_pwd_first);
        Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
        intent.putExtra("bind_from_tag", type == 1 ? 1 : 3);
        startActivity(intent);
    }

    @Override
    public void onInfoError(String code, String message) {
        messageText.setText(message);
    }
}
