/*
 * Drives a login dialog that first detects a security key (a TF card reported through a status
 * task, or a Bluetooth bracelet found by a scan task), then reads the key's certificate DN and
 * serial number, validates them with the server, and finally logs in with a PIN. Blocking SDK
 * calls run as Runnables on the application's executor and report back through three Handlers
 * created in onCreate, so every view change happens in handleMessage on the thread that built the
 * dialog. The static ensureType is the state machine: each handler message sets it, and the next
 * press of the ensure button switches on it to pick the next step. Progress and results are also
 * written to PreferUtil keys (KeyType, HasKey, KeySN, DomainEmail, KeyHasLogin), which later steps
 * read back. The caller learns the outcome only through the optional OnKeyLoginListener.
 */
package cn.com.galnevan.ydpt.home.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.galnevan.utils.CLog;
import cn.com.galnevan.utils.DisplayUtil;
import cn.com.galnevan.utils.KeyboardUtil;
import cn.com.galnevan.ydpt.home.BaseProxyDialog;
import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.R;
import cn.com.galnevan.ydpt.home.action.secure.ModifyKeyPinAction;
import cn.com.galnevan.ydpt.home.common.core.BooleanFlag;
import cn.com.galnevan.ydpt.home.help.ActivityHelper;
import cn.com.galnevan.ydpt.home.network.ApiManager;
import cn.com.galnevan.ydpt.home.network.response.StatusMessageResponse;
import cn.com.galnevan.ydpt.home.secure.common.KeyType;
import cn.com.galnevan.ydpt.home.secure.listener.OnKeyLoginListener;
import cn.com.galnevan.ydpt.home.secure.task.BraceletScanTask;
import cn.com.galnevan.ydpt.home.secure.task.CheckKeyStatusTask;
import cn.com.galnevan.ydpt.home.secure.task.LoginStepTask;
import cn.com.galnevan.ydpt.home.view.PowerfulEditText;

import com.smartteam.ble.bluetooth.LeController;

import java.util.concurrent.ExecutorService;

import galnevan.ydpt.base.frame.base.BaseView;
import galnevan.ydpt.base.frame.network.HttpObserver;
import galnevan.ydpt.base.frame.network.bean.TDataBean;
import galnevan.ydpt.base.frame.utils.PreferUtil;

public class KeyLoginDialog extends BaseProxyDialog implements View.OnClickListener {
    public static final String TAG = "KeyLoginDialog";

    /**
     * Activity used for string lookups, dp conversion, the system keyboard service and starting
     * the modify-PIN screen.
     */
    private Activity context;

    private RelativeLayout rl_cancel;
    private RelativeLayout rl_ensure;

    private TextView tv_key_access_tip;
    private LinearLayout line_keyPin;
    private PowerfulEditText et_pin;
    private TextView tv_sec_state;

    private MPApplication mApplication;
    private ExecutorService executorService;
    private KeyType mKeyType;
    /**
     * Values for ensureType; each one names the action the next ensure press will run in onClick.
     */
    public static final int NONE = 0;
    public static final int KEY_NO_MATCH_USER = 1;
    public static final int MODIFY_KEYPIN_TYPE = 2;
    public static final int CONFIG_BRACELET_TYPE = 3;
    public static final int LOGIN_TYPE = 4;
    public static final int SCAN_TIMEOUT = 5;
    public static final int BRACELET_CONNECTED_TYPE = 6;
    /**
     * Static, so one value is shared by every KeyLoginDialog instance and is not reset when a new
     * dialog is built; showAccessKeyView and showInputKeyPinView reset it explicitly.
     */
    public static int ensureType;

    private BraceletScanTask braceletScanTask;
    /**
     * Receives BraceletScanTask events and the -2 failure from checkBraceletKeyTask.
     */
    private Handler braceletHandler;

    /**
     * Receives TF card status (1 present, -1 absent) from CheckKeyStatusTask and the -2 failure
     * from getSecKeyNOTask.
     */
    private Handler secKeyHandler;
    private String secKeySN;
    private String domainEmail;

    /**
     * Receives progress, success (0) and failure (-2) from LoginStepTask and the step codes posted
     * by the Runnables below.
     */
    private Handler secLoginHandler;
    public OnKeyLoginListener onKeyLoginListener;
    private BaseView baseView;
    /**
     * Server-reported key status, -1 until the first validation reply arrives; a value of 3 makes
     * a successful login also bind the key.
     */
    private int secKeyStatus = -1;

    /**
     * Only stores references; views and handlers stay null until onCreate, so callers must show
     * the dialog before using the show* or key-event methods.
     */
    public KeyLoginDialog(Activity context, BaseView baseView, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.baseView = baseView;
        mApplication = MPApplication.getApplication();
        this.executorService = mApplication.executorService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On tablets the window gets a fixed 480x320 dp size; on phones it spans the full width
        // and wraps its content height.
        setContentView(R.layout.key_login_dialog);

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        window.setGravity(Gravity.CENTER);
        window.setAttributes(layoutParams);

        if (mApplication.isTablet) {
            getWindow().setLayout(DisplayUtil.dip2px(context, 480), DisplayUtil.dip2px(context, 320));
        } else {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        line_keyPin = (LinearLayout) findViewById(R.id.line_keyPin);
        tv_key_access_tip = (TextView) findViewById(R.id.tv_key_access_tip);
        et_pin = (PowerfulEditText) findViewById(R.id.et_pin);
        tv_sec_state = (TextView) findViewById(R.id.tv_sec_state);
        rl_cancel = (RelativeLayout) findViewById(R.id.rl_cancel);
        rl_ensure = (RelativeLayout) findViewById(R.id.rl_ensure);
        rl_cancel.setOnClickListener(this);
        rl_ensure.setOnClickListener(this);
        // Must run after the views are bound, because every handler case touches them; the
        // handlers are tied to the thread running onCreate, which keeps handleMessage on the UI
        // thread.
        initHandler();
    }

    public void showAccessKeyView() {
        // NONE makes the next ensure press start key detection from scratch.
        ensureType = NONE;
        line_keyPin.setVisibility(View.INVISIBLE);
        tv_key_access_tip.setVisibility(View.VISIBLE);
    }

    public void showInputKeyPinView() {
        // Clears any earlier PIN so a retry never resubmits old input.
        ensureType = LOGIN_TYPE;
        line_keyPin.setVisibility(View.VISIBLE);
        tv_key_access_tip.setVisibility(View.INVISIBLE);
        et_pin.setText("");
    }

    public void showAccessKeyStatus(int resid) {
        tv_key_access_tip.setText(resid);
    }

    /**
     * Forces validation to start at once: ensureType is overridden to KEY_NO_MATCH_USER right
     * after showAccessKeyView sets NONE, then the ensure press is simulated so onClick reloads
     * KeySN and DomainEmail from preferences and calls requestValidSecKey.
     */
    public void showValidSecKeyStatus() {
        showAccessKeyView();
        ensureType = KEY_NO_MATCH_USER;
        onClick(rl_ensure);
    }

    public void showAccessKeyStatus(String message) {
        tv_key_access_tip.setText(message);
    }

    public void showInputKeyPinStatus(int resid) {
        tv_sec_state.setText(resid);
    }

    public void showInputKeyPinStatus(String status) {
        tv_sec_state.setText(status);
    }

    public void setInputKeyPin(String keyPin) {
        et_pin.setText(keyPin);
    }

    public void modifyKeyPin() {
        if (!mApplication.isTablet) {
            // Only phones open the PIN-change screen; on tablets this does nothing.
            ActivityHelper.startActivityForResult(context, ModifyKeyPinAction.class, 288);
        }
    }

    public void configNewBracelet() {
        if (mApplication.isTablet) {
            //TODO 针对平板的处理
        }
    }

    /**
     * 蓝牙手环连接
     */
    boolean isCheckBraceletKey = false;

    /**
     * Entry point for a connected bracelet: locks the ensure button and PIN field, then feeds the
     * same CONNECTED message a scan would, so both follow one path.
     */
    public void braceletConnected() {
        showAccessKeyView();
        setEnsureClicked(false);
        braceletHandler.sendEmptyMessage(BraceletScanTask.CONNECTED);
    }

    /**
     * Runs on the executor, so its SDK calls never block the UI; each sendEmptyMessage only posts
     * a status line to secLoginHandler.
     */
    Runnable checkBraceletKeyTask = new Runnable() {
        @Override
        public void run() {
            Message message = Message.obtain();
            secLoginHandler.sendEmptyMessage(DetectHw);

            //检查手环状态
            if (mApplication.certSdk.secCheckCipherBlueToothState() == 0) {
                // A zero state counts as a usable bracelet, so the key type and HasKey are saved
                // before the DN and SN are read.
                mKeyType = KeyType.BLUETOOTH;
                PreferUtil.putString("KeyType", mKeyType.getValue());
                PreferUtil.putBoolean("HasKey", true);
                secLoginHandler.sendEmptyMessage(SecGetCertDN);
                //获取安全密钥域邮箱
                String domain = mApplication.certSdk.secGetCertDN();

                // Saves the email found in the DN, or an empty string, under DomainEmail, which
                // the later KeySn step reads back.
                handleDomainEmail(domain);

                secLoginHandler.sendEmptyMessage(SecGetKeyNO);

                //获取手环SN
                String braceletSN = mApplication.certSdk.secGetKeySN();
                // An empty serial stops here and goes to braceletHandler, whose -2 case re-enables
                // both buttons; a non-empty one continues to validation through secLoginHandler's
                // KeySn case.
                if (TextUtils.isEmpty(braceletSN)) {
                    message.what = -2;
                    message.obj = mApplication.getString(R.string.error_sec_keyNO);
                    braceletHandler.sendMessage(message);
                } else {
                    message.what = KeyLoginDialog.KeySn;
                    message.obj = braceletSN;
                    secLoginHandler.sendMessage(message);
                }
            } else {
                // Any non-zero state clears HasKey and reports through the bracelet failure path.
                PreferUtil.putBoolean("HasKey", false);
                message.what = -2;
                message.obj = context.getString(R.string.access_sec_key_alert_1);
                braceletHandler.sendMessage(message);
            }
        }
    };

    /**
     * Entry point for an inserted TF card; sends the same code 1 that CheckKeyStatusTask reports
     * for a present card.
     */
    public void secKeyIn() {
        showAccessKeyView();
        setEnsureClicked(false);
        secKeyHandler.sendEmptyMessage(1);
    }

    /**
     * Besides the button, it also toggles whether the PIN field can take focus, so disabling
     * ensure locks PIN entry too; the pressed drawable marks the disabled look.
     */
    private void setEnsureClicked(boolean clicked) {
        rl_ensure.setClickable(clicked);
        et_pin.setFocusable(clicked);
        et_pin.setFocusableInTouchMode(clicked);

        if (!clicked) {
            rl_ensure.setBackgroundResource(R.drawable.btn_dialog_right_press);
        } else {
            rl_ensure.setBackgroundResource(R.drawable.btn_alert_dialog_right);
        }
    }

    private void setCancelClicked(boolean clicked) {
        rl_cancel.setClickable(clicked);
        if (!clicked) {
            rl_cancel.setBackgroundResource(R.drawable.btn_dialog_left_press);
        } else {
            rl_cancel.setBackgroundResource(R.drawable.btn_alert_dialog_left);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cancel:
                // Stopping the scan and dropping the listener before dismiss keeps bracelet events
                // from reaching a closed dialog; nulling the field makes the next CONNECTED event
                // build a fresh task.
                if (braceletScanTask != null) {
                    braceletScanTask.stopScan();
                    braceletScanTask.removeListener();
                    braceletScanTask = null;
                }
                dismiss();
                break;

            case R.id.rl_ensure:
                switch (ensureType) {
                    case NONE:
                        CLog.d(TAG, "onClick--------->  加密机未接入");
                        // Detection restarts with no key type; the button stays disabled until
                        // secKeyHandler reports a present card (1), an absent one (-1) or an error
                        // (-2).
                        mKeyType = KeyType.NONE;
                        showAccessKeyStatus(R.string.tf_status_identify);
                        setEnsureClicked(false);
                        executorService.submit(new CheckKeyStatusTask(mApplication.certSdk, secKeyHandler));
                        break;

                    case KEY_NO_MATCH_USER:
                        CLog.d(TAG, "onClick--------->  加密机与用户不匹配");
                        // Retries server validation with the serial and email saved earlier,
                        // without reading the key again.
                        ensureType = LOGIN_TYPE;
                        showAccessKeyStatus(R.string.get_valid_sec_key);

                        secKeySN = PreferUtil.getString("KeySN", "");
                        domainEmail = PreferUtil.getString("DomainEmail", "");

                        requestValidSecKey();
                        break;

                    case MODIFY_KEYPIN_TYPE:
                        CLog.d(TAG, "onClick--------->  修改PIN码");
                        modifyKeyPin();
                        break;

                    case CONFIG_BRACELET_TYPE:
                        CLog.d(TAG, "onClick--------->  配置新手环");
                        configNewBracelet();
                        break;

                    case LOGIN_TYPE:
                        CLog.d(TAG, "onClick--------->  开始登录");
                        KeyboardUtil.closeKeyboard(this);
                        // An empty PIN only shows a hint and returns, skipping hideKeyboard below,
                        // though the keyboard was already closed just above.
                        String keyPin = et_pin.getText().toString();
                        if (TextUtils.isEmpty(keyPin)) {
                            tv_sec_state.setText(R.string.input_keyPin_hint);
                            return;
                        }

                        String keyTypeValue = PreferUtil.getString("KeyType", "");
                        CLog.d(TAG, "keyTypeValue = " + keyTypeValue);
                        // Restores the key type saved during detection; if the stored value
                        // matches no KeyType, mKeyType keeps its current value.
                        for (KeyType type : KeyType.values()) {
                            if (type.getValue().equals(keyTypeValue)) {
                                mKeyType = type;
                                break;
                            }
                        }

                        // Both buttons stay locked until secLoginHandler gets success, failure,
                        // ModifyPin or SecLogout, the cases that change them again.
                        setCancelClicked(false);
                        setEnsureClicked(false);

                        LoginStepTask task = new LoginStepTask(baseView, BooleanFlag.TRUE.getValue(), keyPin, "", secLoginHandler);
                        task.setKeyType(mKeyType);
                        task.start();
                        break;

                    case SCAN_TIMEOUT:
                        CLog.d(TAG, "onClick--------->  重新扫描手环");
                        setEnsureClicked(false);
                        // Reuses the handler's DEVICE_BIND_BRACELET case, which starts a new scan.
                        braceletHandler.sendEmptyMessage(BraceletScanTask.DEVICE_BIND_BRACELET);
                        break;

                    case BRACELET_CONNECTED_TYPE:
                        CLog.d(TAG, "onClick--------->  蓝牙手环已连接");
                        // Clearing the guard first lets the CONNECTED case run the bracelet check
                        // again instead of being ignored.
                        isCheckBraceletKey = false;
                        setEnsureClicked(false);
                        braceletHandler.sendEmptyMessage(BraceletScanTask.CONNECTED);
                        break;
                }
                // Runs after every ensure action except the empty-PIN return above.
                hideKeyboard();
                break;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's token, so the keyboard is hidden whichever view in the window has
        // focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Message codes shared between the Runnables below and secLoginHandler; the values must not
     * clash with 0, -2, -3 or 35, which the same handler also uses.
     */
    private static final int DetectHw = 1;
    private static final int SecCheckPIN = 2;

    private static final int KeySn = 33;
    private static final int KEY_INVALIABLE = 36;

    private static final int SecGetKeyNO = 22;
    private static final int SecGetCertDN = 23;
    private static final int SecAccessAddr = 24;
    private static final int SecPortList = 25;
    private static final int ModifyPin = 28;
    private static final int SecLogout = 30;

    /**
     * TF counterpart of checkBraceletKeyTask: reads the certificate DN, then the serial, on the
     * executor.
     */
    Runnable getSecKeyNOTask = new Runnable() {
        @Override
        public void run() {
            secLoginHandler.sendEmptyMessage(SecGetCertDN);
            //获取安全密钥域邮箱
            String domain = mApplication.certSdk.secGetCertDN();

            handleDomainEmail(domain);

            secLoginHandler.sendEmptyMessage(SecGetKeyNO);

            //获取唯一标识
            String no = mApplication.certSdk.secGetKeySN();
            Message message = Message.obtain();
            // Unlike the bracelet path, an empty serial is sent to secKeyHandler, whose -2 case
            // returns to NONE so the next ensure press reruns detection.
            if (TextUtils.isEmpty(no)) {
                message.what = -2;
                message.obj = mApplication.getString(R.string.error_sec_keyNO);
                secKeyHandler.sendMessage(message);
            } else {
                message.what = KeySn;
                message.obj = no;
                secLoginHandler.sendMessage(message);
            }
        }
    };

    /**
     * Submitted only when a failed login follows a login recorded in KeyHasLogin; its SecLogout
     * message re-enables the buttons.
     */
    Runnable logoutTask = new Runnable() {
        @Override
        public void run() {
            mApplication.certSdk.secLogout();
            secLoginHandler.sendEmptyMessage(SecLogout);
        }
    };

    private void initHandler() {
        //监听状态
        secKeyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -1:
                        // A missing TF card is ignored while a bracelet is the active key, so the
                        // bracelet flow keeps control of the buttons and message.
                        if (mKeyType != KeyType.BLUETOOTH) {
                            PreferUtil.putBoolean("HasKey", false);
                            setEnsureClicked(true);
                            showAccessKeyStatus(R.string.tf_sec_card_not_access);
                        }
                        break;

                    case 1:
                        // Skipped once KeyHasLogin is set. Otherwise the card takes over from any
                        // bracelet: its scan stops and the Bluetooth link is dropped before the
                        // key type becomes TF.
                        if (!PreferUtil.getBoolean("KeyHasLogin", false)) {
                            if (mKeyType == KeyType.BLUETOOTH && braceletScanTask != null) {
                                braceletScanTask.stopScan();
                                braceletScanTask.removeListener();

                                LeController.INSTANCE.disconnect();
                            }
                            ensureType = LOGIN_TYPE;
                            mKeyType = KeyType.TF;

                            PreferUtil.putString("KeyType", mKeyType.getValue());
                            PreferUtil.putBoolean("HasKey", true);
                            showAccessKeyStatus(R.string.tf_security_access_in);
                            //获取安全密钥机唯一标识
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    executorService.submit(getSecKeyNOTask);
                                }
                            }, 600);
                        }
                        break;

                    case -2:
                        ensureType = NONE;
                        setEnsureClicked(true);
                        String error = (String) msg.obj;
                        showAccessKeyStatus(error);
                        break;
                }
            }
        };

        braceletHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case BraceletScanTask.CONNECTING:
                        ensureType = NONE;
                        showAccessKeyStatus(R.string.bracelet_connecting_alert);
                        break;

                    case BraceletScanTask.DISCONNECT:
                        if (!isCheckBraceletKey) {
                            ensureType = NONE;
                            showAccessKeyStatus(R.string.disconnect_bracelet_alert);
                        }
                        break;

                    case BraceletScanTask.RECONNECT:
                        ensureType = NONE;
                        showAccessKeyStatus(R.string.bracelet_reconnect_alert);
                        break;

                    // With isCheckBraceletKey false, the first CONNECTED locks both buttons,
                    // creates and inits the scan task if none exists (otherwise just stops its
                    // scan), and after 600 ms submits checkBraceletKeyTask.
                    case BraceletScanTask.CONNECTED:
                        if (!isCheckBraceletKey) {
                            ensureType = BRACELET_CONNECTED_TYPE;
                            showAccessKeyStatus(R.string.bracelet_connected);
                            setCancelClicked(false);
                            setEnsureClicked(false);
                            if (braceletScanTask == null) {
                                //启动蓝牙手环扫描任务
                                braceletScanTask = new BraceletScanTask(braceletHandler);
                                braceletScanTask.init();
                            } else {
                                braceletScanTask.stopScan();
                            }

                            // Set before the delayed submit, so a second CONNECTED arriving within
                            // the 600 ms cannot queue another check.
                            isCheckBraceletKey = true;

                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    executorService.submit(checkBraceletKeyTask);
                                }
                            }, 600);
                        }
                        break;

                    case BraceletScanTask.CONFIG_NEW_BRACELET:
                        ensureType = CONFIG_BRACELET_TYPE;
                        setEnsureClicked(true);
                        showAccessKeyStatus(R.string.bing_init_bracelet_alert);
                        break;

                    case BraceletScanTask.BIND_TIMEOUT:
                        ensureType = NONE;
                        setEnsureClicked(true);
                        showAccessKeyStatus(R.string.bind_timeout);
                        braceletScanTask.stopScan();
                        break;

                    case BraceletScanTask.DEVICE_NO_BIND_BRACELET:
                        ensureType = CONFIG_BRACELET_TYPE;
                        setEnsureClicked(true);
                        showAccessKeyStatus(R.string.bing_new_bracelet_alert);
                        break;

                    case BraceletScanTask.DEVICE_BIND_BRACELET:
                        ensureType = NONE;
                        showAccessKeyStatus(R.string.start_scan_bracelet);
                        braceletScanTask.startScan();
                        break;

                    case BraceletScanTask.HAS_BIND_OTHER_DEVICE:
                        ensureType = NONE;
                        setEnsureClicked(true);
                        showAccessKeyStatus(R.string.need_unbind2reconn);
                        braceletScanTask.stopScan();
                        break;

                    case BraceletScanTask.SCAN_TIMEOUT:
                        // SCAN_TIMEOUT as ensureType makes the next ensure press start a new scan.
                        ensureType = SCAN_TIMEOUT;
                        setEnsureClicked(true);
                        showAccessKeyStatus(R.string.scan_bracelet_timeout);
                        braceletScanTask.stopScan();
                        break;

                    case BraceletScanTask.BINDCODE_ERROR:
                        ensureType = NONE;
                        setEnsureClicked(true);
                        showAccessKeyStatus(R.string.bindcode_pair_error);
                        braceletScanTask.stopScan();
                        break;

                    case BraceletScanTask.CONNECT_ERROR:
                        ensureType = NONE;
                        setEnsureClicked(true);
                        showAccessKeyStatus(R.string.connect_bracelet_error_alert);
                        braceletScanTask.stopScan();
                        break;

                    // Failure from checkBraceletKeyTask: clears the guard and sets
                    // BRACELET_CONNECTED_TYPE, so ensure reruns the check instead of restarting
                    // detection.
                    case -2:
                        isCheckBraceletKey = false;
                        ensureType = BRACELET_CONNECTED_TYPE;
                        setEnsureClicked(true);
                        setCancelClicked(true);
                        String error = (String) msg.obj;
                        showAccessKeyStatus(error);
                        break;

                }
            }
        };

        secLoginHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: //登录成功
                        ensureType = LOGIN_TYPE;

                        showInputKeyPinStatus(R.string.key_login_success);
                        PreferUtil.putString("KeyType", mKeyType.getValue());
                        PreferUtil.putBoolean("KeyHasLogin", true);

                        // Status 3, kept from the last validation reply, is the only case that
                        // binds the key after login.
                        if (secKeyStatus == 3) {
                            //绑定密钥
                            ApiManager.bindSecKey(secKeySN, null);
                        }

                        // After 600 ms ensureType returns to NONE, so the static value does not
                        // leave a later dialog in login mode; the listener is told before dismiss.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ensureType = NONE;
                                if (onKeyLoginListener != null) {
                                    onKeyLoginListener.loginSuccess();
                                }
                                dismiss();
                            }
                        }, 600);

                        break;

                    case SecGetKeyNO:
                        showAccessKeyStatus(R.string.getSecKeyNO);
                        break;

                    case -2: //显示错误内容，清除上次登录session
                        ensureType = LOGIN_TYPE;
                        // The flag is read before being cleared so a logout runs only when a login
                        // session was recorded.
                        boolean hadLogin = PreferUtil.getBoolean("KeyHasLogin", false);
                        PreferUtil.putBoolean("KeyHasLogin", false);

                        String error = (String) msg.obj;
                        if (!TextUtils.isEmpty(error)) {
                            showInputKeyPinStatus(error);
                        }

                        if (hadLogin) {
                            executorService.submit(logoutTask);
                        } else {
                            setEnsureClicked(true);
                            setCancelClicked(true);
                        }

                        if (onKeyLoginListener != null) {
                            // Runs on every failure, even when error is null or empty and no
                            // status text was shown.
                            onKeyLoginListener.loginFailure(error);
                        }
                        break;

                    case SecAccessAddr: //获取访问地址
                        ensureType = LOGIN_TYPE;
                        showInputKeyPinStatus(R.string.getSecAccessAddr);
                        break;

                    case SecPortList: //获取出口
                        ensureType = LOGIN_TYPE;
                        showInputKeyPinStatus(R.string.getSecPortList);
                        break;

                    case SecCheckPIN: //检测PIN码
                        ensureType = LOGIN_TYPE;
                        showInputKeyPinStatus(R.string.sec_CheckPIN);
                        break;

                    case ModifyPin: //修改PIN码
                        // The next ensure press opens the PIN-change screen through modifyKeyPin.
                        ensureType = MODIFY_KEYPIN_TYPE;
                        setCancelClicked(true);
                        setEnsureClicked(true);
                        showInputKeyPinStatus(R.string.modify_init_password_alert);
                        break;

                    case SecLogout: //退出成功
                        // Reached only after a failed login (-2), which has already told the
                        // listener; a logout is no login success.
                        ensureType = LOGIN_TYPE;
                        PreferUtil.putBoolean("KeyHasLogin", false);
                        setEnsureClicked(true);
                        setCancelClicked(true);
                        break;

                    case SecGetCertDN:
                        showAccessKeyStatus(R.string.sec_GetCertDN);
                        break;

                    case KeySn: //获取安全密钥唯一标识
                        // Shared last step of both detection paths: stores the serial, then reads
                        // the email handleDomainEmail just saved and asks the server to validate
                        // the key.
                        isCheckBraceletKey = false;
                        secKeySN = (String) msg.obj;
                        CLog.d(TAG, "secKeySN = " + secKeySN);
                        PreferUtil.putString("KeySN", secKeySN);

                        ensureType = LOGIN_TYPE;
                        showAccessKeyStatus(R.string.get_valid_sec_key);

                        domainEmail = PreferUtil.getString("DomainEmail", "");
                        requestValidSecKey();
                        break;

                    case DetectHw:
                        showAccessKeyStatus(R.string.sec_DetectHw_bracelet);
                        break;

                    case KEY_INVALIABLE:
                        // Status comes from requestValidSecKey. 0 and 3 open PIN entry; 1, 2 and 4
                        // set KEY_NO_MATCH_USER so ensure retries validation; any other value is
                        // stored while the view stays as it is.
                        secKeyStatus = (int) msg.obj;

                        switch (secKeyStatus) {
                            case 0:
                            case 3:
                                ensureType = LOGIN_TYPE;
                                setEnsureClicked(true);
                                setCancelClicked(true);
                                showInputKeyPinView();
                                break;

                            case 1:
                                ensureType = KEY_NO_MATCH_USER;
                                setEnsureClicked(true);
                                setCancelClicked(true);
                                domainEmail = PreferUtil.getString("DomainEmail", "");
                                if (!TextUtils.isEmpty(domainEmail)) {
                                    // Status 1 names the saved domain email in its message when
                                    // one was found in the DN, and uses a generic text otherwise.
                                    showAccessKeyStatus(context.getString(R.string.error_sec_key_status_1, domainEmail));
                                } else {
                                    showAccessKeyStatus(R.string.error_sec_key_status_1_null);
                                }
                                break;

                            case 2:
                                ensureType = KEY_NO_MATCH_USER;
                                setEnsureClicked(true);
                                setCancelClicked(true);
                                showAccessKeyStatus(R.string.error_sec_key_status_2);
                                break;

                            case 4:
                                ensureType = KEY_NO_MATCH_USER;
                                setEnsureClicked(true);
                                setCancelClicked(true);
                                showAccessKeyStatus(R.string.error_sec_key_status_4);
                                break;
                        }

                        break;

                    case -3:
                        // The validation request itself failed; KEY_NO_MATCH_USER lets ensure
                        // resend it with the saved serial and email.
                        ensureType = KEY_NO_MATCH_USER;
                        setEnsureClicked(true);
                        setCancelClicked(true);
                        showAccessKeyStatus(R.string.error_valid_sec_key);
                        break;

                    case 35: //开启安全认证操作
                        ensureType = LOGIN_TYPE;
                        showInputKeyPinStatus(R.string.start_secKeyLogin);
                        break;
                }
            }
        };
    }

    /**
     * 处理域邮箱信息
     *
     * @param domain
     */
    private void handleDomainEmail(String domain) {
        CLog.d(TAG, "certDN = " + domain);
        String email = "";
        if (!TextUtils.isEmpty(domain)) {
            String[] strs = domain.split(",");
            for (String str : strs) {
                if (str.startsWith("E=")) {
                    email = str.split("=")[1];
                    break;
                }
            }
        }
        // Written even when the DN is empty or has no E= part, so an email from an earlier key is
        // replaced with an empty string.
        PreferUtil.putString("DomainEmail", email);
    }

    /**
     * 请求有效性安全密钥
     */
    private void requestValidSecKey() {
        // Both callbacks only post messages: KEY_INVALIABLE carries the returned status as
        // msg.obj, and any error becomes -3, so all UI changes stay in secLoginHandler.
        ApiManager.validSecKey(secKeySN, domainEmail, new HttpObserver<TDataBean<StatusMessageResponse>>(baseView) {
            @Override
            public void onSucceed(TDataBean<StatusMessageResponse> data) {
                StatusMessageResponse statusMessageResponse = data.getData();

                Message message = Message.obtain();
                message.obj = statusMessageResponse.getStatus();
                message.what = KEY_INVALIABLE;
                secLoginHandler.sendMessage(message);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                secLoginHandler.sendEmptyMessage(-3);
            }
        });
    }

    public void setOnKeyLoginListener(OnKeyLoginListener listener) {
        // Optional; when it is null, success and failure are still shown in the dialog but nobody
        // is notified.
        this.onKeyLoginListener = listener;
    }
}
