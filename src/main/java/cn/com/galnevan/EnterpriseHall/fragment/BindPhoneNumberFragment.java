/*
 * Binds a phone number to the account or unlocks the device, depending on the type passed in,
 * through a two-step verification code flow. Tapping the code button checks the number and
 * requests a code. On success, mHandler has the code sent and then starts a 60-second countdown,
 * driven by a Timer whose ticks are posted back to mHandler. Tapping submit sends the number with
 * the entered code. The network callbacks are given mHandler together with a success and a failure
 * message code, so view and preference updates happen in handleMessage.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.constant.BindConstants;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.service.CodeResultCallback;
import cn.com.galnevan.EnterpriseHall.service.GetCodeCallback;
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

public class BindPhoneNumberFragment extends BaseFragment implements View.OnClickListener, CommonTopBar.OnLeftClickListener {

    private CommonTopBar topBar;

    private CleanableEditText phoneInput, codeInput;
    private Button getCodeButton, submitButton;
    private ProgressBar loadingBar;
    private String phoneNumber;
    private String verifyCode;
    /**
     * Compared with BindFlag.TRUE's value. An equal value means binding a number; any other value,
     * including the default 0, means unlocking the device.
     */
    private int type;
    /**
     * When true, the saved number is not pre-filled, so the user can type a new one.
     */
    private boolean isModify;

    private IRequest<Object> getCodeTask;
    private IRequest<Object> retryCodeTask;
    private IRequest<Object> submitTask;

    @Override
    public int getLayoutId() {
        return R.layout.bind_phone_number;
    }

    @Override
    public void onArgsReceived(Object args) {
        super.onArgsReceived(args);

        // Arguments that are not an Intent leave type and isModify unchanged.
        if (args != null && args instanceof Intent) {
            Intent intent = (Intent) args;
            type = intent.getIntExtra("type", 0);
            isModify = intent.getBooleanExtra("isModify", false);
        }
    }

    @Override
    public void initContentView(View view) {

        topBar = (CommonTopBar) view.findViewById(R.id.commonTopBar);

        if (type == BindConstants.BindFlag.TRUE.getValue()) {
            topBar.setTitle(R.string.bind_phone_number);
        } else {
            topBar.setTitle(R.string.unlock_device);
        }

        if (!getBaseActivity().pageConfig.isEmbedded) {
            topBar.setLeftImage(R.mipmap.back);
            topBar.setOnLeftClickListener(this);
        }

        phoneInput = (CleanableEditText) view.findViewById(R.id.et_phone_number);

        // This local holds the saved number and shadows the field. The field phoneNumber is set
        // only from the input when a button is tapped.
        String phoneNumber = PreferenceUtils.getString(getHostActivity(), "PhoneNumber");

        // A saved number is shown and locked against editing unless the page was opened to modify
        // it.
        if (!TextUtils.isEmpty(phoneNumber) && !isModify) {
            phoneInput.setText(phoneNumber);
            phoneInput.setSelection(phoneNumber.length());
            phoneInput.setFocusable(false);
            phoneInput.setFocusableInTouchMode(false);
        } else {
            phoneInput.setText("");
        }
        phoneInput.setClearDrawableVisible(false);
        codeInput = (CleanableEditText) view.findViewById(R.id.et_verification_code);
        codeInput.setText("");
        codeInput.setClearDrawableVisible(false);

        getCodeButton = (Button) view.findViewById(R.id.btn_get_verification_code);
        getCodeButton.setOnClickListener(this);
        getCodeButton.setText(R.string.get_verification_code);

        loadingBar = (ProgressBar) view.findViewById(R.id.pb_request_loading);
        loadingBar.setVisibility(View.INVISIBLE);

        submitButton = (Button) view.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        if (getBaseActivity().pageConfig.isEmbedded) {
            submitButton.setBackgroundResource(R.drawable.logout_btn_selector);
        }
    }

    private Timer countdownTimer;
    /**
     * Seconds left before the code button can be used again. Every path that ends or aborts a
     * countdown puts it back to 60.
     */
    private int countdownSeconds = 60;

    /**
     * Ticks start at once and repeat every second on the Timer's own thread, so each tick only
     * posts message 0. The null check stops a second call from starting another timer while one is
     * running.
     */
    private void startCountdown() {
        if (countdownTimer == null) {
            countdownTimer = new Timer();
            countdownTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    mHandler.sendEmptyMessage(0);
                }
            }, 0, 1000);
        }
    }

    private void stopCountdown() {
        if (countdownTimer != null) {
            // A cancelled Timer cannot schedule again, so the field is cleared and the next
            // startCountdown creates a new one.
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer ends the tick messages, and the three request handles go to ApiClient
        // to be cancelled.
        stopCountdown();
        ApiClient.getInstance().cancelRequests(getCodeTask, retryCodeTask, submitTask);
    }

    // 0: countdown tick, 1/2: verification code requested/sent, 3: verified; negative values are the failures
    Handler mHandler = new Handler() {

        // Runs on the looper of the thread that created the Handler, so the views can be updated
        // here.
        @Override
        public void handleMessage(Message msg) {
            String result = null;

            switch (msg.what) {
                case 0:
                    // Trace: message 2 shows 60, the first tick fires at once and shows 59, and
                    // the sixtieth tick brings the count to 0. That tick restores the button and
                    // clears both the entered code and verifyCode.
                    countdownSeconds--;

                    if (countdownSeconds > 0) {
                        getCodeButton.setClickable(false);
                        getCodeButton.setText(getString(R.string.retry_get, countdownSeconds));
                    } else {
                        stopCountdown();
                        countdownSeconds = 60;
                        getCodeButton.setClickable(true);
                        getCodeButton.setText(R.string.get_verification_code);

                        codeInput.setText("");
                        codeInput.setClearDrawableVisible(false);
                        verifyCode = "";
                    }

                    break;
                case 1:
                    // The code field becomes focusable once the request step succeeds. The second
                    // call then sends the code and reports 2 or -2.
                    codeInput.setFocusable(true);
                    codeInput.setFocusableInTouchMode(true);

                    retryCodeTask = ApiClient.getInstance().sendVerificationCode(phoneNumber, new CodeResultCallback(mHandler, 2, -2));
                    break;

                case 2:
                    ToastUtil.showToast(R.string.is_send_verification_code);

                    loadingBar.setVisibility(View.INVISIBLE);
                    getCodeButton.setVisibility(View.VISIBLE);
                    // The label uses the current count, normally 60, until the first tick replaces
                    // it.
                    getCodeButton.setText(getString(R.string.retry_get, countdownSeconds));
                    getCodeButton.setClickable(false);

                    startCountdown();

                    break;
                case 3:
                    // Success ends any running countdown and resets the code button so it is ready
                    // for another request.
                    stopCountdown();

                    countdownSeconds = 60;
                    getCodeButton.setClickable(true);
                    getCodeButton.setText(R.string.get_verification_code);
                    if (type == BindConstants.BindFlag.TRUE.getValue()) {

                        // Only binding saves the verified number and the bound flag to
                        // preferences; the unlock branch stores nothing here.
                        PreferenceUtils.putBoolean(getHostActivity(), "IsBindPhoneNumber", true);
                        PreferenceUtils.putString(getHostActivity(), "PhoneNumber", phoneNumber);
                        getBaseActivity().dialogManager.showAlert(getHostActivity(), getString(R.string.bind_phone_number_success),
                                new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onConfirm() {

                                        // On a standalone page that was not opened for the first
                                        // time, this returns RESULT_OK with isBindSuccess to the
                                        // caller and finishes. A first-time page goes back
                                        // instead, and embedded pages stay as they are.
                                        if (!getBaseActivity().pageConfig.isEmbedded) {
                                            if (!getBaseActivity().pageConfig.isFirstTime) {
                                                Intent intent = new Intent();
                                                intent.putExtra("isBindSuccess", true);
                                                getBaseActivity().setResult(Activity.RESULT_OK, intent);
                                                getBaseActivity().finish();
                                            } else {
                                                onLeftClick();
                                            }
                                        }
                                    }
                                });
                    } else {

                        getBaseActivity().dialogManager.showAlert(getHostActivity(), getString(R.string.unlock_device_success),
                                new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onConfirm() {
                                        // Unlocking reports RESULT_OK without extras and goes
                                        // back, again only on a standalone page.
                                        if (!getBaseActivity().pageConfig.isEmbedded) {
                                            getHostActivity().setResult(Activity.RESULT_OK);
                                            onLeftClick();
                                        }
                                    }
                                });

                    }

                    break;
                case -3:
                    // The callback's failure message, if any, is shown. An empty one falls back to
                    // the bind or unlock failure text, chosen by type.
                    result = (String) msg.obj;
                    if (TextUtils.isEmpty(result)) {

                        if (type == BindConstants.BindFlag.TRUE.getValue()) {
                            result = getString(R.string.bind_phone_number_failure);
                        } else {
                            result = getString(R.string.unlock_device_failure);
                        }
                    }
                    getBaseActivity().dialogManager.showAlert(getHostActivity(), result, null);
                    break;
                case -2:
                    // Failure of the send step. The loading bar is hidden, the button is shown
                    // with its default label, and the count goes back to 60, the same as for -1
                    // below.
                    countdownSeconds = 60;
                    loadingBar.setVisibility(View.INVISIBLE);
                    getCodeButton.setVisibility(View.VISIBLE);
                    getCodeButton.setText(R.string.get_verification_code);
                    result = (String) msg.obj;
                    if (TextUtils.isEmpty(result)) {
                        result = getString(R.string.get_verification_code_failure);
                    }
                    getBaseActivity().dialogManager.showAlert(getHostActivity(), result, null);

                    break;
                case -1:
                    // Failure of the request step, handled the same way as -2.
                    countdownSeconds = 60;
                    loadingBar.setVisibility(View.INVISIBLE);
                    getCodeButton.setVisibility(View.VISIBLE);
                    getCodeButton.setText(R.string.get_verification_code);
                    result = (String) msg.obj;
                    if (TextUtils.isEmpty(result)) {
                        result = getString(R.string.get_verification_code_failure);
                    }
                    getBaseActivity().dialogManager.showAlert(getHostActivity(), result, null);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_verification_code:
                // The number is read again from the input on each tap, so later messages use the
                // number most recently validated here.
                phoneNumber = phoneInput.getText().toString().trim();

                if (TextUtils.isEmpty(phoneNumber)) {
                    getBaseActivity().dialogManager.showAlert(getHostActivity(), getString(R.string.input_phone_number_hint), null);
                    return;
                }

                if (!IntentHelper.isPhoneNumber(phoneNumber)) {
                    getBaseActivity().dialogManager.showAlert(getHostActivity(), getString(R.string.phone_number_unavailable_alert), null);
                    return;
                }

                // The hidden button cannot be tapped again while the request is in flight.
                // Messages 2, -1 and -2 bring it back.
                getCodeButton.setVisibility(View.INVISIBLE);
                loadingBar.setVisibility(View.VISIBLE);

                // Message 1 on success leads into the send step; -1 reports failure.
                getCodeTask = ApiClient.getInstance().requestVerificationCode(phoneNumber, new GetCodeCallback(mHandler, 1, -1));

                break;
            case R.id.btn_submit:
                phoneNumber = phoneInput.getText().toString().trim();

                if (TextUtils.isEmpty(phoneNumber)) {
                    getBaseActivity().dialogManager.showAlert(getHostActivity(), getString(R.string.input_phone_number_hint), null);
                    return;
                }

                if (!IntentHelper.isPhoneNumber(phoneNumber)) {
                    getBaseActivity().dialogManager.showAlert(getHostActivity(), getString(R.string.phone_number_unavailable_alert), null);
                    return;
                }

                // An empty code stops here, before any request is made.
                verifyCode = codeInput.getText().toString().trim();

                if (TextUtils.isEmpty(verifyCode)) {
                    getBaseActivity().dialogManager.showAlert(getHostActivity(), getString(R.string.input_verification_code_hint), null);
                    return;
                }

                // A loading dialog is shown while the code is verified. The result comes back as
                // message 3 or -3.
                getBaseActivity().dialogManager.showLoading(getHostActivity(), getString(R.string.verifying));

                submitTask = ApiClient.getInstance().submitVerificationCode(phoneNumber, verifyCode, new VerifyCodeCallback(mHandler, 3, -3));

                break;
            default:
                break;
        }
    }

    @Override
    public void onLeftClick() {
        // Navigation happens only on a standalone page. The confirm listeners above rely on this
        // check as well.
        if (!getBaseActivity().pageConfig.isEmbedded) {
            getBaseActivity().goBack();
        }
    }

}
