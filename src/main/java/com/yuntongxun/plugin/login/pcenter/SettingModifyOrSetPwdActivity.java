/*
 * One screen serves three password flows, chosen by the "flag" intent extra: modify, set new after
 * verification, and forced modify. The OK button passes the inputs to ModifyPasswordPresenter,
 * which reports back through the IModifyPassword callbacks; each callback shows a toast and leaves
 * the screen. Under RXConfig.USER_UNIFIED_CERTIFICATION, the old-password field is hidden and an
 * SMS-code row is shown, with a countdown resend link. SendSmsModifyPwdDialog requests a fresh SMS
 * code and restarts the countdown.
 */
package com.yuntongxun.plugin.login.pcenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.SDKCoreHelper;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.base.CCPClearEditText;
import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.ui.SuperPresenterActivity;
import com.yuntongxun.plugin.login.account.LoginActivity;
import com.yuntongxun.plugin.login.account.pro.PasswordInputActivity;
import com.yuntongxun.plugin.login.common.UserManager;
import com.yuntongxun.plugin.login.presenter.ModifyPasswordPresenter;
import com.yuntongxun.plugin.login.viewinterface.IModifyPassword;

public class SettingModifyOrSetPwdActivity extends SuperPresenterActivity<IModifyPassword, ModifyPasswordPresenter>
        implements View.OnClickListener, IModifyPassword {

    public static final String TAG = LogUtil.getLogUtilsTag(SettingModifyOrSetPwdActivity.class);
    private CCPClearEditText newPwd;
    private CCPClearEditText confirmPwd;
    private CCPClearEditText oldPwd;
    private CCPClearEditText confirmSms;
    private TextView forgetPwd;
    private TextView reSendSms;
    private LinearLayout llSms;
    private Button okBtn;
    private String operateMode;
    private int psdType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        if (RXConfig.USER_UNIFIED_CERTIFICATION) {
            // The countdown starts right away. Resend was disabled in initView, so the first
            // resend only becomes possible when the countdown ends.
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown messages so the handler stops updating views after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Countdown length in seconds, with one handler message per second.
     */
    private static final int CODETIME = 120;
    private int restSecond = CODETIME;

    /**
     * Each what==0 message shows the remaining seconds, decrements, and reposts after 1000 ms.
     * Starting from 120, it shows 120s down to 1s. At 0 the "0s" text is replaced at once, because
     * the decrement to -1 switches to the resend text, enables the link and stops reposting.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                reSendSms.setText(restSecond + "s重发");
                reSendSms.setTextSize(18);
                restSecond--;
                if (restSecond < 0) {
                    reSendSms.setText("重新发送");
                    reSendSms.setTextSize(18);
                    reSendSms.setEnabled(true);
                } else {
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    private void initView() {
        oldPwd = (CCPClearEditText) findViewById(R.id.old_pwd);
        newPwd = (CCPClearEditText) findViewById(R.id.new_pwd);
        confirmPwd = (CCPClearEditText) findViewById(R.id.confirm_pwd);
        confirmSms = (CCPClearEditText) findViewById(R.id.confirm_sms);
        forgetPwd = (TextView) findViewById(R.id.forget_pwd);
        reSendSms = (TextView) findViewById(R.id.re_send_sms);
        llSms = (LinearLayout) findViewById(R.id.ll_sms);
        okBtn = (Button) findViewById(R.id.modifypwd_button);
        oldPwd.setHint(getSpannableString(R.string.str_input_old_pwd));
        newPwd.setHint(getSpannableString(R.string.str_input_new_pwd_hx));
        confirmPwd.setHint(getSpannableString(R.string.str_input_confirm_pwd));
        forgetPwd.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        reSendSms.setOnClickListener(this);
        // Only the end of the countdown enables resend.
        reSendSms.setEnabled(false);
        operateMode = getIntent().getStringExtra("flag");
        // Defaults to 1. The values -1 and 2 change what happens after success in
        // onModifyPwdComplete and onForceComplete.
        psdType = getIntent().getIntExtra("type", 1);
        if (TextUtil.isEmpty(operateMode)) {
            // Without a flag there is no flow to run, so the screen closes before any mode setup.
            finish();
            return;
        }
        if (operateMode.equals(UserManager.MODIFY_PASSWORD) || operateMode.equals(UserManager.FORCED_MODIFY_PASSWORD)) {
            setActionBarTitle(R.string.str_modify_pwd);
        } else if (operateMode.equals(UserManager.SET_NEW_PASSWORD)) {
            oldPwd.setVisibility(View.GONE);
            forgetPwd.setVisibility(View.GONE);
            setActionBarTitle(R.string.str_set_new_pwd);
        }


        // This runs after the mode setup and overrides it. With unified certification, old
        // password and forgot-password are hidden in every mode; otherwise the SMS row is hidden.
        if (RXConfig.USER_UNIFIED_CERTIFICATION) {
            oldPwd.setVisibility(View.GONE);
            forgetPwd.setVisibility(View.GONE);
        } else {
            llSms.setVisibility(View.GONE);
        }
    }

    public SpannableString getSpannableString(int ResId) {
        // Hint text size is 14 dp converted to pixels for this device.
        int textSize = BackwardSupportUtil.fromDPToPix(this, 14);
        return BackwardSupportUtil.getText(this, getString(ResId), textSize);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_password;
    }

    @Override
    public void onClick(View v) {
        // An "oldPwdStr" extra takes precedence over the typed old password. The typed SMS code
        // takes precedence over the "verifyCode" extra. These values are read on every click,
        // including forgot-password and resend.
        String oldPwdStr = getIntent().getStringExtra("oldPwdStr");
        String oldPassword = "";
        if (TextUtil.isEmpty(oldPwdStr))
            oldPassword = oldPwd.getText().toString();
        else
            oldPassword = oldPwdStr;
        // New and confirm passwords are trimmed; the typed old password is not.
        String newPassword = newPwd.getText().toString().trim();
        String confirmPassword = confirmPwd.getText().toString().trim();
        String smsCode = confirmSms.getText().toString().trim();
        String verifyCode = "";
        if (TextUtil.isEmpty(smsCode))
            verifyCode = getIntent().getStringExtra("verifyCode");
        else
            verifyCode = smsCode;
        if (v.getId() == forgetPwd.getId()) {
            hideSoftKeyboard();
            Intent intent = new Intent(this, SettingPhoneNumInputActivity.class);
            startActivity(intent);
        } else if (v.getId() == okBtn.getId()) {
            // Modify and forced modify differ here in one way: only the forced flow passes
            // verifyCode. Both new passwords go to the presenter without being compared here.
            if (operateMode.equals(UserManager.MODIFY_PASSWORD)) {
                mPresenter.modifyPassword(AppMgr.getUserId(), oldPassword, newPassword, confirmPassword);
            } else if (operateMode.equals(UserManager.SET_NEW_PASSWORD)) {
                // compId and mobile come from the intent that launched this screen.
                mPresenter.setNewPwd(this.getIntent().getStringExtra("compId"),
                        this.getIntent().getStringExtra("mobile"), verifyCode, newPassword, confirmPassword);
            } else if (operateMode.equals(UserManager.FORCED_MODIFY_PASSWORD)) {
                mPresenter.forceModifyPassword(AppMgr.getUserId(), oldPassword, newPassword, confirmPassword, verifyCode);
            }
        } else if (v.getId() == reSendSms.getId()) {
            showSmsMondifyPwdDialog();//发送验证码
        }

    }

    private void showSmsMondifyPwdDialog() {
        // On success the countdown restarts at CODETIME with resend disabled. On cancel the
        // keyboard is hidden after a 100 ms delay.
        new SendSmsModifyPwdDialog(this, AppMgr.getMobile(), new SendSmsModifyPwdDialog.OnModifyOperateListener() {
            @Override
            public void onModifyOperate(String verifyCode) {
                ToastUtil.showMessage(getString(R.string.tip_send_sms_verification_code_success));
                restSecond = CODETIME;
                reSendSms.setEnabled(false);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void cancelModifyOperate() {
                ECHandlerHelper.postDelayedRunnOnUI(new Runnable() {
                    @Override
                    public void run() {
                        hideSoftKeyboard();
                    }
                }, 100);
            }
        }).show();
        // Opens the keyboard for the code field that show() has just focused.
        showSoftKeyboard();
    }

    @Override
    public ModifyPasswordPresenter getPresenter() {
        // The presenter is created lazily, and only once.
        if (mPresenter == null)
            mPresenter = new ModifyPasswordPresenter();
        return mPresenter;
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        ToastUtil.showMessage(errorMsg + "[" + errorCode + "]");
    }

    @Override
    public void onModifyPwdComplete() {
        ToastUtil.showMessage(getString(R.string.tip_update_password_success));
        hideSoftKeyboard();
        // When the app is not active or psdType is -1, the user goes through a fresh login. The
        // steps are a broadcast restricted to this package, an SDK re-init in FORCE_LOGIN mode,
        // then LoginActivity. An exception there is only printed, and the screen finishes either
        // way.
        if (!AppMgr.isActive() || (psdType == -1)) {
            try {
                //发送广播和重置SDK
                Intent intent = new Intent("com.yuntongxun.action.intent.downloadenterprise");
                intent.setData(Uri.parse("download://com.yuntongxun.plugin.contacts/contacts?internal=true"));
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                //先重置IMSDK
                SDKCoreHelper.init(RongXinApplicationContext.getContext(), ECInitParams.LoginMode.FORCE_LOGIN);
                //然后重新打开登录界面
                Intent loginIntent = new Intent();
                loginIntent.setClass(this, LoginActivity.class);
                startActivity(loginIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        finish();
    }

    @Override
    public void onSetPasswordComplete() {
        ToastUtil.showMessage(getString(R.string.tip_set_new_password_success));
        hideSoftKeyboard();
        // finish is called before LoginActivity starts. CLEAR_TOP removes any activities above an
        // existing LoginActivity in the task.
        finish();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onForceComplete() {
        // Marks registration as inactive, then opens PasswordInputActivity for the OA account.
        // psdType 2 gives type 4 and the face-registration title; any other value gives type 1 and
        // the password-login title.
        AppMgr.savePreference(ECPreferenceSettings.SETTINGS_REGIST_ISACTIVE, false);
        Intent intent = new Intent(this, PasswordInputActivity.class);
        intent.putExtra("account", "" + UserManager.getClientInfo().getOaAccount());
        intent.putExtra("type", psdType == 2 ? 4 : 1);
        intent.putExtra("title", (psdType == 2) ? "人脸注册" : "密码登录");
        startActivity(intent);
        finish();
    }

}
