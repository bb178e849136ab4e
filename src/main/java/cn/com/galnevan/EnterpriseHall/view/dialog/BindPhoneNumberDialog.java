package cn.com.galnevan.EnterpriseHall.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.constant.BindConstants;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.service.CodeResultCallback;
import cn.com.galnevan.EnterpriseHall.service.GetCodeCallback;
import cn.com.galnevan.EnterpriseHall.service.VerifyCodeCallback;
import cn.com.galnevan.EnterpriseHall.util.IntentHelper;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;

/**
 * The pad's form to bind a phone number (type BindFlag.TRUE) or to unlock the device (FALSE) with an
 * SMS code: the same steps as BindPhoneNumberFragment on a phone. It closes itself on success; the
 * login screen reads the binding from the settings when it is dismissed.
 */
public class BindPhoneNumberDialog extends Dialog implements View.OnClickListener {

    private final int type;
    private EditText phoneInput;
    private EditText codeInput;
    private Button getCodeButton;
    private ProgressBar loadingBar;
    private String phoneNumber;

    public BindPhoneNumberDialog(Context context, int themeResId, int type) {
        super(context, themeResId);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_phone_number);
        CommonTopBar topBar = (CommonTopBar) findViewById(R.id.commonTopBar);
        topBar.setTitle(type == BindConstants.BindFlag.TRUE.getValue() ? R.string.bind_phone_number : R.string.unlock_device);
        phoneInput = (EditText) findViewById(R.id.et_phone_number);
        phoneInput.setText(PreferenceUtils.getString(getContext(), "PhoneNumber"));
        codeInput = (EditText) findViewById(R.id.et_verification_code);
        getCodeButton = (Button) findViewById(R.id.btn_get_verification_code);
        loadingBar = (ProgressBar) findViewById(R.id.pb_request_loading);
        loadingBar.setVisibility(View.INVISIBLE);
        getCodeButton.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ApiClient.getInstance().sendVerificationCode(phoneNumber, new CodeResultCallback(handler, 2, -2));
                    break;
                case 2:
                    loadingBar.setVisibility(View.INVISIBLE);
                    getCodeButton.setVisibility(View.VISIBLE);
                    Toast.makeText(getContext(), R.string.is_send_verification_code, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    if (type == BindConstants.BindFlag.TRUE.getValue()) {
                        PreferenceUtils.putBoolean(getContext(), "IsBindPhoneNumber", true);
                        PreferenceUtils.putString(getContext(), "PhoneNumber", phoneNumber);
                    }
                    dismiss();
                    break;
                default:
                    loadingBar.setVisibility(View.INVISIBLE);
                    getCodeButton.setVisibility(View.VISIBLE);
                    String text = msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj) ? (String) msg.obj
                            : getContext().getString(msg.what == -3 ? R.string.bind_phone_number_failure
                            : R.string.get_verification_code_failure);
                    Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        phoneNumber = phoneInput.getText().toString().trim();
        if (!IntentHelper.isPhoneNumber(phoneNumber)) {
            Toast.makeText(getContext(), R.string.phone_number_unavailable_alert, Toast.LENGTH_SHORT).show();
            return;
        }
        if (v.getId() == R.id.btn_get_verification_code) {
            getCodeButton.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            ApiClient.getInstance().requestVerificationCode(phoneNumber, new GetCodeCallback(handler, 1, -1));
        } else {
            String code = codeInput.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(getContext(), R.string.input_verification_code_hint, Toast.LENGTH_SHORT).show();
                return;
            }
            ApiClient.getInstance().submitVerificationCode(phoneNumber, code, new VerifyCodeCallback(handler, 3, -3));
        }
    }
}
