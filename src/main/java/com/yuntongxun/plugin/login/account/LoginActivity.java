/*
 * Runs the phone-and-password login screen. It shows either a returning-user view (avatar plus
 * stored number) or full number entry, depending on whether a history account exists. Sign-in
 * collects the number, password, image captcha with its key, and invite code, and hands them to
 * the presenter. The presenter answers through the ILoginView callbacks: success may divert to a
 * forced password change, failure refreshes the captcha, and several enterprises bring up a
 * chooser that re-sends login with the chosen company id. The flags hasLogin and needVerify decide
 * which rows show. Focus changes and layout resizes scroll the form so the active field stays
 * visible.
 */
package com.yuntongxun.plugin.login.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.CASIntent;
import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.base.CCPClearEditText;
import com.yuntongxun.plugin.common.common.menu.ActionMenu;
import com.yuntongxun.plugin.common.common.utils.CheckUtil;
import com.yuntongxun.plugin.common.common.utils.EasyPermissionsEx;
import com.yuntongxun.plugin.common.common.utils.GlideHelper;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.ui.SuperPresenterActivity;
import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXClientInfo;
import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXVoipUserInfo;
import com.yuntongxun.plugin.login.baseview.ResizeLayout;
import com.yuntongxun.plugin.login.baseview.VerifyCodeView;
import com.yuntongxun.plugin.login.common.ListMenuFactory;
import com.yuntongxun.plugin.login.common.LoginCheckUtils;
import com.yuntongxun.plugin.login.common.UserManager;
import com.yuntongxun.plugin.login.net.model.ClientAuthMult;
import com.yuntongxun.plugin.login.pcenter.SettingPhoneNumInputActivity;
import com.yuntongxun.plugin.login.presenter.LoginPresenter;
import com.yuntongxun.plugin.login.viewinterface.ILoginView;

import java.util.List;

public class LoginActivity extends SuperPresenterActivity<ILoginView, LoginPresenter> implements View.OnClickListener, ILoginView {

	private static final String TAG = LoginActivity.class.getSimpleName();

	private View mobileLl;

	private TextView previousNumTv;
	private CCPClearEditText mobileEt;
	private CCPClearEditText passwordEt;
	private Button signBtn;
	private Button verifyCodeBtn;
	private TextView registerTv;
	private TextView forgetPwdTv;
	private TextView verify_code;
	private ImageView avatar;
	private View verifyCodeLl;
	private CCPClearEditText verifyCodeEt;

	private VerifyCodeView mVerifyCodeView;
	private CCPClearEditText imgCodeEt;
	private CCPClearEditText mInviteCodeView;

	private ScrollView mScrollView;
	private ResizeLayout mResizeLayout;

	/**
	 * True only when a history account was found in onCreate; it decides whether back restores the
	 * returning-user view or leaves the screen.
	 */
	private boolean hasLogin = false;
	/**
	 * Cleared when the typed number equals the stored one and set again when it differs; a
	 * returning user starts with it false.
	 */
	private boolean needVerify = true;
	/**
	 * History account read in onCreate; the text watcher compares the typed number against it.
	 */
	private String previousPhoneNum = "";
	/**
	 * Trimmed password from the last login attempt; onLoginSuccess checks its format.
	 */
	private String psw = "";
	/**
	 * Countdown length in seconds: 60 gives a 60000 ms timer that ticks every 1000 ms.
	 */
	private int restTime = 60;
	private CountDownTimer mCountDownTimer;

	/**
	 * Key returned with the current captcha image; it is sent alongside the typed captcha and
	 * replaced on every refresh.
	 */
	private String codeKey = "";
	/** Permissions the login screen asks for: the phone state (device id) and storage (avatars). */
	private final String[] needPermissionsJoin = {android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

	private static final boolean VERIFYCODE_MUST = false;

	/**
	 * Opening or closing the soft keyboard resizes this layout, so the form is scrolled again to
	 * keep the focused field in view.
	 */
	ResizeLayout.OnResizeLayoutSizeChangedListener mOnResizeLayoutSizeChangedListener = new ResizeLayout.OnResizeLayoutSizeChangedListener() {
		@Override
		public void onResizeLayoutSizeChange(int w, int h) {
			doFullScroll();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.login_login);
		setNavigationOnClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				handleNavigation();
				return false;
			}
		});
		setActionMenuItem(0, getString(R.string.login_switch_account), new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				handleSwitchAccount();
				return false;
			}
		});
		// 用户第一次登陆时候需要切换账号字样
		setDisplayHomeAsUpEnabled(false);
		// The switch-account item starts hidden and is shown just below, only for a returning
		// user.
		setSingleActionMenuItemVisibility(0, false);
		previousPhoneNum = AppMgr.getHistoryAccount();
		LogUtil.d(TAG, "[onCreate] previousPhoneNum:" + previousPhoneNum);
		if (!TextUtils.isEmpty(previousPhoneNum)) {
			// 用户退出登陆之前登陆成功过
			hasLogin = true;
			needVerify = false;
			// 切换账号图标展示
			setSingleActionMenuItemVisibility(0, true);
		}

		// Must run after the history check, because initResourceRefs reads hasLogin to pick the
		// visible rows.
		initResourceRefs();
		initPermissions();
	}

	private void initPermissions() {
		// Asks only when some permission is missing; the answer comes back under request code 22.
		if (EasyPermissionsEx.hasPermissions(this, needPermissionsJoin)) {
			LogUtil.d("btnClicked: hasPermissions");
		} else {
			EasyPermissionsEx.requestPermissions(this,
					getString(R.string.rationale),
					22, needPermissionsJoin);
		}
	}


	private void initResourceRefs() {
		// 头像、电话号码查看
		mobileLl = findViewById(R.id.mobile_ll);
		avatar = (ImageView) findViewById(R.id.avatar);
		verifyCodeLl = findViewById(R.id.verify_code_ll);
		previousNumTv = (TextView) findViewById(R.id.previous_login_num);

		mInviteCodeView = (CCPClearEditText) findViewById(R.id.invite_code);
		mInviteCodeView.setHint(getSpannableString(R.string.login_prompt_invite_code_hint));
		mInviteCodeView.setVisibility(View.GONE);
		// Returning user: the avatar and stored number are shown, and the number entry and SMS
		// rows are hidden.
		if (hasLogin) {
			avatar.setVisibility(View.VISIBLE);
			previousNumTv.setVisibility(View.VISIBLE);
			mobileLl.setVisibility(View.GONE);
			verifyCodeLl.setVisibility(View.GONE);
			GlideHelper.display(LoginActivity.this, AppMgr.getHistoryPhotoUrl(), null, AppMgr.getLoginedUserName(), AppMgr.getLoginedAccount(), avatar);
		} else {
			avatar.setVisibility(View.GONE);
			previousNumTv.setVisibility(View.GONE);
			mobileLl.setVisibility(View.VISIBLE);

		}

		mobileEt = (CCPClearEditText) findViewById(R.id.mobile);
		verify_code = (TextView) findViewById(R.id.verify_code);
		passwordEt = (CCPClearEditText) findViewById(R.id.password);
		mobileEt.setHint(getSpannableString(R.string.login_prompt_mobile_hint));
		passwordEt.setHint(getSpannableString(R.string.login_prompt_invite_tips));
		verify_code.setHint(getSpannableString(R.string.str_write_pic_verify_code));
		mobileEt.requestFocus();
		// Filled before the text watcher is attached below, so this first fill does not change
		// needVerify.
		mobileEt.setText(previousPhoneNum);
		// The label shows the stored number after a fixed prefix; requetLogin reads that number
		// while the label is visible.
		previousNumTv.setText("+86 " + previousPhoneNum);

		signBtn = (Button) findViewById(R.id.sign_in_button);
		signBtn.setOnClickListener(this);
		verifyCodeEt = (CCPClearEditText) findViewById(R.id.verify_code);
		verifyCodeBtn = (Button) findViewById(R.id.get_verify_code);
		verifyCodeBtn.setOnClickListener(this);
		registerTv = (TextView) findViewById(R.id.tv_register);
		registerTv.setOnClickListener(this);
		// The register link is hidden and disabled, although its click handler is still set.
		registerTv.setVisibility(View.INVISIBLE);
		registerTv.setEnabled(false);
		forgetPwdTv = (TextView) findViewById(R.id.tv_forgetPwd);
		forgetPwdTv.setOnClickListener(this);

		mobileEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// With no stored number to compare against, verification stays required.
				if (previousPhoneNum == null) {
					needVerify = true;
					return;
				}
				// An exact match with the stored number hides the SMS row and clears needVerify;
				// any other text sets it.
				if (previousPhoneNum.equals(s.toString())) {
					verifyCodeLl.setVisibility(View.GONE);
					needVerify = false;
				} else {
					needVerify = true;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});

		mVerifyCodeView = (VerifyCodeView) findViewById(R.id.verifyCodeView);
		mVerifyCodeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getImgCode();
			}
		});

		imgCodeEt = (CCPClearEditText) findViewById(R.id.verifyCodeEt);
		mScrollView = (ScrollView) findViewById(R.id.ytx_scrollView);
		mResizeLayout = (ResizeLayout) findViewById(R.id.ytx_resize_lv);
		mResizeLayout.setOnResizeLayoutSizeChangedListener(mOnResizeLayoutSizeChangedListener);

		mobileEt.setOnFocusChangeListener(mOnFocusChangeListener);
		passwordEt.setOnFocusChangeListener(mOnFocusChangeListener);
		mInviteCodeView.setOnFocusChangeListener(mOnFocusChangeListener);
		imgCodeEt.setOnFocusChangeListener(mOnFocusChangeListener);
		// Fetches the first captcha here, so codeKey is set before the first sign-in.
		getImgCode();
	}

	public SpannableString getSpannableString(int resStringId) {
		// Hints are drawn at 14dp converted to pixels for this screen's density.
		int lev1Size = BackwardSupportUtil.fromDPToPix(this, 14);
		return BackwardSupportUtil.getText(this, getString(resStringId), lev1Size);
	}

	@Override
	public LoginPresenter getPresenter() {
		// When mPresenter is still null, a new LoginPresenter is returned without being stored
		// here.
		if (mPresenter == null) {
			return new LoginPresenter();
		}
		return mPresenter;
	}

	/**
	 * 刷新验证码
	 */
	private void getImgCode() {
		// Typed text is cleared because it belonged to the previous image; codeKey now matches the
		// new one.
		imgCodeEt.setText("");
		codeKey = UserManager.getImgCode(mVerifyCodeView, mVerifyCodeView.getVerifyCodePic());
	}

	@Override
	protected boolean isEnableSwipe() {
		return false;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected String[] getReceiverAction() {
		return new String[]{CASIntent.DOWNLOAD_ENTERPRISE_SUCCESS, CASIntent.DOWNLOAD_ENTERPRISE_FAILURE};
	}

	@Override
	protected void onHandleReceiver(Context context, Intent intent) {
		super.onHandleReceiver(context, intent);
		// Only an empty or missing action is filtered out; no action gets further handling here.
		if (intent == null || TextUtils.isEmpty(intent.getAction())) {
			return;
		}

	}

	// 发送登录请求，企业ID由手动输入或接口查询
	private void requetLogin(String compId) {
		hideSoftKeyboard();
		// While the stored-number label is visible, that number is used; otherwise the trimmed
		// entry text is.
		String phoneNumber = previousNumTv.getVisibility() == View.VISIBLE ? previousPhoneNum : mobileEt.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.showMessage(R.string.input_mobile);
			return;
		}
		// A true result from checkPsw stops the login before any dialog is shown.
		if (LoginCheckUtils.checkPsw(passwordEt.getText().toString())) {
			return;
		}
		showPostingDialog(R.string.login_posting);

		psw = passwordEt.getText().toString().trim();
		String smsCode = null;
		if (needVerify) {
			smsCode = verifyCodeEt.getText().toString();
		}
		String verifyCode = imgCodeEt.getText().toString().trim();
		String invite = mInviteCodeView.getText().toString();
		if (mPresenter == null) {
			return;
		}

		// compId is "" from the sign-in button, or the chosen company id when sent again from the
		// enterprise chooser.
		mPresenter.login(compId, invite, true, LoginCheckUtils.PurposeType.LoginType, phoneNumber,
				psw, codeKey, verifyCode);
	}

	@Override
	public void onLoginSuccess(RXClientInfo userInfo) {
		dismissDialog();
		// With no plugin user there is nothing to route to, so only the dialog is closed.
		if (AppMgr.getPluginUser() == null) {
			return;
		}
		String fmpasswd = AppMgr.getPluginUser().getFmpasswd();
		String password = passwordEt.getText().toString().trim();
		// A value of "1" forces a password change: the current password is passed on and this
		// screen is closed.
		if ("1".equals(fmpasswd)) {
			UserManager.doForceModifyPassword(LoginActivity.this, UserManager.MODIFY_PASSWORD, password, -1);
			finish();
			return;
		}
		// A password that fails the format check gets the same forced change, after a message
		// about the limit.
		if (!CheckUtil.checkPswString(psw)) {
			ToastUtil.showMessage(getString(R.string.input_psw_limit));
			UserManager.doForceModifyPassword(LoginActivity.this, UserManager.MODIFY_PASSWORD, password, -1);
			finish();
			return;
		}
		// Only when neither check diverts does the presenter launch the next screen.
		mPresenter.doLauncherAction(this);
	}

	@Override
	public void onLoginFailed(String code, String msg) {
		dismissDialog();
		// A fresh image and key are fetched, so the next attempt is made against a new captcha.
		getImgCode();
	}

	@Override
	public void onLoginMultiEnterprise(final List<ClientAuthMult> mults) {
		dismissDialog();
		if (mults == null || mults.size() <= 0) {
			return;
		}
		ListMenuFactory.showBusinessMenu(getActivity(), mults, new ActionMenu.OnActionMenuItemSelectedListener() {
			@Override
			public void OnActionMenuSelected(MenuItem menuItem, int position) {

				// position indexes mults in the order it was given to the menu.
				ClientAuthMult mult = mults.get(position);
				requetLogin(mult.getCompId());
			}
		});
		return;
	}

	@Override
	public void showLoginImage(RXVoipUserInfo voipUser) {
		if (voipUser != null) {
			// Name fallback: the nickname, else the account, else the sex field value.
			String name = BackwardSupportUtil.isNullOrNil(voipUser.getNickname()) ? voipUser.getAccount() : voipUser.getNickname();
			name = BackwardSupportUtil.isNullOrNil(name) ? voipUser.getSex() : name;
			GlideHelper.display(LoginActivity.this, voipUser.getPhotourl(),
					voipUser.getUrlmd5(), name, voipUser.getAccount(), avatar);
		}
	}

	@Override
	public void onEnvironmentConfigSuccess() {
		ToastUtil.showMessage("环境切换成功");
		// Once the environment switch succeeds, the invite code can no longer be edited.
		mInviteCodeView.setEnabled(false);
	}

	@Override
	public void onEnvironmentConfigFailed(String code, String msg) {
		dismissDialog();
		ToastUtil.showMessage(msg);
	}

	@Override
	public void getVerifyCodeFailed(String code, String msg) {
	}

	@Override
	public void getVerifyCodeSuccess() {
		verifyCodeBtn.setEnabled(false);
		verifyCodeBtn.setText(restTime + "s");

		// restTime 60 gives 60000 ms. onTick shows the remaining whole seconds (for example, 45300
		// ms shows 45), and onFinish re-enables the button.
		mCountDownTimer = new CountDownTimer(restTime * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				int timeTick = (int) millisUntilFinished / 1000;
				verifyCodeBtn.setText(timeTick + "");
			}

			@Override
			public void onFinish() {
				verifyCodeBtn.setText("重新获取");
				verifyCodeBtn.setEnabled(true);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops later ticks from touching views after the activity is gone.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
		super.onDestroy();
	}

	void handleNavigation() {
		// Back with a history account restores the returning-user view. Setting the stored number
		// fires the watcher, which hides the SMS row, and the password is cleared and focused.
		if (hasLogin) {
			hideSoftKeyboard();
			setDisplayHomeAsUpEnabled(false);
			setSingleActionMenuItemVisibility(0, true);
			mInviteCodeView.setVisibility(View.GONE);
			avatar.setVisibility(View.VISIBLE);
			mobileEt.setText(previousPhoneNum);
			previousNumTv.setVisibility(View.VISIBLE);
			mobileLl.setVisibility(View.GONE);
			verifyCodeLl.setVisibility(View.GONE);
			passwordEt.requestFocus();
			passwordEt.setText("");
			needVerify = false;

		} else {
			// With no history account, back simply leaves the screen.
			hideSoftKeyboard();
			finish();
		}
	}

	void handleSwitchAccount() {
		hideSoftKeyboard();
		// The up arrow is shown so that back goes through handleNavigation to return to the stored
		// account.
		setDisplayHomeAsUpEnabled(true);
		setSingleActionMenuItemVisibility(0, false);
		mInviteCodeView.setVisibility(View.GONE);
		avatar.setVisibility(View.GONE);
		previousNumTv.setVisibility(View.GONE);
		mobileLl.setVisibility(View.VISIBLE);
		// Clearing the number fires the watcher, which sets needVerify whenever a stored number
		// exists.
		mobileEt.setText("");
		mobileEt.requestFocus();
		passwordEt.setText("");
		imgCodeEt.setText("");
		// A new captcha and key are fetched for the new account.
		getImgCode();
	}


	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.sign_in_button) { // 登陆按钮
			// The first attempt carries no company id; a multi-enterprise reply supplies one.
			requetLogin("");
		} else if (view.getId() == R.id.tv_register) { // 注册跳转按钮
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
		} else if (view.getId() == R.id.get_verify_code) { // 获取短信验证码按钮
			// A true result from checkAcount stops the request.
			if (LoginCheckUtils.checkAcount(mobileEt.getText().toString())) {
				return;
			}
			// 主动获取验证码 注册活动跳转中也需要获取验证码，都是短信验证码，获取验证码的目的一样
			String purpose = LoginCheckUtils.PurposeType.LoginType.value();
			// 是语音还是短信验证码
			String voiceAuth = LoginCheckUtils.VerifyCodeType.SmsValicode.value();
		} else if (view.getId() == R.id.tv_forgetPwd) { // 账号管理--忘记密码跳转
			Intent intent = new Intent(LoginActivity.this, SettingPhoneNumInputActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * EditText焦点切换监听，获得焦点时滚动到对应输入框
	 */
	View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// Only gaining focus triggers a scroll; losing focus is ignored.
			if (!hasFocus)
				return;
			doFullScroll();
		}
	};

	/**
	 * Picks the scroll target by the focused field. Captcha scrolls down by a full view height.
	 * Password or invite scrolls to that field's top. Anything else scrolls to the number field.
	 * Each scroll is posted so it runs after the current focus or resize event is handled.
	 */
	private void doFullScroll() {
		if (imgCodeEt.isFocused()) {
			findViewById(R.id.fix_bottom_lv).post(new Runnable() {

				@Override
				public void run() {
					mScrollView.smoothScrollBy(0, mScrollView.getHeight());
				}
			});
		} else if (passwordEt.isFocused()) {
			ECHandlerHelper.postRunnOnUI(new Runnable() {

				@Override
				public void run() {
					mScrollView.scrollTo(0, passwordEt.getTop());
				}
			});

		} else if (mInviteCodeView.isFocused()) {
			ECHandlerHelper.postRunnOnUI(new Runnable() {

				@Override
				public void run() {
					mScrollView.scrollTo(0, mInviteCodeView.getTop());
				}
			});

		} else {
			ECHandlerHelper.postRunnOnUI(mScrollToBottom);
		}
	}

	/**
	 * Scrolls to the top of the number field, not to the bottom of the form.
	 */
	private Runnable mScrollToBottom = new Runnable() {
		@Override
		public void run() {
			mScrollView.scrollTo(0, mobileEt.getTop());
		}
	};


}
