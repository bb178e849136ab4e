/*
 * Shows the number an SMS code was sent to and runs a 60-second countdown before resending is
 * allowed. It also submits the typed code in one of two modes picked by the "flag" extra. In
 * find-password mode checkSMSCode checks the code with the server; on success
 * SettingModifyOrSetPwdActivity opens with the code, number and forwarded compId. In register mode
 * doClientAuth is called with the number and password from the Intent. The handler and restTime
 * together form the countdown, which initView and the resend button start and onDestroy stops.
 */
package com.yuntongxun.plugin.login.pcenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.base.CCPClearEditText;
import com.yuntongxun.plugin.common.common.dialog.RXAlertDialog;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.presentercore.presenter.BasePresenter;
import com.yuntongxun.plugin.common.ui.SuperPresenterActivity;
import com.yuntongxun.plugin.common.ui.base.RXDialogMgr;
import com.yuntongxun.plugin.login.common.LoginCheckUtils;
import com.yuntongxun.plugin.login.common.UserManager;
import com.yuntongxun.plugin.login.net.UserRequestUtils;
import com.yuntongxun.plugin.okhttp.SimpleCallBack;
import com.yuntongxun.plugin.okhttp.pbsbase.ResponseHead;

/**
 * 找回密码/注册验证码界面
 */
public class SettingVerifyCodeActivity extends SuperPresenterActivity implements View.OnClickListener {
    public final static String TAG = LogUtil.getLogUtilsTag(SettingVerifyCodeActivity.class);

    //标题
    private TextView title;
    //电话号码
    private TextView mobile;
    //验证码
    private CCPClearEditText verifyCode;
    //提示按钮
    private Button remindBtn;
    //下一步按钮
    private Button okBtn;
    //语音校验
    private TextView tryAudioVerify;
    //剩余时间，多久之后才可以点击获取验证码
    private int restTime = 60;
    private String flag;
    /**
     * Each message lowers restTime by one and, while it stays above zero, posts message 0 again
     * one second later. Starting at 60, the first message shows "59秒"; the sixtieth brings it to
     * 0, resets it and re-enables the button, about 60 seconds in all.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            restTime--;
            if (restTime > 0) {
                handler.sendEmptyMessageDelayed(0, 1000);
                remindBtn.setText(restTime + "秒");
            } else {
                restTime = 60;
                remindBtn.setText("重新获取");
                remindBtn.setEnabled(true);
            }
        }
    };

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView(){
        // The Intent must carry extras with "flag". A null flag makes the equals calls below
        // throw.
        flag = getIntent().getExtras().getString("flag");

        title = (TextView) findViewById(R.id.title);

        String mobileNum = getIntent().getStringExtra("mobile");
        // Html.fromHtml lets markup in the string resource format the inserted number.
        title.setText(Html.fromHtml(getString(R.string.str_send_verify_code, mobileNum)));

        mobile = (TextView)findViewById(R.id.mobile);
        mobile.setText(mobileNum);

        verifyCode = (CCPClearEditText) findViewById(R.id.verify_code);
        remindBtn = (Button) findViewById(R.id.remind);
        remindBtn.setOnClickListener(this);
        // Resending stays disabled until the countdown started below ends.
        remindBtn.setEnabled(false);
        okBtn = (Button) findViewById(R.id.ok_button);
        okBtn.setOnClickListener(this);

        tryAudioVerify = (TextView) findViewById(R.id.try_audio_verify);
        tryAudioVerify.setOnClickListener(this);
        tryAudioVerify.setVisibility(View.GONE);
        remindBtn.setText(restTime + "秒");
        handler.sendEmptyMessageDelayed(0, 1000);
        // Flag values other than these two keep the layout's default title and button text.
        if(flag.equals(UserManager.FIND_PASSWORD)){
            setActionBarTitle(R.string.str_find_pwd);
        }else if(flag.equals(UserManager.REGISTER)){
            setActionBarTitle(R.string.str_write_verify_code);
            okBtn.setText("完成注册");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_verify_code;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_left){
            hideSoftKeyboard();
            finish();
        }else if(v.getId() == R.id.verify_code){

        }else if(v.getId() == R.id.ok_button){
            // Only the trimmed text is checked for emptiness. Register mode sends this trimmed
            // value, while find-password mode reads the field again below.
            String verify = verifyCode.getText().toString().trim();
            if(TextUtils.isEmpty(verify)){
                ToastUtil.showMessage(R.string.tip_enter_verify_code);
            }else{
                hideSoftKeyboard();
                if(flag.equals(UserManager.FIND_PASSWORD)){
                    UserRequestUtils.checkSMSCode(
                            mobile.getText().toString(),
                            mobile.getText().toString(),
                            verifyCode.getText().toString(),
                            new SimpleCallBack<Object>(){
                                @Override
                                public void onGetResult(ResponseHead head, Object result) {
                                    // A null head counts as failure and shows the same failure
                                    // toast as a bad status.
                                    if(head != null && "000000".equals(head.getStatusCode())){
                                        Intent intent = new Intent(SettingVerifyCodeActivity.this,SettingModifyOrSetPwdActivity.class);
                                        intent.putExtra("flag",UserManager.SET_NEW_PASSWORD);
                                        intent.putExtra("verifyCode",verifyCode.getText().toString());
                                        intent.putExtra("mobile",mobile.getText().toString());
                                        // compId is forwarded from this screen's own Intent, as
                                        // the phone input screen set it.
                                        intent.putExtra("compId",getIntent().getStringExtra("compId"));
                                        startActivity(intent);
                                    }else{
                                        ToastUtil.showMessage("短信验证失败");
                                    }
                                }
                            });
                }else if(flag.equals(UserManager.REGISTER)){
                    //调用注册接口
                    String mobileStr = getIntent().getStringExtra("mobile");

                    String pwd = getIntent().getStringExtra("password");
                    UserRequestUtils.doClientAuth(
                            "",mobileStr, LoginCheckUtils.PurposeType.RegType,"",verify,null,
                            pwd, new SimpleCallBack() {
                                @Override
                                public void onGetResult(ResponseHead head, Object result) {
                                    // Only status 000000 gives feedback; other statuses show
                                    // nothing.
                                    if("000000".equals(head.getStatusCode())){
                                        ToastUtil.showMessage("注册成功");
                                    }
                                }
                            });
                }
            }
        }else if(v.getId() == R.id.no_receive_verify){

            // Confirming asks for a new SMS code. The dialog is shown only when showDialog returns
            // one.
            RXAlertDialog dialog = RXDialogMgr.showDialog(SettingVerifyCodeActivity.this, getString(R.string.app_tip), getString(R.string.re_get_verify_code), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, int which) {
                    getMyVerifyCode(LoginCheckUtils.VerifyCodeType.SmsValicode);
                }
            }, null);
            if (dialog != null) {
                dialog.show();
            }

        }else if(v.getId() == R.id.try_audio_verify){

            // Same flow as above but asks for a voice code. This view is hidden in initView.
            RXAlertDialog dialog = RXDialogMgr.showDialog(SettingVerifyCodeActivity.this, getString(R.string.app_tip), getString(R.string.re_get_verify_code), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    getMyVerifyCode(LoginCheckUtils.VerifyCodeType.VoiceValicode);
                }
            }, null);
            if (dialog != null) {
                dialog.show();
            }

        }else if(v.getId() == R.id.remind){
            // restTime was set back to 60 when the last countdown ended, so this restarts a full
            // countdown before asking for a new SMS code.
            remindBtn.setEnabled(false);
            remindBtn.setText(restTime + "秒");
            handler.sendEmptyMessageDelayed(0, 1000);
            getMyVerifyCode(LoginCheckUtils.VerifyCodeType.SmsValicode);
        }
    }

    public void getMyVerifyCode(LoginCheckUtils.VerifyCodeType type){
        LoginCheckUtils.PurposeType purposeType;
        // RegType only for the register flag; every other flag, including FIND_PASSWORD, uses
        // LoginType.
        if(UserManager.REGISTER.equals(flag)){
            purposeType = LoginCheckUtils.PurposeType.RegType;
        }else{
            purposeType = LoginCheckUtils.PurposeType.LoginType;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending message 0 stops the countdown from re-posting itself and touching the
        // button after the screen is gone.
        if (handler != null) {
            handler.removeMessages(0);
        }
    }
}
