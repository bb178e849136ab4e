/*
 * Runs a password login screen that first asks the server for this device's registration state.
 * Depending on the answer, it shows a domain account and password form, starts a login
 * automatically, or sends the user to phone binding or device unlocking. Replies from ApiClient
 * arrive on mHandler as message codes: device status 100/-4, credential check 111/-7, and user
 * info 116/-6. LoginThread reports its steps and its result on statusHandler, whose success path
 * runs a cache check and then opens Home. The fields deviceStatus, account, password,
 * loginFailCount, autoLoginPending and lockState carry state between these handlers and the click,
 * dialog, activity-result and connectivity callbacks.
 */
package cn.com.galnevan.EnterpriseHall.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.constant.BindConstants;
import cn.com.galnevan.EnterpriseHall.constant.LoginConstants;
import cn.com.galnevan.EnterpriseHall.core.BaseActivity;
import cn.com.galnevan.EnterpriseHall.core.CacheManager;
import cn.com.galnevan.EnterpriseHall.core.LoginThread;
import cn.com.galnevan.EnterpriseHall.db.AppAuthDao;
import cn.com.galnevan.EnterpriseHall.model.ApiResponse;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.service.DeviceStatusCallback;
import cn.com.galnevan.EnterpriseHall.service.LoginVerifyCallback;
import cn.com.galnevan.EnterpriseHall.service.UserInfoCallback;
import cn.com.galnevan.EnterpriseHall.util.IntentHelper;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.util.StatusBarHelper;
import cn.com.galnevan.EnterpriseHall.view.dialog.BindPhoneNumberDialog;
import cn.com.galnevan.EnterpriseHall.view.dialog.ConfirmDialog;
import cn.com.galnevan.EnterpriseHall.view.widget.CleanableEditText;
import cn.com.galnevan.EnterpriseHall.xmpp.util.XmppUtils;

import in.srain.cube.util.CLog;
import in.srain.cube.f.f;

/**
 * 域用户、域密码登录
 */
public class PswdLogin extends BaseActivity implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, ConfirmDialog.ConfirmListener,
        CleanableEditText.OnStatusChangeListener {
    /**
     * onGlobalLayout scrolls this view by the measured keyboard height so the inputs are not
     * hidden under the keyboard.
     */
    private ScrollView scrollView;

    private ImageView networkIcon;
    private ImageView deviceStatusIcon;
    private ImageView keyStatusIcon;
    private TextView networkText;
    private TextView deviceStatusText;
    private TextView keyStatusText;
    /**
     * Whether this box is visible decides where the account comes from. doLogin builds a new
     * prefixed account from it when it is visible, and reuses the stored "Account" preference when
     * it is hidden. onStatusChanged also requires it to hold text while it is visible.
     */
    private CleanableEditText domainAccountEdit;
    private CleanableEditText domainPasswordEdit;
    /**
     * ptrButton and cnpcButton act as a two-way toggle through onClick. They set ptrSelected,
     * which picks the "ptr/" or "cnpc/" prefix that doLogin puts before the typed account.
     */
    private Button ptrButton;
    private Button cnpcButton;
    private LinearLayout domainLayout;
    private TextView userWelcomeText;
    private TextView unlockDeviceText;
    private CheckBox savePasswordCheck;
    /**
     * The button's enabled look is its background alpha, 255 for enabled and 128 for disabled, set
     * together with setClickable. Every place that changes one of the two also changes the other.
     */
    private Button secLoginButton;
    private LinearLayout loadingLayout;
    /**
     * This view is looked up only in showLoading, so it stays null until the overlay has been
     * shown once. The handler branches that write to it run after doLogin or startAccountLogin,
     * and both of those call showLoading first.
     */
    private TextView secStateText;
    private AnimationDrawable loadingAnimation;
    /**
     * Singleton taken in initData. Each request gets a callback built with mHandler, a success
     * code and a failure code, and the reply comes back through handleMessage.
     */
    private ApiClient loginManager;

    /**
     * Used by both credential verification and LoginThread. It starts as the saved "Password"
     * preference, is replaced by the typed text on each login tap, and is cleared when the
     * "isLogoutBack" flag is seen.
     */
    private String password;
    private String username;
    /**
     * The -4 failure branch sets this back to -2. onClick treats -2 like the "user binding in
     * progress" status and re-requests the status when the unlock text is tapped.
     */
    private int deviceStatus = -2;// -2: 未获取到设备注册状态
    /**
     * Holds the current connectivity state. onClick ignores login taps while it is false.
     */
    private boolean networkConnected;
    /**
     * Set from the starting state in initViews and set to true by the receiver, which never resets
     * it on disconnect. So the receiver re-requests device status at most once, and only if the
     * activity started offline.
     */
    private boolean wasNetworkConnected;
    /**
     * When true, the next IS_DEVICE_REGISTER status reply clears it and calls startAccountLogin
     * straight away, unless errorFromIntent is set. It is set after a successful phone binding and
     * on a retry tap when auto-login data exists.
     */
    private boolean autoLoginPending;
    /**
     * A domain-prefixed account such as "ptr/jdoe". doLogin sets it, or the status reply fills it
     * from the stored "Account". Hints show it with "/" replaced by a backslash, and the 111
     * branch compares it with the stored account.
     */
    private String account;
    /**
     * Sent with every verifyLogin call and counted up by the -7 branch. It goes back to zero on
     * verification success, on an unlock, on logout return and on unknown error types.
     */
    private int loginFailCount;
    /**
     * Defaults to 5 until the first status reply overwrites it from "PswdErrorMaxNum". The -7
     * branch counts password failures only while this value is positive.
     */
    private int maxPswdErrorNum = 5;

    /**
     * Tells onConfirm what to do once the shared confirm dialog is accepted. BIND_PHONE_NUM opens
     * binding, LOCK_DEVICE opens unlocking, and other values do nothing.
     */
    private LoginLockState lockState = LoginLockState.NONE;
    /**
     * Read from the "isError" extra. When true, the status reply skips both automatic-login paths
     * and always shows the password form.
     */
    private boolean errorFromIntent;

    /**
     * initData must run before initViews, and views must exist before the receiver is registered.
     * The network state from initViews then decides whether to request device status now or show
     * the offline link.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pswd_login);

        StatusBarHelper.setStatusBar(this);

        CLog.d("BaseActivity", "deviceId = " + application.deviceId);

        errorFromIntent = getIntent().getBooleanExtra("isError", false);

        // initViews calls refreshPasswordView, which picks its layout from the saved password that
        // initData loads, so this order matters.
        initData();
        initViews();

        // 打开网络状态的广播接收器
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered only after initViews because onReceive writes to the network views. onDestroy
        // unregisters it.
        registerReceiver(networkReceiver, filter);
        // Hides every input until the status reply decides which form to show.
        showWelcomeOnly();
        if (networkConnected) {
            requestDeviceStatus();
        } else {
            // Offline: the unlock text becomes a link. While networkConnected is false, onClick
            // sends it to the Wi-Fi settings screen.
            userWelcomeText.setText(R.string.no_network_tip);
            unlockDeviceText.setVisibility(View.VISIBLE);
            unlockDeviceText.setText(R.string.click_to_set_network);
        }

        // The "isLogoutBack" flag wipes the saved and typed password and turns auto-login off, so
        // the next login needs the password typed again. The flag is written back to false so this
        // runs once.
        if (PreferenceUtils.getBoolean(this, "isLogoutBack")) {
            password = "";
            autoLoginPending = false;
            loginFailCount = 0;
            PreferenceUtils.put(this, "Password", password);
            PreferenceUtils.put(this, "isLogoutBack", false);
            domainPasswordEdit.setText(password);
        }
    }

    /**
     * The type is BindFlag.TRUE when binding a phone number and FALSE when unlocking with an
     * already bound number, as onConfirm chooses. Non-tablets open BindPhoneNumberAct with request
     * code 100, handled in onActivityResult. Tablets show a dialog whose dismiss listener does the
     * same follow-up. Both paths end by calling requestDeviceStatus to rebuild the screen.
     */
    private void showBindPhoneDialog(final int type) {
        if (!application.isTablet) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            bundle.putBoolean("isModify", false);
            IntentHelper.startForResult(PswdLogin.this, BindPhoneNumberAct.class, bundle, 100);

            // 从右边进入，左边退出
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        } else {
            // 显示对话框
            BindPhoneNumberDialog dialog = new BindPhoneNumberDialog(this, R.style.LoadingDialog, type);
            dialog.getWindow().setWindowAnimations(R.style.dialog_anim_style_2);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    hideLoading();
                    // 如果是绑定手机号成功, 则走账号登录流程
                    if (type == BindConstants.BindFlag.TRUE.getValue()) {
                        boolean isBindPhoneNum = PreferenceUtils.getBoolean(application, "IsBindPhoneNumber");
                        String phoneNum = PreferenceUtils.getString(application, "PhoneNumber");
                        if (isBindPhoneNum && !TextUtils.isEmpty(phoneNum)) {
                            autoLoginPending = true;
                            userWelcomeText.setVisibility(View.VISIBLE);
                            domainAccountEdit.setVisibility(View.GONE);
                            domainLayout.setVisibility(View.GONE);
                            requestDeviceStatus();
                        } else {
                            hideLoading();
                        }
                    } else {
                        // Unlock path: the failure count restarts at zero so the user gets all
                        // maxPswdErrorNum attempts again, and the status request rebuilds the
                        // form.
                        loginFailCount = 0;
                        userWelcomeText.setVisibility(View.VISIBLE);
                        domainAccountEdit.setVisibility(View.GONE);
                        domainLayout.setVisibility(View.GONE);
                        // 回到域用户、域密码登录页面
                        requestDeviceStatus();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Keeps the network indicator in step with connectivity broadcasts and starts the delayed
     * status request when the activity began offline.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 如果相等的话就说明网络状态发生了变化
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                CLog.d("BaseActivity", "有网络状态变化...");
                if (networkUtil.ac(application)) {
                    networkConnected = true;
                    networkText.setText(R.string.net_on);
                    networkText.setTextColor(accentColor);

                    if (f.ab(application)) {
                        networkIcon.setBackgroundResource(R.mipmap.wifi_on);
                    } else {
                        networkIcon.setBackgroundResource(R.mipmap.gnet_on);
                    }
                    // wasNetworkConnected is only false here when initViews found no network. The
                    // first connected broadcast after that fetches device status, and later ones
                    // do not.
                    if (!wasNetworkConnected) {
                        wasNetworkConnected = true;
                        showWelcomeOnly();
                        requestDeviceStatus();
                    }

                } else {
                    // Losing the network only changes the indicator. The form stays as it is, but
                    // login taps are ignored and the unlock link opens settings while this flag is
                    // false.
                    networkConnected = false;
                    networkIcon.setBackgroundResource(R.mipmap.net_off);
                    networkText.setText(R.string.net_off);
                    networkText.setTextColor(normalTextColor);
                }
            }
        }
    };

    /**
     * Hides the overlay, marks the app logged in and saves the checkbox choice. commit() writes
     * synchronously, so the values are stored before Home starts. For example, with the box
     * unchecked, "AutoLogin" becomes false and "Password" becomes "", so on the next start
     * refreshPasswordView finds no password and shows the account form.
     */
    private void goHome() {
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingAnimation.stop();
            loadingLayout.setVisibility(View.INVISIBLE);
        }
        application.setLoggedIn(true);
        SharedPreferences.Editor infoEditor = PreferenceUtils.getEditor(application);
        if (savePasswordCheck.isChecked()) {
            infoEditor.putBoolean("AutoLogin", true);
        } else {
            infoEditor.putBoolean("AutoLogin", false);
        }
        infoEditor.putString("Password", savePasswordCheck.isChecked() ? password : "");
        infoEditor.commit();
        Intent intent = new Intent(PswdLogin.this, Home.class);
        // 如果首页是从通知进入
        if (getIntent().hasExtra("NOTIFICATION_TYPE")) {
            intent.putExtras(getIntent().getExtras());
        }
        // CLEAR_TOP together with finish() leaves Home on top without this login screen below it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        // 从右边进入，左边退出
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Receives the result of BindPhoneNumberAct, started with request code 100. The overlay is
     * hidden for any result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        hideLoading();
        if (requestCode == 100) {
            switch (resultCode) {
            // 确定按钮
                case RESULT_OK: {
                    // an unlock returns no data
                    if (data == null || !data.hasExtra("isBindSuccess")) {
                        loginFailCount = 0;
                    } else {
                        autoLoginPending = true;
                    }
                    userWelcomeText.setVisibility(View.VISIBLE);
                    domainAccountEdit.setVisibility(View.GONE);
                    domainLayout.setVisibility(View.GONE);
                    // 回到域用户、域密码登录页面
                    requestDeviceStatus();
                }
                    break;
                // 取消按钮
                case RESULT_CANCELED: {
                    // Cancel only hides the overlay and leaves the current form as it is.
                    hideLoading();
                }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * application.isInitialized is set here on every resume and cleared in onDestroy.
     */
    @Override
    protected void onResume() {
        application.isInitialized = true;

        // Same reset as in onCreate, but also clears lockState. onCreate writes the flag back to
        // false, so this branch only acts when the flag was set after onCreate ran.
        if (PreferenceUtils.getBoolean(this, "isLogoutBack")) {
            hideLoading();
            loginFailCount = 0;
            autoLoginPending = false;
            password = "";
            PreferenceUtils.put(this, "Password", password);
            PreferenceUtils.put(this, "isLogoutBack", false);
            domainPasswordEdit.setText(password);
            lockState = LoginLockState.NONE;
            // "UnBindDevice" also empties the account box and re-fetches the device status, so the
            // form is rebuilt for the device's new state. The flag is cleared so this happens
            // once.
            if (PreferenceUtils.getBoolean(this, "UnBindDevice")) {
                PreferenceUtils.put(this,"UnBindDevice",false);
                domainAccountEdit.setText("");
                showWelcomeOnly();
                requestDeviceStatus();
            }

        }

        super.onResume();
    }

    /**
     * Quits the whole application and returns true to report the exit request as handled.
     */
    @Override
    public boolean onExitRequested() {
        application.quit();
        return true;
    }

    /**
     * Undoes onResume's isInitialized flag and unregisters the receiver from onCreate. Every
     * registerReceiver call needs a matching unregister.
     */
    @Override
    protected void onDestroy() {
        application.isInitialized = false;
        unregisterReceiver(networkReceiver);

        super.onDestroy();
    }

    /**
     * 初始化应用信息
     */
    private void initData() {
        password = PreferenceUtils.getString(this,"Password");
        loginManager = ApiClient.getInstance();
        PreferenceUtils.put(application, "account", "");
        loginFailCount = 0;
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        loadingLayout = (LinearLayout) findViewById(R.id.line_loading);
        // An alpha of 164 out of 255 makes the overlay black at about 64% opacity.
        loadingLayout.setBackgroundColor(Color.argb(164, 0, 0, 0)); // 设置loading为半透明
        networkIcon = (ImageView) findViewById(R.id.iv_network);
        deviceStatusIcon = (ImageView) findViewById(R.id.iv_device_status);
        keyStatusIcon = (ImageView) findViewById(R.id.iv_key_status);

        networkText = (TextView) findViewById(R.id.tv_network);
        deviceStatusText = (TextView) findViewById(R.id.tv_device_status);
        unlockDeviceText = (TextView) findViewById(R.id.tv_unlock_device);
        keyStatusText = (TextView) findViewById(R.id.tv_key_status);
        domainAccountEdit = (CleanableEditText) findViewById(R.id.et_domain_account);
        domainPasswordEdit = (CleanableEditText) findViewById(R.id.et_domain_password);

        domainLayout = (LinearLayout) findViewById(R.id.line_domain);
        ptrButton = (Button) findViewById(R.id.btn_ptr);
        cnpcButton = (Button) findViewById(R.id.btn_cnpc);

        userWelcomeText = (TextView) findViewById(R.id.tv_user_welcome);
        savePasswordCheck = (CheckBox) findViewById(R.id.cb__save_password);
        secLoginButton = (Button) findViewById(R.id.btn_sec_login);

        ptrButton.setOnClickListener(this);
        cnpcButton.setOnClickListener(this);
        secLoginButton.setOnClickListener(this);
        unlockDeviceText.setOnClickListener(this);

        savePasswordCheck.setChecked(PreferenceUtils.getBoolean(this, "AutoLogin"));
        // Both boxes report text changes to onStatusChanged, which keeps the login button's
        // enabled state in step with the inputs.
        domainAccountEdit.setOnStatusChangeListener(this); // 域用户输入框
        domainAccountEdit.setClearDrawableVisible(false);
        domainPasswordEdit.setOnStatusChangeListener(this); // 域密码输入框
        domainPasswordEdit.setClearDrawableVisible(false);
        // Layout changes on either box, such as the soft keyboard opening, call onGlobalLayout.
        domainAccountEdit.getViewTreeObserver().addOnGlobalLayoutListener(this);
        domainPasswordEdit.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Sets the starting network state. wasNetworkConnected is false only when starting
        // offline, which lets the receiver request device status on the first connection.
        if (!networkUtil.ac(this)) {
            networkIcon.setBackgroundResource(R.mipmap.net_off);
            networkText.setText(R.string.net_off);
            networkText.setTextColor(normalTextColor);
            networkConnected = false;
            wasNetworkConnected = false;
        } else {
            wasNetworkConnected = true;
            networkConnected = true;
            networkText.setText(R.string.net_on);
            networkText.setTextColor(accentColor);
            if (f.ab(this)) {
                networkIcon.setBackgroundResource(R.mipmap.wifi_on);
            } else {
                networkIcon.setBackgroundResource(R.mipmap.gnet_on);
            }
        }

        // The form is first chosen from the saved password, and the PTR domain is then selected by
        // default through the same onClick path that the button uses.
        refreshPasswordView();
        onClick(ptrButton); // 默认选择PTR域
    }

    /**
     * 刷新登录页面
     */
    private void refreshPasswordView() {
        if (!TextUtils.isEmpty(password)) {
            domainAccountEdit.setVisibility(View.GONE);
            domainLayout.setVisibility(View.GONE);
            userWelcomeText.setVisibility(View.VISIBLE);
            domainPasswordEdit.setText("");
            domainPasswordEdit.setHint(R.string.password_hint);

            secLoginButton.getBackground().setAlpha(255);
            secLoginButton.setClickable(true);
        } else {
            domainAccountEdit.setVisibility(View.VISIBLE);
            domainLayout.setVisibility(View.VISIBLE);
            userWelcomeText.setVisibility(View.GONE);
            domainPasswordEdit.setText("");
            domainPasswordEdit.setHint(R.string.domain_password_hint);

            secLoginButton.getBackground().setAlpha(128);
            secLoginButton.setClickable(false);
        }
    }

    /**
     * true means the "ptr/" prefix and false means "cnpc/". initViews sets it to true through
     * onClick(ptrButton).
     */
    boolean ptrSelected = true;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // 选择PTR域
            case R.id.btn_ptr: {
                ptrSelected = true;
                ptrButton.setBackgroundResource(R.drawable.blue_left_corner_bg);
                cnpcButton.setBackgroundResource(R.drawable.transparent_bg);
                ptrButton.setTextColor(getResources().getColor(R.color.white));
                cnpcButton.setTextColor(getResources().getColor(R.color.blue_alpha_3));
            }
                break;

            // 选择CNPC域
            case R.id.btn_cnpc: {
                ptrSelected = false;
                cnpcButton.setBackgroundResource(R.drawable.blue_right_corner_bg);
                ptrButton.setBackgroundResource(R.drawable.transparent_bg);
                cnpcButton.setTextColor(getResources().getColor(R.color.white));
                ptrButton.setTextColor(getResources().getColor(R.color.blue_alpha_3));
            }
                break;
            // The unlock text means different things depending on state. Offline, it opens Wi-Fi
            // settings. With an unknown status (-2) or a user binding in progress, it retries the
            // status request. On a registered device, it starts the login with the current
            // password. For any other status, it opens the phone-number unlock flow.
            case R.id.tv_unlock_device: {
                // click_to_set_network
                if (!networkConnected) {
                    // 建议用户点击这个警告设置网络
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                } else if (deviceStatus == -2 // 未获取到设备注册状态
                        || deviceStatus == LoginConstants.DeviceStatus.IS_REGISTER_BINDING_USER.getValue()) {
                    // 建议用户点击这个警告重试获取设备注册状态

                    if (PreferenceUtils.getBoolean(application, "AutoLogin")
                            && !TextUtils.isEmpty(password)) {
                        autoLoginPending = true;
                    }

                    userWelcomeText.setVisibility(View.VISIBLE);
                    // Stops repeat taps while the request runs. The -4, -7 and -6 branches of
                    // mHandler and cases 0 and 109 of statusHandler make the text clickable again.
                    unlockDeviceText.setClickable(false);
                    requestDeviceStatus();
                } else if (deviceStatus == LoginConstants.DeviceStatus.IS_DEVICE_REGISTER.getValue()) {
                    // 开始登录
                    unlockDeviceText.setClickable(false);
                    startAccountLogin();
                } else {
                    showBindPhoneDialog(BindConstants.BindFlag.FALSE.getValue());
                }
            }
                break;

            // Taps while offline do nothing. The typed text becomes the password for doLogin.
            case R.id.btn_sec_login: {
                // 点击登录
                hideSoftKeyboard();
                if (networkConnected) {
                    password = domainPasswordEdit.getText().toString();
                    doLogin();
                }
            }
                break;
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int i = getWindow().getDecorView().getRootView().getHeight() - rect.bottom;
        if (i > 0) {
            CLog.d("BaseActivity", "keyboardHeight = " + i);
            PreferenceUtils.put(application, "keyboardHeight", i);
            scrollView.smoothScrollTo(0, i);
        }

    }

    @Override
    public void onStatusChanged(boolean hasText, String text) {
        if (hasText) {
            String pswdStr = domainPasswordEdit.getText().toString();

            if (domainAccountEdit.getVisibility() == View.VISIBLE) {
                if (domainAccountEdit.getText().toString().length() < 1 || pswdStr.length() < 1) {
                    secLoginButton.getBackground().setAlpha(128);
                    secLoginButton.setClickable(false);
                } else {
                    secLoginButton.getBackground().setAlpha(255);
                    secLoginButton.setClickable(true);
                }
            } else {
                if (pswdStr.length() < 1) {
                    secLoginButton.getBackground().setAlpha(128);
                    secLoginButton.setClickable(false);
                } else {
                    secLoginButton.getBackground().setAlpha(255);
                    secLoginButton.setClickable(true);
                }
            }
        } else {
            secLoginButton.getBackground().setAlpha(128);
            secLoginButton.setClickable(false);
        }
    }

    /**
     * 显示仅显示用户欢迎语界面
     */
    private void showWelcomeOnly() {
        userWelcomeText.setVisibility(View.VISIBLE);
        unlockDeviceText.setVisibility(View.GONE);
        domainAccountEdit.setVisibility(View.GONE);
        domainLayout.setVisibility(View.GONE);
        domainPasswordEdit.setVisibility(View.GONE);
        savePasswordCheck.setVisibility(View.GONE);
        secLoginButton.setVisibility(View.GONE);
    }

    /**
     * 获取设备注册状态
     */
    private void requestDeviceStatus() {
        setInputEnabled(false);
        userWelcomeText.setText(R.string.getDeviceStatus);
        loginManager.getDeviceStatus(new DeviceStatusCallback(mHandler, 100, -4));
    }

    /**
     * Handles the ApiClient replies: 100/-4 for device status, 111/-7 for credential verification,
     * 116/-6 for user info, and 109 for a logout refresh. Each branch shows the matching form and,
     * where needed, starts the next request.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String message = null;
            switch (msg.what) {

                // 获取设备注册状态成功
                case 100: {
                    // msg.obj carries the status as an Integer. The failure limit is reloaded from
                    // preferences on every reply, so the -7 branch uses the latest value.
                    deviceStatus = (Integer) msg.obj;
                    maxPswdErrorNum = PreferenceUtils.getInt(application, "PswdErrorMaxNum");

                    // 获取KEY绑定状态
                    String keyNOs = PreferenceUtils.getString(application, "KeyNOs");
                    if (TextUtils.isEmpty(keyNOs)) {
                        keyStatusIcon.setBackgroundResource(R.mipmap.card_off);
                        keyStatusText.setText(R.string.no_bind);
                        keyStatusText.setTextColor(normalTextColor);
                    } else {
                        keyStatusIcon.setBackgroundResource(R.mipmap.card_on);
                        keyStatusText.setText(R.string.has_bind);
                        keyStatusText.setTextColor(accentColor);
                    }

                    // A deleted device gets a fresh account form: both boxes are emptied and focus
                    // goes to the account box.
                    if (deviceStatus == LoginConstants.DeviceStatus.IS_DEVICE_DELETED.getValue()) {
                        // 解绑
                        setInputEnabled(true);
                        deviceStatusIcon.setBackgroundResource(R.mipmap.device_register_off);
                        deviceStatusText.setText(R.string.no_registered);
                        deviceStatusText.setTextColor(normalTextColor);
                        userWelcomeText.setVisibility(View.GONE);
                        unlockDeviceText.setVisibility(View.GONE);
                        domainAccountEdit.setVisibility(View.VISIBLE);
                        domainLayout.setVisibility(View.VISIBLE);
                        domainPasswordEdit.setVisibility(View.VISIBLE);
                        savePasswordCheck.setVisibility(View.VISIBLE);
                        secLoginButton.setVisibility(View.VISIBLE);

                        domainPasswordEdit.setHint(R.string.domain_password_hint);
                        secLoginButton.setText(R.string.sec_login);
                        domainPasswordEdit.setText("");
                        domainPasswordEdit.clearFocus();
                        domainAccountEdit.requestFocus();
                        domainAccountEdit.setText("");
                    } else if (deviceStatus == LoginConstants.DeviceStatus.IS_DEVICE_REGISTER.getValue()) {
                        // 设备绑定
                        deviceStatusIcon.setBackgroundResource(R.mipmap.device_register_on);
                        deviceStatusText.setText(R.string.has_registered);
                        deviceStatusText.setTextColor(accentColor);
                        username = PreferenceUtils.getString(application, "UserName");
                        account = PreferenceUtils.getString(application, "Account");

                        userWelcomeText.setVisibility(View.VISIBLE);
                        domainAccountEdit.setVisibility(View.GONE);
                        domainLayout.setVisibility(View.GONE);
                        // The welcome text prefers the stored user name and falls back to the
                        // account. If both are empty, it keeps the status text set by
                        // requestDeviceStatus.
                        if (!TextUtils.isEmpty(username)) {
                            userWelcomeText.setText(getString(R.string.login_user_welcome, username));
                        } else if (!TextUtils.isEmpty(account)) {
                            userWelcomeText.setText(getString(R.string.login_user_welcome, account));
                        }

                        boolean autoLogin = PreferenceUtils.getBoolean(application, "AutoLogin");

                        // An armed autoLoginPending, for example after binding or a retry tap,
                        // logs in at once unless the screen was opened with "isError".
                        if (autoLoginPending && !errorFromIntent) {
                            // 自动进行登录
                            autoLoginPending = false;
                            startAccountLogin();
                        } else {
                            boolean isBindPhoneNum = PreferenceUtils.getBoolean(application, "IsBindPhoneNumber");
                            // With auto-login saved, a stored password and a bound phone, the user
                            // is shown a tap-to-log-in link rather than the form. Tapping it
                            // reaches the IS_DEVICE_REGISTER case in onClick.
                            if (autoLogin && !TextUtils.isEmpty(password) && isBindPhoneNum && !errorFromIntent) {
                                showWelcomeOnly();
                                unlockDeviceText.setVisibility(View.VISIBLE);
                                unlockDeviceText.setText(R.string.click_to_auto_login);
                            } else {
                                setInputEnabled(true);
                                unlockDeviceText.setVisibility(View.GONE);
                                domainPasswordEdit.setVisibility(View.VISIBLE);
                                // The hint shows the account with the slash swapped, for example
                                // "ptr/jdoe" becomes "ptr\jdoe". The button state then follows
                                // whatever is already typed.
                                domainPasswordEdit.setHint(getString(R.string.input_account_password_hint, account
                                        .replace("/", "\\")));
                                domainAccountEdit.clearFocus();
                                domainPasswordEdit.requestFocus();

                                savePasswordCheck.setVisibility(View.VISIBLE);
                                secLoginButton.setVisibility(View.VISIBLE);
                                secLoginButton.setText(R.string.sec_login);
                                if (domainPasswordEdit.getText().length() < 1) {
                                    secLoginButton.getBackground().setAlpha(128);
                                    secLoginButton.setClickable(false);
                                } else {
                                    secLoginButton.getBackground().setAlpha(255);
                                    secLoginButton.setClickable(true);
                                }
                            }
                        }
                    } else if (deviceStatus == LoginConstants.DeviceStatus.IS_REGISTER_NO_BIND_USER.getValue()) {
                        // 设备注册 无用户绑定
                        hideLoading();

                        deviceStatusIcon.setBackgroundResource(R.mipmap.device_register_on);
                        deviceStatusText.setText(R.string.has_registered);
                        deviceStatusText.setTextColor(accentColor);
                        userWelcomeText.setVisibility(View.GONE);
                        unlockDeviceText.setVisibility(View.GONE);
                        domainAccountEdit.setVisibility(View.VISIBLE);
                        domainAccountEdit.setText("");
                        domainAccountEdit.clearFocus();
                        domainLayout.setVisibility(View.VISIBLE);
                        domainPasswordEdit.setVisibility(View.VISIBLE);
                        savePasswordCheck.setVisibility(View.VISIBLE);
                        secLoginButton.setVisibility(View.VISIBLE);

                        domainPasswordEdit.setHint(R.string.domain_password_hint);
                        domainPasswordEdit.setText("");
                        domainPasswordEdit.clearFocus();

                        secLoginButton.setText(R.string.sec_login);

                    } else if (deviceStatus == LoginConstants.DeviceStatus.IS_REGISTER_BINDING_USER.getValue()) {
                        // 设备注册 有用户正在绑定
                        deviceStatusIcon.setBackgroundResource(R.mipmap.device_register_on);
                        deviceStatusText.setText(R.string.has_registered);
                        deviceStatusText.setTextColor(accentColor);
                        showWelcomeOnly();
                        userWelcomeText.setText(R.string.is_register_binding_user);
                        unlockDeviceText.setVisibility(View.VISIBLE);
                        unlockDeviceText.setText(R.string.click_to_retry);
                    } else if (deviceStatus == LoginConstants.DeviceStatus.IS_REGISTER_CHECK_FAILURE.getValue()) {

                        deviceStatusIcon.setBackgroundResource(R.mipmap.device_register_on);
                        deviceStatusText.setText(R.string.has_registered);
                        deviceStatusText.setTextColor(accentColor);
                        showWelcomeOnly();
                        userWelcomeText.setText(getString(R.string.apply_register_check_failure));
                    } else if (deviceStatus == LoginConstants.DeviceStatus.IS_DEVICE_NOT_USED.getValue()) {
                        // 未激活设备
                        deviceStatusIcon.setBackgroundResource(R.mipmap.device_register_off);
                        deviceStatusText.setText(R.string.is_not_used);
                        deviceStatusText.setTextColor(normalTextColor);
                        showWelcomeOnly();
                        userWelcomeText.setText(getString(R.string.is_device_not_used, application.deviceId));
                        unlockDeviceText.setVisibility(View.VISIBLE);
                        unlockDeviceText.setText(R.string.use_phone_number_unlock_device);
                    }

                }
                    break;

                // 获取设备注册状态失败
                case -4: {
                    CLog.d("BaseActivity", "获取设备注册信息失败");
                    deviceStatus = -2;
                    userWelcomeText.setVisibility(View.VISIBLE);
                    userWelcomeText.setText(getString(R.string.get_device_status_failure));
                    domainAccountEdit.setVisibility(View.GONE);
                    domainLayout.setVisibility(View.GONE);
                    domainPasswordEdit.setVisibility(View.GONE);
                    savePasswordCheck.setVisibility(View.GONE);
                    secLoginButton.setVisibility(View.GONE);
                    unlockDeviceText.setVisibility(View.VISIBLE);
                    unlockDeviceText.setClickable(true);
                    unlockDeviceText.setText(R.string.click_to_retry);
                }
                    break;

                // 登录验证失败
                case -7: {
                    CLog.d("BaseActivity", "登录验证失败");
                    lockState = LoginLockState.NONE;
                    hideLoading();
                    unlockDeviceText.setClickable(true);
                    // 清空保存的token码
                    PreferenceUtils.put(application, "AccessToken", "");
                    message = (String) msg.obj;
                    int code = msg.arg2;

                    // 用户需要完善信息 | 用户验证失败
                    if (code == ApiResponse.ResultCode.USER_VERIFY_FAIL.getCode()
                            || code == ApiResponse.ResultCode.USER_NO_COMPLETE.getCode()) {
                        setInputEnabled(true);
                        unlockDeviceText.setVisibility(View.GONE);
                        domainPasswordEdit.setVisibility(View.VISIBLE);
                        domainPasswordEdit.setHint(getString(R.string.input_account_password_hint,
                                account.replace("/", "\\")));
                        domainAccountEdit.clearFocus();
                        domainPasswordEdit.requestFocus();

                        savePasswordCheck.setVisibility(View.VISIBLE);
                        secLoginButton.setVisibility(View.VISIBLE);
                        secLoginButton.setText(R.string.sec_login);
                        if (domainPasswordEdit.getText().length() < 1) {
                            secLoginButton.getBackground().setAlpha(128);
                            secLoginButton.setClickable(false);
                        } else {
                            secLoginButton.getBackground().setAlpha(255);
                            secLoginButton.setClickable(true);
                        }
                    } else {

                        // Password failures are only counted on a registered device with a
                        // positive limit. In all other cases the server message is shown, or the
                        // generic failure text when that message is empty.
                        int errorType = msg.arg1;
                        if (deviceStatus == LoginConstants.DeviceStatus.IS_DEVICE_REGISTER.getValue()) {
                            if (maxPswdErrorNum > 0) {
                                // errorType 2 is a wrong password: the count goes up, and the
                                // saved password and auto-login are dropped. Type 4 leaves the
                                // count unchanged. Type 5 jumps straight to the limit. Any other
                                // type resets the count to zero.
                                switch (errorType) {
                                    case 2: {
                                        // 密码错误
                                        loginFailCount += 1;
                                        PreferenceUtils.put(application, "Password", "");
                                        PreferenceUtils.put(application, "AutoLogin", false);
                                        unlockDeviceText.setVisibility(View.GONE);
                                        domainPasswordEdit.setVisibility(View.VISIBLE);
                                    }
                                        break;

                                    case 4:
                                        break;
                                    case 5: {
                                        // 直接达到最大错误次数
                                        loginFailCount = maxPswdErrorNum;
                                        PreferenceUtils.put(application, "Password", "");
                                    }
                                        break;
                                    default:
                                        loginFailCount = 0;
                                        break;
                                }

                                // 输错密码小于最大限制 需要显示剩余输错密码机会
                                if (loginFailCount > 0 && loginFailCount < maxPswdErrorNum) {
                                    message = getString(R.string.input_account_password_error_tip, account
                                            .replace("/", "\\"), maxPswdErrorNum - loginFailCount);
                                } else if (loginFailCount >= maxPswdErrorNum) { // 超过最大限制， 冻结设备
                                    boolean isBindPhoneNum = PreferenceUtils
                                            .getBoolean(application, "IsBindPhoneNumber");
                                    String phoneNum = PreferenceUtils.getString(application, "PhoneNumber");
                                    if (isBindPhoneNum && !TextUtils.isEmpty(phoneNum)) {
                                        message = getString(R.string.max_input_account_password_error_2,
                                                maxPswdErrorNum);
                                    } else {
                                        message = getString(R.string.max_input_account_password_error,
                                                maxPswdErrorNum);
                                    }
                                    lockState = LoginLockState.LOCK_DEVICE;
                                } else if (TextUtils.isEmpty(message)) {
                                    message = getString(R.string.login_failure);
                                }
                            }
                        } else if (TextUtils.isEmpty(message)) {
                            message = getString(R.string.login_failure);
                        }

                        // This activity is passed as the listener, so accepting the dialog calls
                        // onConfirm, which reads lockState.
                        dialogManager.showDialog(PswdLogin.this, message, PswdLogin.this);
                        // In the locked state, the dialog cannot be dismissed by Back or an
                        // outside touch, and the device status is fetched again to refresh the
                        // screen behind it.
                        if (lockState == LoginLockState.LOCK_DEVICE) {
                            dialogManager.dialog.setCancelable(false);
                            dialogManager.dialog.setCanceledOnTouchOutside(false);

                            userWelcomeText.setVisibility(View.VISIBLE);
                            requestDeviceStatus();
                        }
                    }
                }
                    break;

                case 109: {
                    // Marks the app logged out and redraws the form from the current password.
                    application.setLoggedIn(false);
                    refreshPasswordView();
                }
                    break;

                case -6: {
                    // Hides the overlay and shows the user-info failure in a dialog that has no
                    // listener.
                    CLog.d("BaseActivity", "获取用户信息失败");
                    hideLoading();
                    unlockDeviceText.setClickable(true);
                    dialogManager.showDialog(PswdLogin.this, getString(R.string.get_user_info_by_account_failure), null);
                }
                    break;

                // Verification succeeded: the failure count is reset and the token is stored
                // before any follow-up request.
                case 111: {
                    // 登录验证成功,获取到token码
                    loginFailCount = 0;
                    String token = (String) msg.obj;
                    PreferenceUtils.put(application, "AccessToken", token);

                    String localAcount = PreferenceUtils.getString(application, "Account");
                    // Matching ignores case, so "PTR/jdoe" equals "ptr/jdoe". If the same account
                    // already has a bound phone, the user-info request is skipped and LoginThread
                    // starts at once.
                    if (!TextUtils.isEmpty(localAcount) && localAcount.equalsIgnoreCase(account)) {
                        // 本地账号与当前账号一致
                        boolean isBindPhoneNum = PreferenceUtils.getBoolean(application, "IsBindPhoneNumber");
                        String phoneNum = PreferenceUtils.getString(application, "PhoneNumber");
                        if (isBindPhoneNum && !TextUtils.isEmpty(phoneNum)) {
                            startAccountLogin();
                        } else {
                            // 需要获取手机号信息
                            PreferenceUtils.put(application, "Account", account);
                            secStateText.setText(R.string.get_user_info_by_account);
                            loginManager.getUserInfo(new UserInfoCallback(mHandler, 116, -6));
                        }
                    } else {
                        // 需要获取手机号信息
                        PreferenceUtils.put(application, "Account", account);
                        secStateText.setText(R.string.get_user_info_by_account);
                        loginManager.getUserInfo(new UserInfoCallback(mHandler, 116, -6));
                    }

                }
                    break;
                // 获取个人信息成功
                case 116: {
                    // The reply's phone binding flags are read back from preferences. Any missing
                    // binding or a pending new-number binding asks the user to bind before logging
                    // in.
                    boolean isBindPhoneNum = PreferenceUtils.getBoolean(application, "IsBindPhoneNumber");
                    boolean isBindNewPhoneNum = PreferenceUtils.getBoolean(application, "IsBindNewPhoneNumber");
                    String phoneNum = PreferenceUtils.getString(application, "PhoneNumber");
                    CLog.d("BaseActivity", "isBindPhoneNum = " + isBindPhoneNum + ", isBindNewPhoneNum = " + isBindNewPhoneNum
                            + ", phoneNum = " + phoneNum);

                    // 未绑定手机号
                    if (isBindNewPhoneNum || !isBindPhoneNum || TextUtils.isEmpty(phoneNum)) {
                        // 显示绑定手机号的提示
                        hideLoading();
                        lockState = LoginLockState.BIND_PHONE_NUM;
                        String alertStr = getString(R.string.first_bind_phone_number_alert);
                        // Later checks override earlier ones. The default first-binding text is
                        // replaced by the old-number text when a number exists, and by the
                        // new-number text when IsBindNewPhoneNumber is set.
                        if (!TextUtils.isEmpty(phoneNum)) {
                            alertStr = getString(R.string.first_bind_old_phone_number_alert);
                        }
                        if (isBindNewPhoneNum) {
                            alertStr = getString(R.string.bind_new_phone_number_alert);
                        }
                        dialogManager.showDialog(PswdLogin.this, alertStr, PswdLogin.this);
                        // The binding prompt can only be closed by confirming, which runs
                        // onConfirm in the BIND_PHONE_NUM state.
                        dialogManager.dialog.setCancelable(false);// 不能用“返回键”取消
                        dialogManager.dialog.setCanceledOnTouchOutside(false);
                    } else {
                        // 已绑定手机号, 开始登录验证
                        startAccountLogin();
                    }
                    // 关闭新号码绑定操作
                    PreferenceUtils.put(application, "IsBindNewPhoneNumber", false);
                }
                    break;
            }
        }
    };

    /**
     * Receives LoginThread progress. Code 0 is success and -3 is failure. Codes 3 to 8, 103, 104
     * and 114 are step labels, and 117 is the final step before Home. Each code sets the overlay's
     * progress text.
     */
    Handler statusHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {

            switch (msg.what) {

                // 认证成功
                case 0: {
                    // Records password as the key type and, when a gateway address is stored,
                    // reports the success to that address with a fresh nonce.
                    unlockDeviceText.setClickable(true);

                    PreferenceUtils
                    .put(application, "KeyType", LoginConstants.KeyType.NONE.getValue());
                    String nonce = XmppUtils.getNonce();
                    String secAccessAddr = PreferenceUtils.getString(application,
                            "SEC_ACCESS_ADDRESS");
                    if (!TextUtils.isEmpty(secAccessAddr)) {
                        loginManager.reportLoginResult(secAccessAddr, "Password", nonce, "Success", "", null);
                    }

                    // 117 is queued on this same handler, so the cache check runs in a later
                    // message.
                    sendEmptyMessage(117);
                }
                    break;

                // 认证失败
                case -3: {
                    // Restores the password form with the stored account in the hint and shows the
                    // failure in a dialog. The failure text is also reported to the gateway when
                    // its address is stored.
                    hideLoading();

                    setInputEnabled(true);
                    unlockDeviceText.setVisibility(View.GONE);
                    domainPasswordEdit.setVisibility(View.VISIBLE);
                    domainPasswordEdit.setHint(getString(R.string.input_account_password_hint,
                            account.replace("/", "\\")));
                    domainAccountEdit.clearFocus();
                    domainPasswordEdit.requestFocus();

                    savePasswordCheck.setVisibility(View.VISIBLE);
                    secLoginButton.setVisibility(View.VISIBLE);
                    secLoginButton.setText(R.string.sec_login);
                    if (domainPasswordEdit.getText().length() < 1) {
                        secLoginButton.getBackground().setAlpha(128);
                        secLoginButton.setClickable(false);
                    } else {
                        secLoginButton.getBackground().setAlpha(255);
                        secLoginButton.setClickable(true);
                    }
                    String message = (String) msg.obj;
                    dialogManager.showDialog(PswdLogin.this, message, null);

                    String nonce = XmppUtils.getNonce();
                    String secAccessAddr = PreferenceUtils.getString(application,
                            "SEC_ACCESS_ADDRESS");
                    if (!TextUtils.isEmpty(secAccessAddr)) {
                        loginManager.reportLoginResult(secAccessAddr, "Password", nonce, "Fail", message,
                                null);
                    }

                }
                    break;

                // 平台认证
                case 3:
                    secStateText.setText(R.string.sec_GetPubCert);
                    break;
                case 4:
                    secStateText.setText(R.string.sec_InitSecConn);
                    break;
                case 5:
                    secStateText.setText(R.string.sec_ValidateLoginInfo);
                    break;
                case 6:
                    secStateText.setText(R.string.sec_SecCheck);
                    break;
                case 7:
                    secStateText.setText(R.string.sec_GetLoginPolicy);
                    break;
                case 8:
                    secStateText.setText(R.string.sec_StartListener);
                    break;

                // 登录成功
                case 117:
                    // Marks the cache check as coming from login. goHome runs only when the check
                    // reports that it has finished.
                    secStateText.setText(R.string.check_app_version);
                    CacheManager cacheManager = CacheManager.getInstance();
                    cacheManager.setFromLogin(true);
                    cacheManager.check(PswdLogin.this, new CacheManager.OnCheckListener() {
                        @Override
                        public void onCheckFinished() {
                            goHome();
                        }
                    });
                    break;

                // 获取接入网关地址
                case 103:
                    secStateText.setText(R.string.getSecAccessAddr);
                    break;

                // 获取应用端口列表
                case 104:
                    secStateText.setText(R.string.getSecPortList);
                    break;

                // 启动登录
                case 114:
                    secStateText.setText(R.string.start_secLogin);
                    break;

                // 清除本地授权数据
                case 109: {
                    // Clears all local authorisation data, marks the app logged out and makes the
                    // unlock link clickable again.
                    new AppAuthDao(application).clearAll();
                    application.setLoggedIn(false);
                    unlockDeviceText.setClickable(true);
                }
                    break;
                case -8: {
                    // Shows any progress text that LoginThread sends with this code.
                    String message = (String) msg.obj;
                    secStateText.setText(message);
                }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Empty, so dismissing the confirm dialog without confirming leaves the screen as it is.
     */
    @Override
    public void onCancel() {
    }

    /**
     * Enabling turns the login button on at full alpha whatever the boxes contain. Callers that
     * care about empty input, such as the password-form branches, reset the alpha afterwards.
     * Disabling also hides the clear icons and removes focus from both boxes.
     */
    private void setInputEnabled(boolean enabled) {
        if (enabled) {
            secLoginButton.getBackground().setAlpha(255);
            secLoginButton.setClickable(true);
            domainAccountEdit.setFocusableInTouchMode(true);
            domainAccountEdit.setFocusable(true);
            domainAccountEdit.setEnabled(true);

            domainPasswordEdit.setFocusableInTouchMode(true);
            domainPasswordEdit.setFocusable(true);
            domainPasswordEdit.setEnabled(true);
        } else {
            secLoginButton.getBackground().setAlpha(128);
            secLoginButton.setClickable(false);
            domainAccountEdit.setFocusableInTouchMode(false);
            domainAccountEdit.setFocusable(false);
            domainAccountEdit.setClearDrawableVisible(false);
            domainAccountEdit.setEnabled(false);
            // Drops focus so a locked box cannot keep the soft keyboard open.
            domainAccountEdit.clearFocus();// 文本框锁定时清空焦点

            domainPasswordEdit.setFocusableInTouchMode(false);
            domainPasswordEdit.setFocusable(false);
            domainPasswordEdit.setClearDrawableVisible(false);
            domainPasswordEdit.setEnabled(false);
            domainPasswordEdit.clearFocus();// 文本框锁定时清空焦点
        }
    }

    /**
     * The animation and the progress view are looked up and started only when the overlay is not
     * already visible, so repeated calls do not restart it. Input is disabled in every case.
     */
    private void showLoading() {
        if (loadingLayout.getVisibility() != View.VISIBLE) {
            ImageView loadingImg = (ImageView) findViewById(R.id.iv_loading);
            secStateText = (TextView) findViewById(R.id.tv_sec_state);
            // 初始化加载动画
            loadingAnimation = (AnimationDrawable) loadingImg.getBackground();
            loadingAnimation.start();
            loadingLayout.setVisibility(View.VISIBLE);
        }
        setInputEnabled(false);
    }

    /**
     * Stops the animation only if the overlay is showing, then re-enables input.
     */
    private void hideLoading() {
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingAnimation.stop();
            loadingLayout.setVisibility(View.INVISIBLE);
        }
        setInputEnabled(true);
    }

    /**
     * onConfirm acts on LOCK_DEVICE and BIND_PHONE_NUM. The -7 and 116 branches of mHandler set
     * those two values, and the -7 branch and onResume reset the state to NONE.
     */
    enum LoginLockState {
        NONE, NETWORK_SETTING, BIND_PHONE_NUM, LOCK_DEVICE
    }

    /**
     * Shows the overlay, fixes the account and sends it with the password and the current failure
     * count. The reply comes back to mHandler as 111 with a token, or as -7.
     */
    private void doLogin() {
        showLoading();
        if (domainAccountEdit.getVisibility() == View.VISIBLE) {
            // With PTR selected and "jdoe" typed, the account becomes "ptr/jdoe".
            account = ptrSelected ? "ptr/" : "cnpc/";
            account += domainAccountEdit.getText().toString();
            CLog.d("BaseActivity", "account = " + account);
        } else {
            // With the account box hidden, the stored full account, domain prefix included, is
            // reused.
            account = PreferenceUtils.getString(application, "Account");
        }

        secStateText.setText(R.string.login_verifying);
        loginManager.verifyLogin(account, password, loginFailCount, new LoginVerifyCallback(mHandler, 111, -7));
    }

    /**
     * Shows the overlay and starts LoginThread with the stored account minus its domain prefix,
     * plus the current password. Progress and the result go to statusHandler.
     */
    private void startAccountLogin() {
        showLoading();
        String loginAccount = "";
        try {
            // "ptr/jdoe" gives "jdoe". A value without a slash makes index 1 throw, the catch
            // swallows it and loginAccount stays "".
            loginAccount = PreferenceUtils.getString(application, "Account").split("/")[1];
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        CLog.d("BaseActivity", "loginAccount = " + loginAccount);
        LoginThread loginThread = new LoginThread(application, false, application.loginConfig,
                loginAccount, password, statusHandler, executor);
        loginThread.start();
    }

    /**
     * In LOCK_DEVICE, the unlock flow opens only when a phone number is bound. Otherwise the
     * dialog just closes. BIND_PHONE_NUM opens the binding flow.
     */
    @Override
    public void onConfirm() {
        if (lockState == LoginLockState.LOCK_DEVICE) {
            boolean isBindPhoneNum = PreferenceUtils.getBoolean(application, "IsBindPhoneNumber");
            String phoneNum = PreferenceUtils.getString(application, "PhoneNumber");
            if (isBindPhoneNum && !TextUtils.isEmpty(phoneNum)) {
                showBindPhoneDialog(BindConstants.BindFlag.FALSE.getValue());
            }
        } else if (lockState == LoginLockState.BIND_PHONE_NUM) {
            showBindPhoneDialog(BindConstants.BindFlag.TRUE.getValue());
        }
    }

}
