/*
 * Screen that collects a password and an image captcha for an account passed in by the caller,
 * then runs either a login or an identity check through LoginPresenter. onCreate binds the views,
 * reads the launch extras, fetches the first captcha and then wires the clicks. The sign-in click
 * reads both inputs, validates them and calls the presenter with the account, the password and the
 * captcha key paired with the typed code. The presenter answers through the ILoginView callbacks:
 * success ends the screen in a way chosen by type, failure refreshes the captcha, and several
 * matching enterprises open a picker that retries with the chosen company id.
 */
package com.yuntongxun.plugin.login.account.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.CASIntent;
import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.base.CCPClearEditText;
import com.yuntongxun.plugin.common.common.menu.ActionMenu;
import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.ui.SuperPresenterActivity;
import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXClientInfo;
import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXVoipUserInfo;
import com.yuntongxun.plugin.login.baseview.VerifyCodeView;
import com.yuntongxun.plugin.login.common.ListMenuFactory;
import com.yuntongxun.plugin.login.common.LoginCheckUtils;
import com.yuntongxun.plugin.login.common.UserManager;
import com.yuntongxun.plugin.login.net.model.ClientAuthMult;
import com.yuntongxun.plugin.login.pcenter.SettingPhoneNumInputActivity;
import com.yuntongxun.plugin.login.presenter.LoginPresenter;
import com.yuntongxun.plugin.login.viewinterface.ILoginView;

import java.util.List;

/**
 *  密码 和 图形验证码 输入
 *  type   1 登录     2、5 身份验证
 */
public class PasswordInputActivity extends
        SuperPresenterActivity<ILoginView, LoginPresenter> implements View.OnClickListener, ILoginView {

    private static final String TAG = PasswordInputActivity.class.getSimpleName();
    private static final int REQUEST_CODE_FACE_REGISTER = 74;//  人脸识别相关
    /*** password 输入***/
    private CCPClearEditText mInputPassword;
    /*** imgCode 输入*/
    private CCPClearEditText mImgCodeEt;
    /*** 图形验证码**/
    private VerifyCodeView mVerifyCodeView;
    /*** 登录加载提示 **/
    private View mLoginLoadIv;
    /*** 登录BUtton**/
    private LinearLayout mSignInBtn;
    /**  button 文本**/
    private TextView mBtnContent, forgetPwdTv;
    /**
     * Key returned with the current captcha image; it is sent with the typed code so the two stay
     * paired, and it is replaced on every refresh.
     */
    private String codeKey = "";
    /** 手机号 **/
    private String account = "";
    /** 密码**/
    private String password = "";
    /** 图形验证码**/
    private String imgCode = "";
    /*** 上个页面传过来的 初始值**/
    private int type;
    private String title;
    public boolean isFaceRegistSussuce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initViewStatus fetches a captcha into views that initViews must have
        // bound first.
        initViews();
        initViewStatus();
        initEvent();
    }

    private void initViews() {
        //密码输入编辑
        mInputPassword = (CCPClearEditText) findViewById(R.id.password);
        // 图形验证码输入编辑
        mImgCodeEt = (CCPClearEditText) findViewById(R.id.verifyCodeEt);
        //验证码截图
        mVerifyCodeView = (VerifyCodeView) findViewById(R.id.verifyCodeView);

        mLoginLoadIv = findViewById(R.id.loginLoadIv);
        //登录button
        mSignInBtn = (LinearLayout) findViewById(R.id.sign_in_button);
        // button 文本
        mBtnContent = (TextView) findViewById(R.id.tv_content);
        // 忘记密码
        forgetPwdTv = (TextView) findViewById(R.id.tv_forgetPwd);
        // 此界面 不显示忘记密码
        forgetPwdTv.setVisibility(View.GONE);
    }

    private void initViewStatus() {
        getImgCode();
        // Account and title come from the launching intent and are null without extras; type falls
        // back to 0, which matches neither branch below and leaves the button text as laid out.
        account = getIntent().getStringExtra("account");
        type = getIntent().getIntExtra("type", 0);
        title = getIntent().getStringExtra("title");
        setActionBarTitle(title);
        if (type == 1) {  // 登录
            mBtnContent.setText("登录");
        } else if (type == 2 ||
                type == 5) {  // 密码找回
            mBtnContent.setText("身份验证");
        }
    }

    private void initEvent() {
        mVerifyCodeView.setOnClickListener(this);
        mSignInBtn.setOnClickListener(this);
        forgetPwdTv.setOnClickListener(this);
    }

    @Override
    public LoginPresenter getPresenter() {
        // Created lazily on first request; later calls return the same instance.
        if (mPresenter == null) {
            mPresenter = new LoginPresenter();
        }
        return mPresenter;
    }

    @Override
    protected String[] getReceiverAction() {
        return new String[]{CASIntent.DOWNLOAD_ENTERPRISE_SUCCESS,
                CASIntent.DOWNLOAD_ENTERPRISE_FAILURE};
    }

    @Override
    protected void onHandleReceiver(Context context, Intent intent) {
        super.onHandleReceiver(context, intent);
        // Broadcasts without an action are ignored before the action is compared.
        if (intent == null || TextUtils.isEmpty(intent.getAction())){
            return;
        }
        LogUtil.d(TAG, "handleReceiver " + intent.getAction());
        // Both outcomes of the enterprise directory download only close the progress dialog; that
        // download is requested after a normal login in onLoginSuccess.
        if (intent.getAction().equals(CASIntent.DOWNLOAD_ENTERPRISE_SUCCESS)) {
            dismissDialog();
        } else if (intent.getAction().equals(CASIntent.DOWNLOAD_ENTERPRISE_FAILURE)) {
            dismissDialog();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_password_input;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.verifyCodeView) {  // 图形验证码
            getImgCode();
        } else if (v.getId() == R.id.sign_in_button) {  //登录
            // A manual click logs in with an empty company id; a real company id is supplied only
            // when retrying from the enterprise picker.
            requestLogin("");
        } else if (v.getId() == R.id.tv_forgetPwd) {
            startActivity(new Intent(this, SettingPhoneNumInputActivity.class));
        }
    }

    /**
     * @param compId 企业Id
     *               登录请求
     */
    private void requestLogin(String compId) {
        // Inputs are re-read on every attempt, so a retry from the enterprise picker uses whatever
        // is typed at that moment.
        password = mInputPassword.getText().toString();
        imgCode = mImgCodeEt.getText().toString();
        // The check helper returning true means the account or password was rejected, so the
        // attempt stops here.
        if (LoginCheckUtils.checkAcountNdPsw(false, account, password)) {
            return;
        }

        if (TextUtil.isEmpty(imgCode)) {
            ToastUtil.showMessage("请填写验证码");
            return;
        }


        // Keyboard, posting dialog and inline loading view change together; dismissDialog hides
        // the last two again on every outcome.
        hideSoftKeyboard();
        showPostingDialog();
        mLoginLoadIv.setVisibility(View.VISIBLE);
        // Type 5 sends the password-retrieval purpose; every other type, including 1 and 2, sends
        // the login purpose.
        mPresenter.login(compId, null, false, type != 5 ?
                LoginCheckUtils.PurposeType.LoginType : LoginCheckUtils.PurposeType.PwdRetrieval, account, password, codeKey, imgCode);
    }

    /**
     * 获取图形验证码
     */
    private void getImgCode() {
        // Clearing the typed code first keeps an old answer from being submitted with the new key.
        mImgCodeEt.setText("");
        codeKey = UserManager.getImgCode(mVerifyCodeView, mVerifyCodeView.getVerifyCodePic());
    }

    @Override
    public void onLoginSuccess(RXClientInfo clientInfo) {
        dismissDialog();
        // Type 5 only needs the verification to pass, so it ends right after the toast without
        // looking at the stored user.
        if (type == 5){
            ToastUtil.showMessage("人脸解锁成功");
            finish();
            return;
        }
        //先判断有没有获取到AccountInfo
        if (AppMgr.getPluginUser() == null) {
            // With no stored plugin user the dialog is closed but the screen stays open.
            return;
        }
        // A flag of "1" forces a password change first; the typed password and type are handed on
        // and this screen closes.
        if ("1".equals(AppMgr.getPluginUser().getFmpasswd())) {
            UserManager.doForceModifyPassword(this, password, type);
            finish();
            return;
        }
        //type 身份验证
        if (type == 2 || type == 3) {
            // Types 2 and 3 hand the result back to the caller: the client info is added to the
            // launching intent and returned with RESULT_OK, and only type 2 also sets the
            // active-registration preference to false.
            if(type == 2) {
                AppMgr.savePreference(ECPreferenceSettings.SETTINGS_REGIST_ISACTIVE, false);
            }
            Intent intent = getIntent();
            intent.putExtra("info", clientInfo);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }

        // 广播通知下载企业名录
        Intent intent = new Intent("com.yuntongxun.action.intent.downloadenterprise");
        intent.setData(Uri.parse("download://" + "com.yuntongxun.plugin.contacts" + "/" + "contacts" + "?internal=true"));
        // setPackage keeps the directory-download broadcast inside this app; the home screen is
        // launched right after sending it.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        // 进入首页
        mPresenter.doLauncherAction(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        // Also hides the inline loading view, so every path that closes the dialog clears the
        // login indicator too.
        mLoginLoadIv.setVisibility(View.GONE);
    }

    @Override
    public void onLoginFailed(String code, String msg) {
        dismissDialog();
        // A failed attempt always fetches a fresh captcha and key and clears the typed code.
        getImgCode();
    }



    // 登陆过程中 根据userAcct 查到多个compId  选择
    @Override
    public void onLoginMultiEnterprise(final List<ClientAuthMult> clientAuthMults) {
        dismissDialog();
        // A null or empty list just closes the dialog with nothing to choose.
        if (clientAuthMults==null || clientAuthMults.size() <= 0){
            return;
        }
        ListMenuFactory.showBusinessMenu(getActivity(), clientAuthMults, new ActionMenu.OnActionMenuItemSelectedListener() {
            @Override
            public void OnActionMenuSelected(MenuItem item, int position) {
                // The position indexes the same list the menu was built from, and the retry
                // carries that entry's company id.
                ClientAuthMult target = clientAuthMults.get(position);
                requestLogin(target.getCompId());
            }
        });
    }

    @Override
    public void getVerifyCodeFailed(String code, String msg) {

    }

    @Override
    public void getVerifyCodeSuccess() {

    }

    @Override
    public void onEnvironmentConfigFailed(String code, String msg) {

    }

    @Override
    public void onEnvironmentConfigSuccess() {

    }

    @Override
    public void showLoginImage(RXVoipUserInfo info) {

    }
}
