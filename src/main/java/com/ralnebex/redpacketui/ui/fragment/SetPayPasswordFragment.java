package com.ralnebex.redpacketui.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.model.impl.RPRequest;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.utils.RPViews;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the six-digit pay password; changing one needs the old password too.
 */
public class SetPayPasswordFragment extends Fragment {
    private EditText oldText, newText;
    private TextView messageText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout column = RPViews.column(getActivity());
        oldText = RPViews.passwordField(column, getString(R.string.rp_old_pwd_hint));
        newText = RPViews.passwordField(column, getString(R.string.rp_pay_pwd_hint));
        messageText = RPViews.text(column, "", 13, RPViews.RED);
        RPViews.button(column, getString(R.string.title_set_pay_pwd), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return column;
    }

    private void save() {
        JSONObject body = new JSONObject();
        try {
            body.put("oldPwd", oldText.getText().toString());
            body.put("payPwd", newText.getText().toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        RPRequest.post("api/wallet/paypwd", body, new RPValueCallback<Object>() {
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
                Toast.makeText(getActivity(), R.string.rp_done, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        });
    }

    /** Leaves without setting a password. */
    public void back() {
        getActivity().finish();
    }
}
