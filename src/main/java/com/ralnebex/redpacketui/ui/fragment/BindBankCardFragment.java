package com.ralnebex.redpacketui.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.callback.BindCardCallback;
import com.ralnebex.redpacketsdk.presenter.impl.BindCardPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.utils.RPViews;

/**
 * Binds a bank card: bank, card number, holder and phone. Opened to set the pay password (from 3),
 * it shows that form instead.
 */
public class BindBankCardFragment extends Fragment implements BindCardCallback {
    private EditText bankText, cardText, nameText, phoneText;
    private TextView messageText;

    public static BindBankCardFragment newInstance(int bindFrom, String chargeAmount) {
        BindBankCardFragment fragment = new BindBankCardFragment();
        Bundle args = new Bundle();
        args.putInt("bind_from_tag", bindFrom);
        args.putString("extra_charge_amount", chargeAmount);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout column = RPViews.column(getActivity());
        bankText = RPViews.field(column, getString(R.string.rp_bank_hint), InputType.TYPE_CLASS_TEXT);
        cardText = RPViews.field(column, getString(R.string.rp_card_hint), InputType.TYPE_CLASS_NUMBER);
        nameText = RPViews.field(column, getString(R.string.rp_holder_hint), InputType.TYPE_CLASS_TEXT);
        phoneText = RPViews.field(column, getString(R.string.rp_phone_hint), InputType.TYPE_CLASS_PHONE);
        messageText = RPViews.text(column, "", 13, RPViews.RED);
        RPViews.button(column, getString(R.string.title_add_bankcard), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BankInfo info = new BankInfo();
                info.bankName = bankText.getText().toString().trim();
                info.cardNo = cardText.getText().toString().trim();
                info.accountName = nameText.getText().toString().trim();
                info.phoneNo = phoneText.getText().toString().trim();
                new BindCardPresenter(getActivity(), 1001, BindBankCardFragment.this).bindBankCard(info);
            }
        });
        return column;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments().getInt("bind_from_tag") == 3) showSetPassword();
    }

    private void showSetPassword() {
        ((RPBankCardActivity) getActivity()).setMode(2);
        getFragmentManager().beginTransaction().replace(R.id.bc_fragment_container, new SetPayPasswordFragment(), "set_pay_password")
                .commitAllowingStateLoss();
    }

    @Override
    public void toPhoneCaptcha(String messageId) {
        Toast.makeText(getActivity(), R.string.rp_card_bound, Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    @Override
    public void startCountdown(String messageId) {
        toPhoneCaptcha(messageId);
    }

    @Override
    public void onError(String code, String message) {
        messageText.setText(message);
    }
}
