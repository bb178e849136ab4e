package cn.com.galnevan.ydpt.home.action.secure;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.galnevan.ydpt.home.MPApplication;
import galnevan.ydpt.base.frame.base.BaseActivity;

/**
 * Changes the PIN of the security key (asked for when the key still has its initial PIN).
 * Answers RESULT_OK when the key took the new PIN.
 */
public class ModifyKeyPinAction extends BaseActivity implements View.OnClickListener {

    private EditText etOldPin;
    private EditText etNewPin;
    private EditText etConfirmPin;
    private TextView tvState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        etOldPin = addPinField(layout, "原PIN码");
        etNewPin = addPinField(layout, "新PIN码");
        etConfirmPin = addPinField(layout, "确认新PIN码");
        tvState = new TextView(this);
        layout.addView(tvState);
        Button ensure = new Button(this);
        ensure.setText("确定");
        ensure.setOnClickListener(this);
        layout.addView(ensure);
        setContentView(layout);
    }

    private EditText addPinField(LinearLayout layout, String hint) {
        EditText et = new EditText(this);
        et.setHint(hint);
        et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        layout.addView(et);
        return et;
    }

    @Override
    public void onClick(View v) {
        String oldPin = etOldPin.getText().toString();
        String newPin = etNewPin.getText().toString();
        if (TextUtils.isEmpty(oldPin) || TextUtils.isEmpty(newPin)) {
            tvState.setText("请输入PIN码");
            return;
        }
        if (!newPin.equals(etConfirmPin.getText().toString())) {
            tvState.setText("两次输入的新PIN码不一致");
            return;
        }
        if (newPin.equals(oldPin)) {
            tvState.setText("新PIN码不能与原PIN码相同");
            return;
        }
        int ret = MPApplication.getApplication().certSdk.secChangePIN(oldPin, newPin);
        if (ret == 0) {
            setResult(RESULT_OK);
            finish();
        } else {
            tvState.setText("修改PIN码失败");
        }
    }
}
