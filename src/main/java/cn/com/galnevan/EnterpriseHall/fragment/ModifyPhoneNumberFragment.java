/*
 * Lets the user change the bound phone number in two steps: request an SMS verification code for
 * the entered number, then submit the number and code for verification. Button clicks start
 * ApiClient requests whose callbacks are given mHandler with the message codes 1/-1 (get code) and
 * 2/-2 (verify), and a Timer posts code 0 every second to drive a 60-second resend countdown on
 * the get-code button. After a successful verification, a confirm dialog leads to the bind-phone
 * screen: a sibling fragment on pads, or a new activity on phones. onDestroy stops the timer and
 * cancels both requests.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.BindPhoneNumberAct;
import cn.com.galnevan.EnterpriseHall.constant.BindConstants;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.service.CodeResultCallback;
import cn.com.galnevan.EnterpriseHall.service.VerifyCodeCallback;
import cn.com.galnevan.EnterpriseHall.util.IntentHelper;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.util.ToastUtil;
import cn.com.galnevan.EnterpriseHall.view.dialog.ConfirmDialog;
import cn.com.galnevan.EnterpriseHall.view.widget.CleanableEditText;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;

import in.srain.cube.request.IRequest;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>修改手机号码 界面</p>
 */
public class ModifyPhoneNumberFragment extends BaseFragment implements View.OnClickListener, CommonTopBar.OnLeftClickListener {

    private CommonTopBar topBar;
    private CleanableEditText phoneEditText;
    private CleanableEditText codeEditText;
    private Button getCodeButton;
    private Button verifyButton;
    private ProgressBar requestProgressBar;
    /**
     * Null means no countdown is running; startCountdown and stopCountdown both test it, so at
     * most one Timer exists at a time.
     */
    private Timer countdownTimer;
    /**
     * Seconds left before a new code may be requested; decremented on each tick and reset to 60
     * when the countdown ends, when a code request fails, or when verification succeeds.
     */
    private int countdownSeconds = 60;

    private String phoneNumber;
    private String verificationCode;
    private IRequest<Object> getCodeRequest;
    private IRequest<Object> verifyCodeRequest;

    /**
     * 开始计时器
     */
    private void startCountdown() {
        // Without this guard, a second success message would start a second Timer and the label
        // would count down twice as fast.
        if (countdownTimer == null) {
            countdownTimer = new Timer();
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer thread must not touch views, so it only posts message 0 to
                    // mHandler. The first tick comes at delay 0, so the label drops from 60 to 59
                    // at once.
                    mHandler.sendEmptyMessage(0);
                }
            }, 0, 1000);
        }
    }

    /**
     * 停止计时器
     */
    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            // A cancelled java.util.Timer cannot be scheduled again, so the field is cleared and
            // startCountdown creates a new one.
            countdownTimer = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.modify_phone_number;
    }

    @Override
    public void initContentView(View contentView) {
        topBar = (CommonTopBar) contentView.findViewById(R.id.commonTopBar);
        topBar.setTitle(R.string.modify_phone_number);

        // Pads get no back arrow or left listener; onLeftClick also ignores pads.
        if (!getBaseActivity().application.isPad) {
            topBar.setLeftImage(R.mipmap.back);
            topBar.setOnLeftClickListener(this);
        }

        phoneEditText = (CleanableEditText) contentView.findViewById(R.id.et_phone_number);
        // Pre-fills the field with the number stored under the "PhoneNumber" preference.
        String currentPhoneNumber = PreferenceUtils.getString(getAttachedActivity(), "PhoneNumber");
        phoneEditText.setText(currentPhoneNumber);
        phoneEditText.setClearDrawableVisible(false);

        codeEditText = (CleanableEditText) contentView.findViewById(R.id.et_verification_code);
        codeEditText.setText("");
        codeEditText.setClearDrawableVisible(false);

        getCodeButton = (Button) contentView.findViewById(R.id.btn_get_verification_code);
        getCodeButton.setOnClickListener(this);
        getCodeButton.setText(R.string.get_verification_code);

        requestProgressBar = (ProgressBar) contentView.findViewById(R.id.pb_request_loading);
        // The progress bar takes the get-code button's place while the code request is running.
        requestProgressBar.setVisibility(View.INVISIBLE);

        verifyButton = (Button) contentView.findViewById(R.id.btn_verify);
        verifyButton.setOnClickListener(this);

        if(getBaseActivity().application.isPad){
            verifyButton.setBackgroundResource(R.drawable.logout_btn_selector);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopCountdown();

        // The timer is stopped first so no more ticks are posted. Either request is still null if
        // its button was never pressed.
        ApiClient.getInstance().cancelRequests(getCodeRequest, verifyCodeRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_get_verification_code:
                // Unlike the code field, the number is not checked for emptiness before it is
                // sent.
                phoneNumber = phoneEditText.getText().toString().trim();
                // Hiding the button prevents a second request; the handler's case 1 or -1 shows it
                // again.
                getCodeButton.setVisibility(View.INVISIBLE);
                requestProgressBar.setVisibility(View.VISIBLE);
                getCodeRequest = ApiClient.getInstance().getVerificationCode(phoneNumber, new CodeResultCallback(mHandler, 1, -1));
                break;
            case R.id.btn_verify:
                phoneNumber = phoneEditText.getText().toString().trim();
                verificationCode = codeEditText.getText().toString().trim();

                // An empty code is rejected here with a message dialog, and no request is sent.
                if (TextUtils.isEmpty(verificationCode)) {
                    getBaseActivity().dialogManager.showMessage(getAttachedActivity(), getString(R.string.input_verification_code_hint), null);
                    return;
                }

                getBaseActivity().dialogManager.showLoading(getAttachedActivity(), getString(R.string.verifying));
                verifyCodeRequest = ApiClient.getInstance().verifyPhoneNumber(phoneNumber, verificationCode, new VerifyCodeCallback(mHandler, 2, -2));
                break;

        }
    }

    @Override
    public void onLeftClick() {
        if(!getBaseActivity().application.isPad){
            getBaseActivity().handleBackPress();
        }
    }

    /**
     * Created on the fragment's thread, so every view change in the callbacks and timer ticks
     * happens here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Example: starting from 60, the first tick shows the retry label with 59. The
                    // 60th tick reaches 0 and takes the else branch.
                    countdownSeconds--;
                    if (countdownSeconds > 0) {
                        getCodeButton.setClickable(false);
                        getCodeButton.setText(getString(R.string.retry_get, countdownSeconds));
                    } else {
                        stopCountdown();
                        countdownSeconds = 60;
                        getCodeButton.setClickable(true);
                        getCodeButton.setText(R.string.get_verification_code);
                        // An expired countdown also clears the typed code, so the user has to
                        // enter a code again before verifying.
                        codeEditText.setText("");
                        codeEditText.setClearDrawableVisible(false);
                        verificationCode = "";
                    }
                    break;
                case 1:
                    ToastUtil.showToast(R.string.is_send_verification_code);
                    requestProgressBar.setVisibility(View.INVISIBLE);
                    getCodeButton.setVisibility(View.VISIBLE);
                    // Shows the full 60 before the first tick, which arrives immediately and
                    // changes the label to 59.
                    getCodeButton.setText(getString(R.string.retry_get, countdownSeconds));
                    getCodeButton.setClickable(false);
                    startCountdown();
                    break;
                case -1:
                    // Resets the count so that the next successful request starts from 60 again.
                    countdownSeconds = 60;
                    requestProgressBar.setVisibility(View.INVISIBLE);
                    getCodeButton.setVisibility(View.VISIBLE);
                    getCodeButton.setText(R.string.get_verification_code);
                    // The callback's error text in msg.obj is used when present; null or empty
                    // falls back to the generic failure string.
                    String errorGetCode = (String) msg.obj;
                    if (TextUtils.isEmpty(errorGetCode)) {
                        errorGetCode = getString(R.string.get_verification_code_failure);
                    }
                    getBaseActivity().dialogManager.showMessage(getAttachedActivity(), errorGetCode, null);
                    break;

                case 2:
                    // Success ends any running countdown, so the get-code button is usable again
                    // if the user returns.
                    stopCountdown();
                    countdownSeconds = 60;
                    getCodeButton.setClickable(true);
                    getCodeButton.setText(R.string.get_verification_code);
                    //dialog
                    getBaseActivity().dialogManager.showMessage(getAttachedActivity(), getString(R.string.verify_bind_phone_number_success), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {

                            // Both branches pass the same "type" and "isModify" values. On pads
                            // they go as Intent extras to the parent fragment's container; on
                            // phones they go as a Bundle to a new activity.
                            if(getBaseActivity().application.isPad){
                                Intent intent = new Intent();
                                intent.putExtra("type", BindConstants.BindFlag.TRUE.getValue());
                                intent.putExtra("isModify", true);
                                ((BaseFragment)getParentFragment()).switchFragment(R.id.fl_base_container, BindPhoneNumberFragment.class, intent);

                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", BindConstants.BindFlag.TRUE.getValue());
                                bundle.putBoolean("isModify", true);
                                IntentHelper.startActivity(getAttachedActivity(), BindPhoneNumberAct.class, bundle);

                                // Finishing this activity means that going back from the bind
                                // screen does not return to this form.
                                getAttachedActivity().finish();
                                getAttachedActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                            }
                        }
                        @Override
                        public void onCancel() {

                        }
                    });
                    break;
                case -2:
                    // Same fallback as the get-code failure, but with the verification failure
                    // string.
                    String error = (String) msg.obj;
                    if (TextUtils.isEmpty(error)) {
                        error = getString(R.string.verify_bind_phone_number_failure);
                    }
                    getBaseActivity().dialogManager.showMessage(getAttachedActivity(), error, null);

                    break;
            }
        }
    };

}
