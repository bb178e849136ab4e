/*
 * Hosts the main screen: four tab fragments shown one at a time in fl_container, picked by onClick
 * from each tab's "TAB_n" tag. Login results pass through keyHandler (1 logs in again without a
 * key, 10 records a key) and connectionHandler (-3 failure, 0 success, 109 full logout). After a
 * session login, the bound XXService is registered or logged in, in stages tracked by loginStage
 * and advanced in onLoginResult. Broadcasts registered in initCore reach onActionReceived, which
 * sends chat messages and upserts friend and group notices through rosterDao. Pending app launches
 * from preferences or notification intents are handled after onCreate, on new intents and after
 * each successful login.
 */
package cn.com.galnevan.EnterpriseHall.action;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.constant.BindConstants.BindFlag;
import cn.com.galnevan.EnterpriseHall.constant.KeyConstants.KeyType;
import cn.com.galnevan.EnterpriseHall.core.BaseActivity;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BraceletController;
import cn.com.galnevan.EnterpriseHall.core.HomeController;
import cn.com.galnevan.EnterpriseHall.core.LoginMode;
import cn.com.galnevan.EnterpriseHall.core.LoginThread;
import cn.com.galnevan.EnterpriseHall.core.NetworkMonitor;
import cn.com.galnevan.EnterpriseHall.core.SdkCallback;
import cn.com.galnevan.EnterpriseHall.core.SdkKeyTask;
import cn.com.galnevan.EnterpriseHall.db.AppAuthDao;
import cn.com.galnevan.EnterpriseHall.db.AppDao;
import cn.com.galnevan.EnterpriseHall.db.EncryptDao;
import cn.com.galnevan.EnterpriseHall.db.UserDao;
import cn.com.galnevan.EnterpriseHall.model.AppInfo;
import cn.com.galnevan.EnterpriseHall.model.UserInfo;
import cn.com.galnevan.EnterpriseHall.mqtt.MqttClient;
import cn.com.galnevan.EnterpriseHall.mqtt.MqttConnector;
import cn.com.galnevan.EnterpriseHall.plugin.PluginCallback;
import cn.com.galnevan.EnterpriseHall.plugin.PluginManager;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.service.MemberCallback;
import cn.com.galnevan.EnterpriseHall.service.UserInfoCallback;
import cn.com.galnevan.EnterpriseHall.util.AppManager;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.util.ToastUtil;
import cn.com.galnevan.EnterpriseHall.fragment.AppsFragment;
import cn.com.galnevan.EnterpriseHall.fragment.AppsManagerFragment;
import cn.com.galnevan.EnterpriseHall.fragment.ChattingFragment;
import cn.com.galnevan.EnterpriseHall.fragment.ContactsFragment;
import cn.com.galnevan.EnterpriseHall.fragment.IMNoticeFragment;
import cn.com.galnevan.EnterpriseHall.fragment.MessageFragment;
import cn.com.galnevan.EnterpriseHall.fragment.SettingsFragment;
import cn.com.galnevan.EnterpriseHall.fragment.SettingsPadFragment;
import cn.com.galnevan.EnterpriseHall.receiver.HomeWatchReceiver;
import cn.com.galnevan.EnterpriseHall.view.dialog.ConfirmDialog;
import cn.com.galnevan.EnterpriseHall.view.dialog.KeyUnlockDialog;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;
import cn.com.galnevan.EnterpriseHall.xmpp.core.AcceptAllListener;
import cn.com.galnevan.EnterpriseHall.xmpp.core.LoginResult;
import cn.com.galnevan.EnterpriseHall.xmpp.core.ManualSubscribeListener;
import cn.com.galnevan.EnterpriseHall.xmpp.core.XmppConfig;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.GroupDao;
import cn.com.galnevan.EnterpriseHall.xmpp.group.MessageDao2;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatMessage;
import cn.com.galnevan.EnterpriseHall.xmpp.model.GroupInfo;
import cn.com.galnevan.EnterpriseHall.xmpp.info.NoticeMessage;
import cn.com.galnevan.EnterpriseHall.xmpp.service.ConnectionListener;
import cn.com.galnevan.EnterpriseHall.xmpp.service.RosterRequestListener;
import cn.com.galnevan.EnterpriseHall.xmpp.service.XXService;
import cn.com.galnevan.EnterpriseHall.xmpp.util.FileUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.smartteam.ble.bluetooth.LeController;

import in.srain.cube.app.CubeFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.meldatec.sdk.SDK;

import org.jivesoftware.smack.Roster;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the dialog, top-bar and XMPP listener, so those callbacks arrive in the
 * methods below; showKickOffDialog passes this as the ConfirmListener and xmppConnection registers
 * this with XXService.
 */
public class Home extends BaseActivity implements View.OnClickListener, ConfirmDialog.ConfirmListener,
		CommonTopBar.OnLeftClickListener, CommonTopBar.OnRightClickListener, AcceptAllListener,
		ManualSubscribeListener, ConnectionListener, RosterRequestListener {

	// 正常情况下的ICON的数组
	private int[] normalIcons = { R.mipmap.msg_normal, R.mipmap.contacts_normal, R.mipmap.apps_normal,
			R.mipmap.settings_normal };

	// 选中情况下的ICON数组
	private int[] selectedIcons = { R.mipmap.msg_selected, R.mipmap.contacts_selected, R.mipmap.apps_selected,
			R.mipmap.settings_selected };

	// 子页面切换
	private Class[] fragmentClasses = { MessageFragment.class, ContactsFragment.class, AppsFragment.class,
			SettingsFragment.class };

	// 选项卡标题
	private int[] tabTitles = { R.string.messages, R.string.communications, R.string.apps, R.string.settings };

	// 信息
	private LinearLayout tabMsg;
	// 通讯录
	private LinearLayout tabCommunications;
	// 应用程序
	private LinearLayout tabApps;
	// 设置
	private LinearLayout tabSettings;
	
	// 信息ICON
	private ImageView iconMsg;
	// 通讯录ICON
	private ImageView iconCommunications;
	// 应用ICON
	private ImageView iconApps;
	// 设置ICON
	private ImageView iconSettings;

	// 信息LABEL
	private TextView labelMsg;
	// 通讯录LABEL
	private TextView labelCommunications;
	// 应用LABEL
	private TextView labelApps;
	// 设置LABEL
	private TextView labelSettings;

	/**
	 * Filled in initViews in the same order as fragmentClasses and null until then, so nothing may
	 * call onClick(tabs[...]) before initViews has run.
	 */
	private LinearLayout[] tabs;
	private ImageView[] tabIcons;
	private TextView[] tabLabels;

	/**
	 * Index of the selected tab, 0 to 3, parsed from the clicked tag; onResume, onRightClick and
	 * resetSdkSession branch on it.
	 */
	private int currentIndex;

	// dao 对象
	private ApiClient apiClient;
	public HomeController keyManager;
	private UserDao userDao;
	private GroupDao groupManager;
	/**
	 * Store for friend and group notices; saveNoticeMessage and saveGroupNoticeMessage upsert
	 * through it and onDestroy closes it.
	 */
	public MessageDao2 rosterDao;
	public AppAuthDao sessionDao;
	private AppDao appDao;
	private EncryptDao encryptedStore;
	/**
	 * Set in onServiceConnected and cleared on service disconnect or in onDestroy; most XMPP
	 * actions check it for null first.
	 */
	public XXService xmppService;
	/**
	 * True while resetSdkSession's relogin runs; cleared by connectionHandler on -3 or 0 and in
	 * onDestroy. While it is set, key-less app launches, XMPP reconnect broadcasts, multi-login
	 * handling and connection-state UI updates are held back.
	 */
	public boolean loginBusy;
	public AppManager appManager;
	private PluginManager pluginManager;

	private CommonTopBar topBar;
	/**
	 * Last connectedState passed to onLoginResult; -1 until the first result arrives.
	 */
	public int xmppState = -1;
	/**
	 * Lets onResume skip the message refresh on the first resume, the one that directly follows
	 * onCreate.
	 */
	boolean resumedOnce;
	private HomeWatchReceiver homeWatchReceiver;
	/**
	 * Native-app notification waiting to be opened; set from the launch intent or onNewIntent code
	 * 3, and cleared once handleNativeAppNotification opens the app or shows the unlock UI.
	 */
	private String notificationBundleId;
	private String notificationType;
	private String customData;

	private LocationClient locationClient;

	/**
	 * True for 1500 ms after the first back press, so a second press within that window quits;
	 * while set, connection-state UI updates, login-unavailable handling and bracelet alerts are
	 * skipped.
	 */
	private boolean exitPending;

	/**
	 * IMAuth preference read in initCore; 1 turns on XMPP handling across this class, 0 hides the
	 * contacts tab.
	 */
	public int imAuthState;
	public UiState uiState = UiState.NONE;
	/**
	 * Set when the session is reported unavailable or logged in elsewhere; blocks key-less app
	 * launches and the handling of XMPP login success until connectionHandler receives 0.
	 */
	private boolean authFailed;

	/**
	 * Recipient, group flag and id of the last message sent through ACTION_SEND_MESSAGE or
	 * ACTION_SEND_FILE_MESSAGE; ACTION_NOTIFY_OFFLINE_USER compares its session against these.
	 */
	private String chatToUserId;
	private String pendingMessageId;
	private boolean chatIsGroup;

	public String xmppAccount;
	/**
	 * 0 idle, 1 registering, 2 logging in; onLoginResult reads it to tell which XMPP step a result
	 * belongs to.
	 */
	private int loginStage = 0;
	public BraceletController braceletController;

	/**
	 * Single listener told of contact changes and XMPP state changes; setRefreshListener replaces
	 * any earlier one.
	 */
	public RefreshListener refreshListener;

	/** The tab (or pad pane) fragment showing in fl_container. */
	public BaseFragment currentFragment;

	/** The fragment of the class added to fl_container, or null. */
	public BaseFragment findFragment(Class<?> cls) {
		return (BaseFragment) getSupportFragmentManager().findFragmentByTag(cls.getName());
	}

	/**
	 * Shows the fragment of the class in fl_container, added the first time and hidden when another is
	 * shown; each time it gets the data (or null) in its onArgsReceived.
	 */
	public void showFragment(Class<?> cls, Object data) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		BaseFragment fragment = findFragment(cls);
		if (fragment == null) {
			try {
				// Needs a public no-argument constructor; on any failure the method logs and
				// returns with nothing committed and currentFragment unchanged.
				fragment = (BaseFragment) cls.newInstance();
			} catch (Exception e) {
				in.srain.cube.util.CLog.d("BaseActivity", "showFragment " + cls + ": " + e);
				return;
			}
			// Data is handed over before the transaction adds the fragment, and again on every
			// later show.
			fragment.onArgsReceived(data);
			// The class name is the tag, which is exactly what findFragment looks up.
			transaction.add(getFragmentContainerId(), fragment, cls.getName());
		} else {
			fragment.onArgsReceived(data);
			transaction.show(fragment);
		}
		// Showing the fragment that is already current hides nothing.
		if (currentFragment != null && currentFragment != fragment) {
			transaction.hide(currentFragment);
		}
		// Commits synchronously and still works after state has been saved, so findFragment and
		// currentFragment agree as soon as this returns.
		transaction.commitNowAllowingStateLoss();
		currentFragment = fragment;
	}

	/** The owners, managers and guests of a group (its members besides the plain members). */
	private static ArrayList<String> extraMembers(GroupInfo groupInfo) {
		ArrayList<String> members = new ArrayList<String>(groupInfo.getOwners());
		members.addAll(groupInfo.getManagers());
		members.addAll(groupInfo.getGuests());
		return members;
	}

	public void hideSoftInput() {
		hideSoftKeyboard();
	}

	/**
	 * 处理安全密钥登录结果
	 */
	private Handler keyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Key login unavailable: forget the key, then start a LoginThread on the secondary SDK
			// with KeyType.NONE and the saved password, giving it connectionHandler and the
			// executor.
			case 1:
				PreferenceUtils.put(application, "HasKey", false);
				PreferenceUtils.put(application, "KeyType", "");
				sessionDao.clearKeyAuth();
				String password = PreferenceUtils.getString(application, "Password");
				try {
					// The saved Account must contain "/", and the part after the first one is the
					// user name, e.g. "a/b" gives "b"; a missing part throws, which is caught and
					// printed, so no login starts.
					String userName = PreferenceUtils.getString(application, "Account").split("/")[1];
					LoginThread thread = new LoginThread(application, false, application.secSdkSecondary, userName, password, connectionHandler, executor);
					thread.setKeyType(KeyType.NONE);
					thread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Key detected: a stored BLUETOOTH key type is kept and any other value becomes TF,
			// then the encrypted user info is rewritten with HasKey set.
			case 10:
				PreferenceUtils.put(application, "HasKey", true);

				String keyType = PreferenceUtils.getString(application, "KeyType");
				if (!KeyType.BLUETOOTH.getValue().equals(keyType)) {
					PreferenceUtils.put(application, "KeyType", KeyType.TF.getValue());
				}
				keyManager.onKeyConnected();
				saveEncryptedUserInfo();
				// This action is among those registered in initCore, so onActionReceived also gets
				// it, stores HasKey and saves the user info once more.
				Intent intent = new Intent("cn.com.galnevan.key.status_changed");
				intent.putExtra("HasKey", BindFlag.TRUE.getValue());
				sendBroadcast(intent);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Stops the activity from reacting more than once when several media actions arrive for one
	 * card removal; reset 5000 ms after the first one.
	 */
	boolean tfCardEjected = false;
	BroadcastReceiver mediaCardReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			in.srain.cube.util.CLog.d("BaseActivity", "mediaCardReceiver action = " + intent.getAction());
			// Every registered action other than MEDIA_MOUNTED (eject, removed, bad removal,
			// unmounted) counts as a removal.
			if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
				in.srain.cube.util.CLog.d("BaseActivity", "有外置TF卡插入...");
				tfCardEjected = false;
				// A newly inserted card is probed for a key again, with keyHandler given to the
				// task for its result.
				executor.submit(new SdkKeyTask(application.secSdk, keyHandler));
			} else {
				if (!tfCardEjected) {
					in.srain.cube.util.CLog.d("BaseActivity", "有外置TF卡拔出...");
					tfCardEjected = true;
					// First removal event in the window: alert the user, then broadcast HasKey
					// FALSE so onActionReceived updates the preference and the encrypted user
					// info.
					keyManager.alertKeyRemoved();
					keyHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							tfCardEjected = false;
						}
					}, 5000);
					Intent unplugIntent = new Intent("cn.com.galnevan.key.status_changed");
					unplugIntent.putExtra("HasKey", BindFlag.FALSE.getValue());
					sendBroadcast(unplugIntent);
				}
			}
		}
	};

	private Handler connectionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// -3: session login failed. Clears the busy flag and kick-off state, shows state -1 on
			// the message list and probes the key again.
			case -3:
				loginBusy = false;
				uiState = UiState.NONE;
				MessageFragment messageFragment = (MessageFragment) findFragment(fragmentClasses[0]);
				if (messageFragment != null) {
					messageFragment.updateConnectState(-1);
				}
				executor.submit(new SdkKeyTask(application.secSdk, keyHandler));
				break;
			// 0: session login succeeded. With IM enabled, the XMPP connection is logged out and
			// set up again while the list shows state 1; otherwise the list shows 0.
			case 0:
				loginBusy = false;
				uiState = UiState.NONE;
				if (imAuthState == 1) {
					logoutXmpp();
					MessageFragment messageFragment0 = (MessageFragment) findFragment(fragmentClasses[0]);
					if (messageFragment0 != null) {
						messageFragment0.updateConnectState(1);
					}
					ensureXmppConnected();
				} else {
					MessageFragment messageFragment0 = (MessageFragment) findFragment(fragmentClasses[0]);
					if (messageFragment0 != null) {
						messageFragment0.updateConnectState(0);
					}
				}
				// Clearing authFailed first lets the pending launches below open key-less apps.
				authFailed = false;

				handleTaskFromOtherApp();
				handleNativeAppNotification();
				executor.submit(new SdkKeyTask(application.secSdk, keyHandler));
				break;
			// 109: full logout, sent by onCancel after both SDKs have logged out. Stops the
			// bracelet, clears stored credentials and key state, then finishes this activity.
			case 109:
				if (braceletController != null) {
					LeController.INSTANCE.disconnect();
					braceletController.onDestroy();
				}
				sessionDao.clearAll();
				EHApplication.getInstance().setLoggedIn(false);
				PreferenceUtils.put(application, "account", "");
				PreferenceUtils.put(application, "password", "");
				PreferenceUtils.put(application, "isLogoutBack", true);
				PreferenceUtils.put(application, "AccessToken", "");
				PreferenceUtils.put(application, "HasKey", false);
				PreferenceUtils.put(application, "KeyHasLogin", false);
				PreferenceUtils.put(application, "KeyType", "");
				PreferenceUtils.put(application, "KeySN", "");

				// PswdLogin is started only when application.isInitialized is false; otherwise
				// finishing is all that happens.
				if (!application.isInitialized) {
					Intent intent = new Intent(Home.this, PswdLogin.class);
					startActivity(intent);
				}
				finish();

				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Logs in again: the secondary SDK logs out off the main thread, then 500 ms later keyHandler
	 * gets message 1, which starts a key-less login. Runs only when networkUtil.ac(this) returns
	 * true and the message fragment exists, and loginBusy blocks a second run until
	 * connectionHandler clears it.
	 */
	public void resetSdkSession() {
		if (networkUtil.ac(this)) {
			MessageFragment messageFragment = (MessageFragment) findFragment(MessageFragment.class);
			if (messageFragment != null) {
				messageFragment.updateConnectState(1);
				if (!loginBusy) {
					loginBusy = true;
					messageFragment.updateConnectState(1);
					if (currentIndex != 0) {
						// Brings the messages tab forward so the connecting state is visible while
						// the relogin runs.
						onClick(tabs[0]);
					}
					executor.submit(new Runnable() {

						@Override
						public void run() {
							if (application.secSdkSecondary != null) {
								application.secSdkSecondary.secLogout();
							}
							keyHandler.sendEmptyMessageDelayed(1, 500);
						}
					});
				}
			}
		}
	}

	/**
	 * Without a service, starts XXService and binds only when startService returns a component;
	 * onServiceConnected then logs in. With a service that is not authenticated, asks for a
	 * reconnect by broadcast, but only after a password login and not during a relogin.
	 */
	private void ensureXmppConnected() {
		if (xmppService == null) {
			Intent xmppIntent = new Intent(application, XXService.class);
			if (startService(xmppIntent) != null) {
				bindXmppService();
			}
		} else if (networkUtil.ac(application) && !xmppService.isAuthenticated()) {
			boolean hasPswdLogin = PreferenceUtils.getBoolean(application, "PswdHasLogin");
			if (!loginBusy && hasPswdLogin) {
				Intent intent = new Intent("cn.com.galnevan.AppHall2016.RECONNECT_ALARM");
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * The receiver watches ACTION_CLOSE_SYSTEM_DIALOGS; unregisterHomeWatch in onDestroy removes
	 * it again.
	 */
	private void registerHomeWatch() {
		homeWatchReceiver = new HomeWatchReceiver();
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homeWatchReceiver, homeFilter);
	}

	private void unregisterHomeWatch() {
		if (homeWatchReceiver != null) {
			unregisterReceiver(homeWatchReceiver);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		authFailed = false;
		application.chatEnabled = true;
		setContentView(R.layout.home_view);

		// A launch from a notification names the native app to open; it is stored here and opened
		// once login allows it.
		if (getIntent().hasExtra("NOTIFICATION_TYPE")) {
			notificationBundleId = getIntent().getStringExtra("NOTIFICATION_PARAMS");
			notificationType = getIntent().getStringExtra("NOTIFICATION_TYPE");
			customData = getIntent().getStringExtra("CUSTOM_DATA");
		}

		// initCore must come first: it reads imAuthState, which initViews uses to hide the
		// contacts tab, and creates the SDKs that the key task below needs.
		initCore();
		initViews();

		// Probes for a security key right away; keyHandler receives the result.
		executor.submit(new SdkKeyTask(application.secSdk, keyHandler));

		// 500 ms later, on the main thread, the default app, pending requests from other apps and
		// a notification launch are handled, then the messages tab is shown.
		keyHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				runDefaultApp();
				handleTaskFromOtherApp();
				handleNativeAppNotification();

				onClick(tabs[0]);
			}
		}, 500);

		startLocation();
		registerHomeWatch();
	}

	/**
	 * Opens the DefaultRunApp preference once, and only when no MainBundleId request is pending.
	 * The value has the form "bundleId;hasKey": "x.y;0" opens the installed app x.y with the
	 * encrypted params unless checkAppAuth blocks it, while "x.y;1" goes through key unlock, a
	 * dialog on tablets or ExtraSecKeySettingAct on phones. The preference is cleared before
	 * parsing, so a value without ";" followed by an integer is not retried.
	 */
	private void runDefaultApp() {
		in.srain.cube.util.CLog.d("BaseActivity", "[Home] runDefaultApp...    ");
		String BUNDLE_ID = PreferenceUtils.getString(application, "MainBundleId");
		if (TextUtils.isEmpty(BUNDLE_ID)) {
			String defaultRunAppData = PreferenceUtils.getString(application, "DefaultRunApp");
			PreferenceUtils.put(application, "DefaultRunApp", "");

			if (!TextUtils.isEmpty(defaultRunAppData)) {
				in.srain.cube.util.CLog.d("BaseActivity", "[Home] defaultRunAppData = " + defaultRunAppData);
				String[] array = defaultRunAppData.split(";");
				String bundleId = array[0];
				int hasKey = Integer.parseInt(array[1]);

				List<String> pkgs = appManager.getInstalledApps();
				if (!TextUtils.isEmpty(bundleId) && pkgs.contains(bundleId)) {
					if (hasKey == BindFlag.FALSE.getValue()) {
						if (!sessionDao.checkAppAuth(BindFlag.FALSE.ordinal(), bundleId)) {
							EncryptDao dao = new EncryptDao(application);
							String paramVal = dao.getEncryptParams(PreferenceUtils.getString(application, "UserId"));
							Map<String, String> params = new HashMap<String, String>();
							params.put("EncryptParams", paramVal);
							appManager.openApp(bundleId, params, null);
						}
					} else {
						keyManager.cancelAlerts();
						if (application.isTablet) {
							KeyUnlockDialog dialog = new KeyUnlockDialog(Home.this, R.style.LoadingDialog, "",
									bundleId);
							dialog.setCancelable(true);
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
						} else {
							Intent intent = new Intent(Home.this, ExtraSecKeySettingAct.class);
							intent.putExtra("MainBundleId", "");
							intent.putExtra("SecondBundleId", bundleId);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
						}
					}
				}
			}
		}
	}

	/**
	 * Acts on a launch request stored in MainBundleId, SecondBundleId and LoginType. A request
	 * whose main app is unknown to appDao or not installed is dropped. With LoginType set,
	 * PASSWORD's params value opens directly and anything else goes through the key; with it
	 * empty, the HasKey flag of the second app, or of the main app when there is no second,
	 * decides, and an unknown second app drops the request.
	 */
	private void handleTaskFromOtherApp() {
		in.srain.cube.util.CLog.d("BaseActivity", "[Home] handleTaskFromOtherApp...    ");
		String BUNDLE_ID = PreferenceUtils.getString(application, "MainBundleId");
		in.srain.cube.util.CLog.d("BaseActivity", "[Home] MAIN_BUNDLE_ID = " + BUNDLE_ID);
		String SECOND_BUNDLE_ID = PreferenceUtils.getString(application, "SecondBundleId");
		in.srain.cube.util.CLog.d("BaseActivity", "[Home] SECOND_BUNDLE_ID = " + SECOND_BUNDLE_ID);
		String LOGIN_TYPE = PreferenceUtils.getString(application, "LoginType");
		in.srain.cube.util.CLog.d("BaseActivity", "[Home] LOGIN_TYPE = " + LOGIN_TYPE);

		if (!TextUtils.isEmpty(BUNDLE_ID)) {
			if (appDao == null) {
				appDao = new AppDao(Home.this);
			}
			AppInfo appInfo = appDao.getApp(BUNDLE_ID);

			List<String> pkgs = appManager.getInstalledApps();

			if (appInfo == null || !pkgs.contains(BUNDLE_ID)) {
				PreferenceUtils.put(application, "MainBundleId", "");
				PreferenceUtils.put(application, "SecondBundleId", "");
				PreferenceUtils.put(application, "LoginType", "");
			} else {
				// Each launch carries the stored encrypted user info plus the second bundle id.
				String paramVal = encryptedStore
						.getEncryptParams(PreferenceUtils.getString(application, "UserId"));
				Map<String, String> params = new HashMap<String, String>();
				params.put("EncryptParams", paramVal);
				params.put("SecondBundleId", SECOND_BUNDLE_ID);

				if (TextUtils.isEmpty(LOGIN_TYPE)) {
					if (!TextUtils.isEmpty(SECOND_BUNDLE_ID)) {
						AppInfo secondApp = appDao.getApp(SECOND_BUNDLE_ID);
						if (secondApp != null) {
							if (secondApp.getHasKey() == BindFlag.FALSE.getValue()) {
								openAppWithParams(BUNDLE_ID, params);
							} else {
								openAppWithKey(BUNDLE_ID, SECOND_BUNDLE_ID, params);
							}
						} else {
							PreferenceUtils.put(application, "MainBundleId", "");
							PreferenceUtils.put(application, "SecondBundleId", "");
							PreferenceUtils.put(application, "LoginType", "");
						}
					} else {
						if (appInfo.getHasKey() == BindFlag.FALSE.getValue()) {
							openAppWithParams(BUNDLE_ID, params);
						} else {
							openAppWithKey(BUNDLE_ID, SECOND_BUNDLE_ID, params);
						}
					}
				} else {
					if (LoginMode.PASSWORD.getParams().equals(LOGIN_TYPE)) {
						openAppWithParams(BUNDLE_ID, params);
					} else {
						openAppWithKey(BUNDLE_ID, SECOND_BUNDLE_ID, params);
					}
				}
			}
		}
	}

	/**
	 * Opens the native app named by a notification, adding NotificationType and CustomData to its
	 * params. Key-less apps wait while login is busy or failed, keeping the fields so the call
	 * after a successful login retries. Key apps open directly after a key login; otherwise the
	 * unlock UI receives the notification data and the fields are cleared.
	 */
	private void handleNativeAppNotification() {
		in.srain.cube.util.CLog.d("BaseActivity", "[Home] handleNativeAppNotificationTask...    ");
		in.srain.cube.util.CLog.d("BaseActivity", "[Home] mNotificationBundleId = " + notificationBundleId);
		in.srain.cube.util.CLog.d("BaseActivity", "[Home] mNotificationType = " + notificationType);
		in.srain.cube.util.CLog.d("BaseActivity", "[Home] mNotificationCustomData = " + customData);
		if (!TextUtils.isEmpty(notificationBundleId)) {
			if (appDao == null) {
				appDao = new AppDao(application);
			}

			AppInfo appInfo = appDao.getApp(notificationBundleId);
			// Only apps whose type is Native and that are installed are handled; others leave the
			// fields as they are.
			if (appInfo != null && appInfo.getAppType().equals(AppInfo.AppType.Native.getName())) {
				List<String> pkgs = appManager.getInstalledApps();

				if (pkgs.contains(notificationBundleId)) {
					if (appInfo.getHasKey() == BindFlag.FALSE.getValue()) {
						if (!authFailed && !loginBusy) {
							if (!sessionDao.checkAppAuth(BindFlag.FALSE.ordinal(), notificationBundleId)) {
								EncryptDao dao = new EncryptDao(application);
								String paramVal = dao.getEncryptParams(PreferenceUtils.getString(application, "UserId"));
								Map<String, String> params = new HashMap<String, String>();
								params.put("EncryptParams", paramVal);
								params.put("NotificationType", notificationType);
								params.put("CustomData", customData);
								appManager.openApp(notificationBundleId, params, null);
								notificationBundleId = null;
								notificationType = null;
								customData = null;
							}
						}
					} else {
						keyManager.cancelAlerts();

						boolean hasLogin = PreferenceUtils.getBoolean(application, "KeyHasLogin");
						if (hasLogin) {
							if (!sessionDao.checkAppAuth(BindFlag.TRUE.ordinal(), notificationBundleId)) {
								EncryptDao dao = new EncryptDao(application);
								String paramVal = dao.getEncryptParams(PreferenceUtils.getString(application, "UserId"));
								Map<String, String> params = new HashMap<String, String>();
								params.put("EncryptParams", paramVal);
								params.put("NotificationType", notificationType);
								params.put("CustomData", customData);
								appManager.openApp(notificationBundleId, params, null);
								notificationBundleId = null;
								notificationType = null;
								customData = null;
							}
						} else {
							if (application.isTablet) {
								KeyUnlockDialog dialog = new KeyUnlockDialog(Home.this, R.style.LoadingDialog, "",
										notificationBundleId);
								dialog.setNotificationData(notificationType, customData);
								dialog.setCancelable(true);
								dialog.setCanceledOnTouchOutside(true);
								dialog.show();
							} else {
								Intent intent = new Intent(Home.this, ExtraSecKeySettingAct.class);
								intent.putExtra("MainBundleId", "");
								intent.putExtra("SecondBundleId", notificationBundleId);
								intent.putExtra("NOTIFICATION_TYPE", notificationType);
								intent.putExtra("CUSTOM_DATA", customData);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
							}

							notificationBundleId = null;
							notificationType = null;
							customData = null;
						}
					}
				}
			}
		}
	}

	/**
	 * Opens the app unless checkAppAuth blocks it, then drops the request. While login is busy or
	 * failed nothing happens and the request stays stored, so connectionHandler's success path
	 * tries it again.
	 */
	private void openAppWithParams(String BUNDLE_ID, Map<String, String> params) {
		if (!authFailed && !loginBusy) {
			if (!sessionDao.checkAppAuth(BindFlag.FALSE.ordinal(), BUNDLE_ID)) {
				appManager.openApp(BUNDLE_ID, params, null);
			}
			PreferenceUtils.put(application, "MainBundleId", "");
			PreferenceUtils.put(application, "SecondBundleId", "");
			PreferenceUtils.put(application, "LoginType", "");
		}
	}

	/**
	 * After a key login the app opens unless checkAppAuth on the second bundle blocks it;
	 * otherwise the unlock dialog on tablets or ExtraSecKeySettingAct on phones receives both
	 * bundle ids. The request is dropped whichever branch runs.
	 */
	private void openAppWithKey(String BUNDLE_ID, String SECOND_BUNDLE_ID, Map<String, String> params) {
		keyManager.cancelAlerts();

		boolean hasLogin = PreferenceUtils.getBoolean(application, "KeyHasLogin");
		if (hasLogin) {
			if (!sessionDao.checkAppAuth(BindFlag.TRUE.ordinal(), SECOND_BUNDLE_ID)) {
				appManager.openApp(BUNDLE_ID, params, null);
			}
		} else {
			if (application.isTablet) {
				KeyUnlockDialog dialog = new KeyUnlockDialog(Home.this, R.style.LoadingDialog, BUNDLE_ID,
						SECOND_BUNDLE_ID);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			} else {
				// 进入二次校验
				Intent intent = new Intent(Home.this, ExtraSecKeySettingAct.class);
				intent.putExtra("MainBundleId", BUNDLE_ID);
				intent.putExtra("SecondBundleId", SECOND_BUNDLE_ID);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		}

		PreferenceUtils.put(application, "MainBundleId", "");
		PreferenceUtils.put(application, "SecondBundleId", "");
		PreferenceUtils.put(application, "LoginType", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume replays onConnected, which asks MQTT to connect and, with IM on and no
		// kick-off, ensures the XMPP connection.
		if (settings.getListener() != null) {
			settings.getListener().onConnected();
		}

		if (currentIndex == 0) {
			// The messages tab is in view, so keyLoggedIn is cleared and notices stop posting
			// notifications; onPause and the other tabs set it again.
			application.keyLoggedIn = false;
			if (!resumedOnce) {
				resumedOnce = true;
			} else {
				// Later resumes refresh the message list unless a kick-off dialog is up; on
				// tablets a stored SessionId is cleared when the chat pane is not showing.
				if (uiState != UiState.IM_KICK_OFF && imAuthState == 1) {
					MessageFragment fragment = (MessageFragment) findFragment(fragmentClasses[0]);
					if (fragment != null) {
						fragment.refreshData();
						if (application.isTablet && !TextUtils.isEmpty(PreferenceUtils.getString(application, "SessionId"))) {
							if (!(fragment.currentFragment instanceof ChattingFragment)) {
								PreferenceUtils.put(application, "SessionId", "");
							}
						}
					}
				}
			}
		} else if (currentIndex == 1) {
			ContactsFragment fragment = (ContactsFragment) findFragment(fragmentClasses[1]);
			if (fragment != null) {
				if (application.isTablet && !TextUtils.isEmpty(PreferenceUtils.getString(application, "SessionId"))) {
					if (!(fragment.currentFragment instanceof ChattingFragment)) {
						PreferenceUtils.put(application, "SessionId", "");
					}
				}
			}
		} else {
			// The apps and settings tabs never show a chat, so the tablet SessionId is cleared.
			if (application.isTablet && !TextUtils.isEmpty(PreferenceUtils.getString(application, "SessionId"))) {
				PreferenceUtils.put(application, "SessionId", "");
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			in.srain.cube.util.CLog.d("BaseActivity", "[Home] onNewIntent...  ");
			application.keyLoggedIn = false;

			// Requests from other apps are read from preferences 500 ms later, as in onCreate.
			keyHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					handleTaskFromOtherApp();
				}
			}, 500);

			// After showing the messages tab, the integer NotificationType picks what to do: 1
			// clears XMPP message notifications, 2, 4, 6 and 7 each fetch one kind of MQTT
			// message, and 3 fetches app messages and queues the native app launch from the string
			// extras.
			if (intent.hasExtra("NotificationType")) {
				onClick(tabs[0]);
				int notificationTypeCode = intent.getIntExtra("NotificationType", 0);
				in.srain.cube.util.CLog.d("BaseActivity", "[Home] onNewIntent...  notificationType = " + notificationTypeCode);
				switch (notificationTypeCode) {
				case 1:
					if (xmppService != null) {
						xmppService.clearMessageNotification();
					}
					break;
				case 2:
					MqttConnector.getInstance(application).fetchMessages();
					break;
				case 3:
					MqttConnector.getInstance(application).fetchAppMessages();
					notificationBundleId = intent.getStringExtra("NOTIFICATION_PARAMS");
					notificationType = intent.getStringExtra("NOTIFICATION_TYPE");
					customData = intent.getStringExtra("CUSTOM_DATA");

					// While login is busy or failed, the launch waits for connectionHandler's
					// success path instead.
					if (!authFailed && !loginBusy) {
						keyHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								handleNativeAppNotification();
							}
						}, 500);
					}
					break;
				case 4:
					MqttConnector.getInstance(application).fetchNoticeMessages();
					break;
				case 6:
					MqttConnector.getInstance(application).fetchSystemMessages();
					break;
				case 7:
					MqttConnector.getInstance(application).fetchGroupMessages();
					break;
				default:
					break;
				}
			}

			// On tablets these actions, including ACTION_IM_NOTICE_NOTIFY from notice
			// notifications, open a pane directly.
			if (application.isTablet && intent.getAction() != null) {
				if (intent.getAction().equals("ACTION_MESSAGE_NOTIFY")) {
					onClick(tabs[0]);
					// Relies on onClick having just added the message fragment, so findFragment
					// does not return null here.
					findFragment(fragmentClasses[0]).switchFragment(R.id.fl_message_content, ChattingFragment.class, intent);
				} else if (intent.getAction().equals("cn.com.galnevan.app.ACTION_APPS_UPDATE")) {
					onClick(tabs[2]);
					// The apps manager is shown 100 ms after the tab switch, so it replaces the
					// apps fragment that the switch showed.
					keyHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							showFragment(AppsManagerFragment.class, intent);
						}
					}, 100);
				} else if (intent.getAction().equals("ACTION_IM_NOTICE_NOTIFY")) {
					onClick(tabs[0]);
					findFragment(fragmentClasses[0]).switchFragment(R.id.fl_message_content, IMNoticeFragment.class, intent);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks the message list as out of view, so later notices post notifications.
		application.keyLoggedIn = true;
	}

	@Override
	public boolean onExitRequested() {
		// Back leaves apps edit mode when that fragment is current and editing, otherwise goes
		// through exit's double-press check; true is returned in every case.
		AppsFragment fragment = (AppsFragment) findFragment(AppsFragment.class);
		if (fragment != null && currentFragment == fragment && fragment.editMode) {
			if (topBar != null) {
				setTopBarSelecting(false);
			}
			fragment.resetEditMode();
		} else {
			exit();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes onCreate: receivers, the location client, the XMPP binding with its connection
		// and roster listeners, and the notice store.
		application.chatEnabled = false;

		loginBusy = false;
		unregisterReceiver(mediaCardReceiver);
		unregisterHomeWatch();
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			if (locationClient.isStarted()) {
				locationClient.stop();
			}
		}
		if (xmppService != null) {
			unbindXmppService();
			xmppService.removeConnectionListener(this);
			xmppService.setRosterRequestListener(null);
			xmppService = null;
		}

		rosterDao.close();
	}

	@Override
	protected int getFragmentContainerId() {
		return R.id.fl_container;
	}

	private void initCore() {
		// IMAuth 1 turns on XMPP handling across this class; LoginTime records this start.
		imAuthState = PreferenceUtils.getInt(this, "IMAuth");
		PreferenceUtils.put(this, "LoginTime", System.currentTimeMillis());

		// Both SDK instances live on the application and are created only once; they differ in the
		// boolean given to SdkCallback.
		if (application.secSdk == null) {
			application.secSdk = new SDK(this, new SdkCallback(this, true));
			application.secSdk.setSDKDebug(false);
		}
		if (application.secSdkSecondary == null) {
			application.secSdkSecondary = new SDK(this, new SdkCallback(this, false));
			application.secSdkSecondary.setSDKDebug(false);
		}

		apiClient = ApiClient.getInstance();
		pluginManager = PluginManager.getInstance();
		appManager = AppManager.getInstance(application);
		userDao = new UserDao(this);
		groupManager = new GroupDao(this);
		rosterDao = new MessageDao2(this);
		sessionDao = new AppAuthDao(this);
		appDao = new AppDao(this);
		encryptedStore = new EncryptDao(this);
		// Needs userDao and encryptedStore, created just above.
		saveEncryptedUserInfo();

		// onActionReceived branches on these same action strings.
		registerActions(new String[] { "cn.com.galnevan.sec.connection.login_unavailable",
				"cn.com.galnevan.sec.connection.multiLogin", "cn.com.galnevan.sec.connection.network_unavailable",
				"cn.com.galnevan.bracelet.BRACELET_DISCONNECT_ACTION", "ACTION_ADD_USER", "ACTION_REMOVE_USER",
				"ACTION_SYNC_GROUP_MEMBERS", "ACTION_RECEIVE_GROUP_INVITATION", "ACTION_RECEIVE_REFUSE_JOIN_GROUP",
				"ACTION_RECEIVE_KICK_OUT_GROUP", "ACTION_RECEIVE_MEMBER_EXIT_GROUP", "ACTION_AGREE_JOIN_GROUP",
				"ACTION_REFUSE_JOIN_GROUP", "ACTION_SEND_SUBSCRIBED", "ACTION_SEND_UNSUBSCRIBED", "ACTION_GROUP_DELETE",
				"ACTION_USER_CHATTING", "ACTION_SEND_MESSAGE", "ACTION_SEND_FILE_MESSAGE", "ACTION_NOTIFY_OFFLINE_USER",
				"cn.com.galnevan.app.ACTION_OPEN_APP", "cn.com.galnevan.key.status_changed" });

		// Media broadcasts carry file: data URIs, so without addDataScheme("file") this filter
		// would match none of them.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addDataScheme("file");
		registerReceiver(mediaCardReceiver, intentFilter);

		// The bracelet controller exists only on devices with Bluetooth LE; elsewhere
		// braceletController stays null and its users check for that.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			braceletController = BraceletController.getInstance(application);
			braceletController.setHandler(keyHandler);
		}

		keyManager = HomeController.getInstance(this);

		// Both callbacks ask MQTT to connect. On loss, with IM on and no kick-off, XMPP is logged
		// out 300 ms later if the connection was lost or appManager reports the app inactive; on
		// return XMPP is ensured.
		settings.setListener(new NetworkMonitor.NetworkListener() {

			@Override
			public void onDisconnected(boolean isLost) {
				MqttClient.getInstance(application).connect();
				if (uiState != UiState.IM_KICK_OFF && imAuthState == 1) {
					final boolean isLost0 = isLost;
					keyHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (isLost0 || !appManager.isActive()) {
								logoutXmpp();
							}
						}
					}, 300);
				}
			}

			@Override
			public void onConnected() {
				MqttClient.getInstance(application).connect();
				if (uiState != UiState.IM_KICK_OFF && imAuthState == 1) {
					ensureXmppConnected();
				}
			}
		});
	}

	/**
	 * 加密用户信息
	 */
	private void saveEncryptedUserInfo() {

		// Builds a query-style string of the login fields, e.g.
		// "Version=2&LoginID=a&...&HasKey=1&UserId=u", Base64-encodes it without line breaks and
		// reverses the characters, then saves it per UserId for apps opened with EncryptParams. A
		// user missing from userDao gives an empty LoginName.
		int hasKey = PreferenceUtils.getBoolean(this, "HasKey") ? BindFlag.TRUE.getValue()
				: BindFlag.FALSE.getValue();
		String token = PreferenceUtils.getString(this, "AccessToken");
		String userId = PreferenceUtils.getString(this, "UserId");
		String loginId = PreferenceUtils.getString(this, "Account");
		String version = PreferenceUtils.getString(this, "Version");
		String subAccounts = PreferenceUtils.getString(this, "SubAccount");
		UserInfo mUser = userDao.getUserById(userId);

		String content = "Version=" + version + "&LoginID=" + loginId + "&LoginName=" + (mUser != null ? mUser.getName() : "")
				+ "&SubAccounts=" + subAccounts + "&Token=" + token + "&HasKey=" + hasKey + "&UserId=" + userId;

		// Example: "ab" encodes to "YWI=", which is stored reversed as "=IWY".
		String encoded = android.util.Base64.encodeToString(content.getBytes(), android.util.Base64.NO_WRAP);
		encoded = new StringBuffer(encoded).reverse().toString();
		encryptedStore.saveEncryptParams(userId, encoded);
	}

	private void initViews() {
		// The top bar exists only on phones; on tablets topBar stays null.
		if (!application.isTablet) {
			topBar = (CommonTopBar) findViewById(R.id.commonTopBar);
		}

		tabMsg = (LinearLayout) findViewById(R.id.line_msg);
		tabCommunications = (LinearLayout) findViewById(R.id.line_communications);
		tabApps = (LinearLayout) findViewById(R.id.line_apps);
		tabSettings = (LinearLayout) findViewById(R.id.line_settings);

		iconMsg = (ImageView) findViewById(R.id.iv_msg);
		iconCommunications = (ImageView) findViewById(R.id.iv_communications);
		iconApps = (ImageView) findViewById(R.id.iv_apps);
		iconSettings = (ImageView) findViewById(R.id.iv_settings);

		labelMsg = (TextView) findViewById(R.id.tv_msg);
		labelCommunications = (TextView) findViewById(R.id.tv_communications);
		labelApps = (TextView) findViewById(R.id.tv_apps);
		labelSettings = (TextView) findViewById(R.id.tv_settings);

		this.tabs = new LinearLayout[] { tabMsg, tabCommunications, tabApps, tabSettings };
		this.tabIcons = new ImageView[] { iconMsg, iconCommunications, iconApps, iconSettings };
		this.tabLabels = new TextView[] { labelMsg, labelCommunications, labelApps, labelSettings };
		for (int i = 0; i < tabs.length; i++) {
			// onClick reads the index back from this tag: "TAB_2" minus its four-character prefix
			// gives 2.
			tabs[i].setTag("TAB_" + i);
			tabs[i].setOnClickListener(this);
		}

		// Without IM rights the contacts tab is hidden.
		if (imAuthState == 0) {
			tabs[1].setVisibility(View.GONE);
		} else {
			tabs[1].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 解除绑定
	 */
	private void unbindXmppService() {
		// unbindService throws IllegalArgumentException when the connection is not bound, e.g.
		// when startService returned null and no bind happened; that case is only logged.
		try {
			if (xmppConnection != null) {
				unbindService(xmppConnection);
			}
		} catch (IllegalArgumentException e) {
			in.srain.cube.util.CLog.d("BaseActivity", "unbindXMPPService IllegalArgumentException：" + e.getLocalizedMessage());
		}
	}

	private void bindXmppService() {
		Intent serviceIntent = new Intent(this, XXService.class);
		// BIND_AUTO_CREATE creates the service if needed; xmppConnection receives the binder.
		bindService(serviceIntent, xmppConnection, Context.BIND_AUTO_CREATE);
	}

	ServiceConnection xmppConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			in.srain.cube.util.CLog.d("BaseActivity", "Home onServiceDisconnected...");
			// 移除监听
			xmppService.removeConnectionListener(Home.this);
			xmppService.setRosterRequestListener(null);
			xmppService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			in.srain.cube.util.CLog.d("BaseActivity", "Home onServiceConnected...");
			// 注册监听
			xmppService = ((XXService.LocalBinder) service).getService();
			xmppService.addConnectionListener(Home.this);
			xmppService.setRosterRequestListener(Home.this);

			// Only one of the two subscription listeners is set, matching
			// XmppConfig.subscriptionMode; the friend callbacks below arrive through it.
			if (XmppConfig.subscriptionMode == Roster.SubscriptionMode.accept_all) {
				xmppService.setPacketListener(Home.this);
			} else if (XmppConfig.subscriptionMode == Roster.SubscriptionMode.manual) {
				xmppService.setStatusListener(Home.this);
			}
			// Login starts as soon as the service is bound.
			loginXmpp();
		}
	};

	private LocationHandler locationListener = new LocationHandler();

	private void startLocation() {
		// Starts location without GPS, in bd09ll coordinates with address, repeating every 5 * 60
		// * 1000 = 300000 ms (five minutes); results go to LocationHandler.
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(locationListener);

		// 创建一个百度地图的Option对象对一些属性进行设置
		LocationClientOption locationOption = new LocationClientOption();
		locationOption.setOpenGps(false);
		locationOption.setIsNeedAddress(true);
		locationOption.setCoorType("bd09ll");
		locationOption.setIsNeedLocationDescribe(false);
		locationOption.setIsNeedLocationPoiList(false);
		locationOption.disableCache(true);
		locationOption.setScanSpan(5 * 60 * 1000);
		locationOption.setIgnoreKillProcess(false);
		locationOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		locationOption.SetIgnoreCacheException(false);
		locationOption.setEnableSimulateGps(false);
		locationClient.setLocOption(locationOption);
		locationClient.start();
		locationClient.requestLocation();
	}

	private void exit() {
		// The first call shows the exit-again toast and arms exitPending for 1500 ms. A second
		// call within that window stops location and the bracelet, cancels alerts, drops the
		// network listener so it cannot reconnect, logs out XMPP and quits the application.
		if (!exitPending) {
			exitPending = true;
			ToastUtil.show(R.string.exit_again);
			keyHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					exitPending = false;
				}
			}, 1500);
		} else {
			if (locationClient != null && locationClient.isStarted()) {
				locationClient.stop();
			}
			if (braceletController != null) {
				LeController.INSTANCE.disconnect();
				braceletController.stopScan();
				braceletController.onDestroy();
			}
			keyManager.cancelAlerts();
			settings.setListener(null);
			logoutXmpp();
			application.quit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result to each visible tab fragment; only the four classes in
		// fragmentClasses are checked.
		for (Class fragmentClass : fragmentClasses) {
			CubeFragment fragment = findFragment(fragmentClass);
			if (fragment != null && !fragment.isHidden()) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onFriendRequestReceived(final String from, final String status) {
		// Each friend subscription callback passes a fixed code to notifyFriendEvent, which
		// postFriendNotice maps to a notice type: 1 request, 2 accepted, 3 rejected, 4 removed, 5
		// added, 6 add failed.
		in.srain.cube.util.CLog.d("BaseActivity", "receiveSubscribe  收到【" + from + "】添加好友的申请");
		notifyFriendEvent(from, status, 1);
	}

	@Override
	public void onFriendRequestAccepted(final String from, final String status) {
		in.srain.cube.util.CLog.d("BaseActivity", "receiveSubscribe  收到【" + from + "】同意添加好友的消息");
		notifyFriendEvent(from, status, 2);
	}

	@Override
	public void onFriendRequestRejected(final String from, final String status) {
		in.srain.cube.util.CLog.d("BaseActivity", "receiveSubscribe  收到【" + from + "】拒绝添加好友的消息");
		notifyFriendEvent(from, status, 3);
	}

	@Override
	public void onFriendDeleted(final String from, final String status) {
		in.srain.cube.util.CLog.d("BaseActivity", "receiveSubscribe  收到已被【" + from + "】删除好友的消息");
		notifyFriendEvent(from, status, 4);
	}

	@Override
	public void onFriendAdded(final String from, final String status) {
		in.srain.cube.util.CLog.d("BaseActivity", "receiveSubscribe  收到好友【" + from + "】添加成功的消息");
		notifyFriendEvent(from, status, 5);
	}

	@Override
	public void onFriendAddFailed(final String from, final String status) {
		in.srain.cube.util.CLog.d("BaseActivity", "receiveSubscribe  收到好友【" + from + "】添加失败的消息");
		notifyFriendEvent(from, status, 6);
	}

	@Override
	public void onRosterRequestReceived(final String from, final String status) {
		// The roster request callbacks reuse codes 1 to 4 with the same meanings.
		in.srain.cube.util.CLog.d("BaseActivity", "receiveAddRosterRequest  收到【" + from + "】添加好友的申请");
		notifyFriendEvent(from, status, 1);
	}

	@Override
	public void onRosterRequestAccepted(final String from, final String status) {
		in.srain.cube.util.CLog.d("BaseActivity", "receiveAddRosterRequest  收到【" + from + "】同意添加好友的消息");
		notifyFriendEvent(from, status, 2);
	}

	@Override
	public void onRosterRequestRejected(final String from, final String status) {
		in.srain.cube.util.CLog.d("BaseActivity", "receiveAddRosterRequest  收到【" + from + "】拒绝添加好友的消息");
		notifyFriendEvent(from, status, 3);
	}

	@Override
	public void onRemovedFromRoster(final String from, final String status) {
		in.srain.cube.util.CLog.d("BaseActivity", "receiveAddRosterRequest  收到【" + from + "】将自己从其好友列表中删除的消息");
		notifyFriendEvent(from, status, 4);
	}

	@Override
	public void onXmppRegisterNeeded() {
		// A registration asked for by the service follows the same path as a failed first login.
		registerXmppUser();
	}

	@Override
	public void onLoginResult(int connectedState, String loginResult) {

		// State 0 in stage 1 means registration worked, so the IM account is bound to the user and
		// login follows with the same constant password; state 0 in stage 2 saves the account and
		// fetches messages over MQTT. Success is ignored while authFailed is set. State -1 is
		// handled by its reason text below.
		in.srain.cube.util.CLog.d("BaseActivity", "Home connectedState = " + connectedState);
		xmppState = connectedState;
		boolean refreshFriendList = true;
		if (connectedState == 0) {
			if (!authFailed) {
				if (loginStage == 1) {
					in.srain.cube.util.CLog.d("BaseActivity", "注册成功");
					String userId = PreferenceUtils.getString(application, "UserId");
					apiClient.bindImAccount(userId, xmppAccount, null);

					loginStage = 2;
					xmppService.login(xmppAccount, "YOUR_XMPP_PASSWORD");
				} else if (loginStage == 2) {
					in.srain.cube.util.CLog.d("BaseActivity", "登录成功");
					loginStage = 0;
					PreferenceUtils.put(this, "account", xmppAccount);
					PreferenceUtils.put(this, "password", "YOUR_XMPP_PASSWORD");
					MqttConnector.getInstance(application).fetchMessages();
					MqttConnector.getInstance(application).fetchGroupMessages();
					MqttConnector.getInstance(application).fetchSystemMessages();
				}
			}
		} else if (connectedState == -1) {
			if (!TextUtils.isEmpty(loginResult)) {
				// "simpleLogin" failures log XMPP out unless a kick-off dialog is showing or a
				// relogin runs.
				if (TextUtils.equals(loginResult, "simpleLogin")) {
					if (uiState != UiState.IM_KICK_OFF) {
						if (!loginBusy) {
							logoutXmpp();
						}
					}
				} else if (TextUtils.equals(loginResult, LoginResult.CONFLICT_ERROR.getMsg())) {
					loginStage = 2;
					String userId = PreferenceUtils.getString(application, "UserId");
					apiClient.bindImAccount(userId, xmppAccount, null);
					in.srain.cube.util.CLog.d("BaseActivity", "Home 开始登陆： " + xmppAccount);
					xmppService.login(xmppAccount, "YOUR_XMPP_PASSWORD");
					refreshFriendList = false;
				} else if (TextUtils.equals(loginResult, "pong timeout")) {
					in.srain.cube.util.CLog.d("BaseActivity", "Pong服务器超时：" + loginResult);
				} else if (TextUtils.equals(loginResult, "serverStop")) {
					in.srain.cube.util.CLog.d("BaseActivity", "服务器停止运行：" + loginResult);
				} else if (loginResult.startsWith("SASL authentication failed using mechanism")) {
					in.srain.cube.util.CLog.d("BaseActivity", "初始登录失败：" + loginResult);
					registerXmppUser();
				} else {
					// Other reasons are only logged, labelled by loginStage.
					if (loginStage == 1) {
						in.srain.cube.util.CLog.d("BaseActivity", "注册失败：" + loginResult);
					} else if (loginStage == 2) {
						in.srain.cube.util.CLog.d("BaseActivity", "登录失败：" + loginResult);
					} else {
						in.srain.cube.util.CLog.d("BaseActivity", "默认异常情况：" + loginResult);
					}
				}
			}
		}

		// The message list and refreshListener see the new state unless an exit, a relogin or a
		// conflict retry is under way.
		if (refreshFriendList && !exitPending && !loginBusy) {
			MessageFragment fragment = (MessageFragment) findFragment(fragmentClasses[0]);
			if (fragment != null) {
				int imState = xmppState;
				fragment.updateConnectState(imState);
			}
			if (refreshListener != null) {
				refreshListener.onConnectionStateChanged();
			}
		}
	}

	public void setTopBarSelecting(boolean selecting) {
		// Phone only: topBar is null on tablets, so callers check it first. Selecting shows a
		// "complete" button that ends apps edit mode through onLeftClick.
		if (selecting) {
			topBar.setLeftVisible();
			topBar.setLeftTextId(R.string.complete);
			topBar.setOnLeftClickListener(this);
		} else {
			topBar.setLeftInVisible();
			topBar.setLeftText("");
			topBar.setLeftClickable(false);
		}
	}

	/**
	 * 用于更新选项卡的风格
	 *
	 * @param index
	 */
	private void updateTabStyles(int index) {
		// The selected tab becomes unclickable, so tapping it again does not reach onClick;
		// tablets mark it with a background selector, phones with the selected icon and
		// accentColor.
		for (int i = 0; i < tabIcons.length; i++) {
			if (i == index) {
				tabs[i].setClickable(false);
				if (application.isTablet) {
					tabs[i].setBackgroundResource(R.drawable.pad_tab_item_selector);
				} else {
					tabIcons[index].setBackgroundResource(selectedIcons[index]);
					tabLabels[index].setTextColor(accentColor);
				}
			} else {
				tabs[i].setClickable(true);
				if (application.isTablet) {
					tabs[i].setBackgroundResource(R.drawable.transparent_bg);
				} else {
					tabIcons[i].setBackgroundResource(normalIcons[i]);
					tabLabels[i].setTextColor(normalTextColor);
				}
			}
		}
	}

	/*
	 * 监听选项卡图标的点击
	 */
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Views without a String tag, meaning anything but the four tabs, are ignored.
		if (tag == null || !(tag instanceof String)) {
			return;
		}

		hideSoftInput();

		// The tag must be "TAB_" plus a digit 0 to 3; e.g. "TAB_3" selects settings.
		String strIndex = String.valueOf(tag).substring(4);
		currentIndex = Integer.parseInt(strIndex);

		boolean readyToAppsManager = false;
		boolean readyToSettingView = false;
		SettingsFragment settingsFragment = null;
		// Only the apps tab shows the add button, which onRightClick turns into AppsManagerAct.
		if (topBar != null) {
			topBar.setTitle(tabTitles[currentIndex]);
			switch (currentIndex) {
			case 0:
			case 1:
			case 3:
				topBar.setLeftInVisible();
				topBar.setRightInVisible();
				topBar.setOnRightClickListener(null);
				break;
			case 2:
				topBar.setLeftVisible();
				topBar.setRightImage(R.mipmap.add);
				topBar.setRightClickable(true);
				topBar.setOnRightClickListener(this);
				break;
			default:
				break;
			}
		}

		updateTabStyles(currentIndex);

		// Tablets reopen the pane last used: AppsPageIndex 1 brings back the apps manager, and a
		// pending settings pane reopens at its saved position.
		if (application.isTablet) {
			if (currentIndex == 2) {
				int appsPageIndex = PreferenceUtils.getInt(application, "AppsPageIndex");
				if (appsPageIndex == 1) {
					readyToAppsManager = true;
				}
			} else if (currentIndex == 3) {
				settingsFragment = (SettingsFragment) findFragment(fragmentClasses[currentIndex]);
				if (settingsFragment != null && settingsFragment.padFragmentPending) {
					readyToSettingView = true;
				}
			}
		}

		if (readyToAppsManager) {
			showFragment(AppsManagerFragment.class, null);
		} else if (readyToSettingView) {
			showFragment(SettingsPadFragment.class, Integer.valueOf(settingsFragment.selectedPosition));
		} else {
			showFragment(fragmentClasses[currentIndex], null);
		}

		if (application.isTablet) {
			Intent intent = new Intent("ACTION_STATUS_CHANGED");
			intent.putExtra("currentIndex", currentIndex);
			sendBroadcast(intent);
		}

		// keyLoggedIn is true on every tab but messages, so notices post notifications whenever
		// the message list is not in view.
		if (currentIndex != 0) {
			application.keyLoggedIn = true;
		} else {
			application.keyLoggedIn = false;
		}
	}

	@Override
	public void onCancel() {
		// Cancel on the kick-off dialog logs out both SDKs off the main thread, then
		// connectionHandler's 109 case clears the session and finishes. uiState is reset first, so
		// a second call does nothing.
		if (uiState == UiState.IM_KICK_OFF) {
			uiState = UiState.NONE;
			dialogManager.showProgress(Home.this, getString(R.string.logs_out));
			executor.submit(new Runnable() {

				@Override
				public void run() {
					application.secSdk.secLogout();
					application.secSdkSecondary.secLogout();
					connectionHandler.sendEmptyMessage(109);
				}
			});
		}
	}

	@Override
	public void onConfirm() {
		// Confirm on the kick-off dialog keeps the user and logs in again through resetSdkSession.
		if (uiState == UiState.IM_KICK_OFF) {
			uiState = UiState.NONE;
			resetSdkSession();
		}
	}

	@Override
	public void onLeftClick() {
		// The left button only ends apps edit mode; on other tabs it has no effect.
		AppsFragment fragment = (AppsFragment) findFragment(AppsFragment.class);
		if (fragment != null && currentFragment == fragment && fragment.editMode) {
			if (topBar != null) {
				setTopBarSelecting(false);
			}
			fragment.resetEditMode();
		}
	}

	@Override
	public void onRightClick() {
		if (currentIndex == 2) {
			Intent intent = new Intent(Home.this, AppsManagerAct.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}

	@Override
	public void showToast(int textId) {
		// Replaces the base toast with a custom layout at the top of the screen, shown for
		// LENGTH_SHORT.
		Toast msgToast = new Toast(application);
		View view = getLayoutInflater().inflate(R.layout.custom_toast, null);
		TextView messageTextView = (TextView) view.findViewById(R.id.tv_message);
		messageTextView.setText(textId);
		msgToast.setView(view);
		msgToast.setGravity(Gravity.TOP, 0, 0);
		msgToast.setDuration(Toast.LENGTH_SHORT);
		msgToast.show();
	}

	private void loginXmpp() {
		// A stored account is reused only if it starts with the current UserId, e.g. "u1@pxh" for
		// UserId "u1"; an empty account or another user's account triggers registration.
		// loginStage 2 marks the next result as a login.
		xmppAccount = PreferenceUtils.getString(this, "account");
		String userId = PreferenceUtils.getString(this, "UserId");
		if (TextUtils.isEmpty(xmppAccount) || !xmppAccount.startsWith(userId)) {
			registerXmppUser();
		} else {
			in.srain.cube.util.CLog.d("BaseActivity", "本地存在用户名, 不注册, 直接登录...");
			in.srain.cube.util.CLog.d("BaseActivity", "xmppAccount = " + xmppAccount);
			loginStage = 2;
			xmppService.login(xmppAccount, "YOUR_XMPP_PASSWORD");
		}
	}

	private void registerXmppUser() {
		// Registers the user's IM login id with "@pxh" appended when missing, so "u1" becomes
		// "u1@pxh". Nothing happens without local user info or a bound service; loginStage 1 lets
		// onLoginResult log in after success.
		String userId = PreferenceUtils.getString(this, "UserId");
		UserInfo myUserInfo = userDao.getUserById(userId);
		if (myUserInfo != null && xmppService != null) {
			xmppAccount = myUserInfo.getImLoginId();

			if (!xmppAccount.endsWith("@pxh")) {
				xmppAccount = xmppAccount + "@pxh";
			}

			in.srain.cube.util.CLog.d("BaseActivity", "注册用户..." + xmppAccount);

			loginStage = 1;
			xmppService.register(xmppAccount, "YOUR_XMPP_PASSWORD");
		}
	}

	public void logoutXmpp() {
		// Does nothing when no service is bound.
		if (xmppService != null) {
			xmppService.logout();
		}
	}

	@Override
	protected void onActionReceived(Context context, Intent intent) {

		in.srain.cube.util.CLog.d("BaseActivity", "Home Receiver收到的广播意图：  " + intent.getAction());
		// Contact changes only reach refreshListener; with none set they are dropped.
		if ("ACTION_ADD_USER".equals(intent.getAction())) {
			if (refreshListener != null) {
				refreshListener.onContactsChanged();
			}
		} else if (intent.getAction().equals("ACTION_REMOVE_USER")) {
			// A REMOVE_USER with isError true shows a failure dialog; without the extra the
			// removal counts as done and the message list is told.
			if (intent.hasExtra("isError")) {
				boolean isError = intent.getBooleanExtra("isError", false);
				if (isError) {
					dialogManager.showConfirm(Home.this, getString(R.string.remove_user_failure), null);
				}
			} else {
				sendBroadcast(new Intent("ACTION_MESSAGE_RECEIVED"));
				if (refreshListener != null) {
					refreshListener.onContactsChanged();
				}
			}
		} else if (intent.getAction().equals("ACTION_SEND_SUBSCRIBED")) {
			// Friend requests are answered by broadcast; acceptFriend and rejectFriend act only
			// while the service is authenticated.
			String userId = intent.getStringExtra("user");
			String userName = intent.getStringExtra("name");
			acceptFriend(userId, userName);
		} else if (intent.getAction().equals("ACTION_SEND_UNSUBSCRIBED")) {
			String userId = intent.getStringExtra("user");
			String userName = intent.getStringExtra("name");
			rejectFriend(userId, userName);
		} else if (intent.getAction().equals("ACTION_SYNC_GROUP_MEMBERS")) {
			// Collects the members of all local groups, owners, managers and guests included, that
			// userDao does not know, as ids without the domain ("u7@pxh" gives "u7"), each added
			// only once, and requests their info as a comma list with the trailing comma removed
			// ("u7,u8," becomes "u7,u8").
			List<GroupInfo> groupList = groupManager.getAllGroups();
			if (groupList != null && groupList.size() > 0) {
				ArrayList<String> userList = new ArrayList<String>();
				StringBuffer tmpUserList = new StringBuffer();
				for (GroupInfo groupInfo : groupList) {
					ArrayList<String> allMembers = new ArrayList<String>(groupInfo.getMembers());
					if (allMembers == null) {
						continue;
					}

					ArrayList<String> members = extraMembers(groupInfo);
					if (members != null && members.size() > 0) {
						allMembers.addAll(members);
					}

					for (String imLoginId : allMembers) {
						UserInfo userInfo = userDao.getUserByImLoginId(imLoginId);
						if (userInfo == null) {
							imLoginId = imLoginId.split("@")[0];
							if (!userList.contains(imLoginId)) {
								userList.add(imLoginId);
								tmpUserList.append(imLoginId);
								tmpUserList.append(",");
							}
						}
					}

					if (userList.size() > 0) {
						String userIds = tmpUserList.substring(0, tmpUserList.length() - 1);
						ApiClient.getInstance().getUsersInfo(userIds, new MemberCallback(null));
					}
				}
			}
		} else if (intent.getAction().equals("ACTION_RECEIVE_GROUP_INVITATION")) {
			// Invitations and refusals become notices through notifyGroupJoinResult with codes 1
			// and 2.
			String groupId = intent.getStringExtra("groupId");
			String inviter = intent.getStringExtra("inviter");
			String groupName = intent.getStringExtra("groupName");
			notifyGroupJoinResult(groupId, inviter, groupName, 1);
		} else if (intent.getAction().equals("ACTION_RECEIVE_REFUSE_JOIN_GROUP")) {
			String groupId = intent.getStringExtra("groupId");
			String inviter = intent.getStringExtra("inviter");
			String groupName = intent.getStringExtra("groupName");
			notifyGroupJoinResult(groupId, inviter, groupName, 2);
		} else if (intent.getAction().equals("ACTION_AGREE_JOIN_GROUP")) {
			// After joining, the group list is reloaded and notice views are told to refresh.
			if (xmppService != null) {
				xmppService.refreshGroups();
			}
			sendBroadcast(new Intent("ACTION_IM_NOTICE_RECEIVED"));
		} else if ("ACTION_REFUSE_JOIN_GROUP".equals(intent.getAction())) {
			String groupId = intent.getStringExtra("groupId");
			String inviter = intent.getStringExtra("inviter");
			String groupName = intent.getStringExtra("groupName");

			if (xmppService != null) {
				xmppService.refuseGroupInvitation(groupId, inviter, groupName);
				xmppService.refreshGroups();
			}

			sendBroadcast(new Intent("ACTION_IM_NOTICE_RECEIVED"));
		} else if (intent.getAction().equals("ACTION_RECEIVE_MEMBER_EXIT_GROUP")) {
			// Member exit, kick-out and group deletion notices all use an empty sender, so for one
			// group a newer one of these replaces the older one in rosterDao.
			String groupId = intent.getStringExtra("groupId");
			String groupName = intent.getStringExtra("groupName");
			String userName = intent.getStringExtra("userName");
			saveGroupNoticeMessage(groupId, "", xmppAccount, groupName, getString(R.string.exit_joined_group, userName),
					NoticeMessage.NoticeType.RECEIVED_MEMBER_EXIT_GROUP.ordinal(),
					NoticeMessage.ReadState.NO_READ.ordinal(), true);
		} else if (intent.getAction().equals("ACTION_RECEIVE_KICK_OUT_GROUP")) {
			String groupId = intent.getStringExtra("groupId");
			String groupName = intent.getStringExtra("groupName");
			saveGroupNoticeMessage(groupId, "", xmppAccount, groupName, getString(R.string.kick_out_joined_group),
					NoticeMessage.NoticeType.RECEIVED_KICKED_OUT_GROUP.ordinal(),
					NoticeMessage.ReadState.NO_READ.ordinal(), true);
		} else if (intent.getAction().equals("ACTION_GROUP_DELETE")) {
			// A deletion report carrying isError is ignored.
			if (!intent.hasExtra("isError")) {
				String groupId = intent.getStringExtra("groupId");
				String groupName = intent.getStringExtra("groupName");
				saveGroupNoticeMessage(groupId, "", xmppAccount, groupName,
						getString(R.string.delete_joined_group_tip),
						NoticeMessage.NoticeType.RECEIVED_DELETE_GROUP.ordinal(),
						NoticeMessage.ReadState.NO_READ.ordinal(), true);
				sendBroadcast(new Intent("ACTION_IM_NOTICE_RECEIVED"));
			}
		} else if (intent.getAction().equals("cn.com.galnevan.sec.connection.login_unavailable")) {
			// For a password session this marks authFailed, logs XMPP out, clears PswdHasLogin so
			// reconnect broadcasts stop, shows the messages tab in state -1, and logs in again
			// only while appManager reports the app active and no kick-off is up. For a
			// certificate login it only notifies and alerts. Ignored while exit is pending.
			if (!exitPending) {
				boolean isCertLogin = intent.getBooleanExtra("isCertLogin", false);
				String errorMsg = intent.getStringExtra("errorMsg");

				if (!isCertLogin) {
					authFailed = true;

					if (imAuthState == 1) {
						logoutXmpp();
					}
					PreferenceUtils.put(context, "PswdHasLogin", false);
					onClick(tabs[0]);
					MessageFragment messageFragment = (MessageFragment) findFragment(MessageFragment.class);
					if (messageFragment != null) {
						messageFragment.updateConnectState(-1);
					}

					if (appManager.isActive() && uiState != UiState.IM_KICK_OFF) {
						resetSdkSession();
					}
				} else {
					showNotification(errorMsg, getString(R.string.app_name), errorMsg, new Intent());
					keyManager.alertCertLoginUnavailable();
				}
			}
		} else if (intent.getAction().equals("cn.com.galnevan.sec.connection.multiLogin")) {
			// Logged in elsewhere: the same cleanup as above, then a kick-off dialog that cannot
			// be dismissed, whose buttons lead to onConfirm or onCancel. Ignored while a kick-off
			// is already showing or a relogin runs.
			if (uiState != UiState.IM_KICK_OFF && !loginBusy) {
				authFailed = true;

				if (imAuthState == 1) {
					logoutXmpp();
				}
				PreferenceUtils.put(context, "PswdHasLogin", false);
				MessageFragment messageFragment = (MessageFragment) findFragment(MessageFragment.class);
				if (messageFragment != null) {
					messageFragment.updateConnectState(-1);
				}
				showKickOffDialog(getString(R.string.pswd_login_unavailable));
			}
		} else if (intent.getAction().equals("cn.com.galnevan.bracelet.BRACELET_DISCONNECT_ACTION")) {
			if (!exitPending) {
				// Each disconnect restarts a 20 * 60 * 1000 ms (20 minute) timer;
				// disconnectAlertTask alerts only if the bracelet is still disconnected when it
				// fires.
				keyHandler.removeCallbacks(disconnectAlertTask);
				keyHandler.postDelayed(disconnectAlertTask, 20  * 60 * 1000);
			}
		} else if (intent.getAction().equals("cn.com.galnevan.app.ACTION_OPEN_APP")) {
			// The app to run is stored as RunApp, and the apps tab is reset to its first page and
			// shown.
			String appBundleId = intent.getStringExtra("appBundleId");
			PreferenceUtils.put(application, "RunApp", appBundleId);
			PreferenceUtils.put(EHApplication.getInstance(), "AppsPageIndex", 0);
			onClick(tabs[2]);
		} else if (intent.getAction().equals("ACTION_USER_CHATTING")) {
			// Shows the contacts tab without going through onClick, so the top bar and keyLoggedIn
			// keep their previous values; the fragment gets the intent with isInitToChatting set.
			intent.putExtra("isInitToChatting", true);

			currentIndex = 1;
			updateTabStyles(currentIndex);
			showFragment(fragmentClasses[currentIndex], intent);
		} else if (intent.getAction().equals("ACTION_SEND_MESSAGE")) {
			// The recipient, group flag and message id are remembered for a later
			// ACTION_NOTIFY_OFFLINE_USER. Without a bound service, the plugin callback for the id
			// gets a FALSE result at once.
			chatToUserId = intent.getStringExtra("ToUserId");
			String message = intent.getStringExtra("Message");
			chatIsGroup = intent.getBooleanExtra("IsGroup", false);
			pendingMessageId = intent.getStringExtra("MessageId");
			if (xmppService != null) {
				ChatMessage chatMessage = new ChatMessage();
				chatMessage.setPacketId(pendingMessageId);
				chatMessage.setContent(message);
				chatMessage.setTime(System.currentTimeMillis());
				chatMessage.setType(ChatMessage.MessageType.NORMAL.ordinal());

				xmppService.sendMessage(chatToUserId, ChatMessage.toJson(chatMessage));
			} else {
				PluginCallback pluginCallback = pluginManager.getCallback(pendingMessageId);
				if (pluginCallback != null) {
					pluginCallback.onResult(pendingMessageId, BindFlag.FALSE.getValue());
				}
			}
		} else if (intent.getAction().equals("ACTION_SEND_FILE_MESSAGE")) {
			chatToUserId = intent.getStringExtra("ToUserId");
			String filePath = intent.getStringExtra("FilePath");
			chatIsGroup = intent.getBooleanExtra("IsGroup", false);
			pendingMessageId = intent.getStringExtra("MessageId");
			if (xmppService != null) {
				ChatMessage chatMessage = new ChatMessage();
				chatMessage.setPacketId(pendingMessageId);
				chatMessage.setContent(FileUtil.getName(filePath));
				chatMessage.setTime(System.currentTimeMillis());
				chatMessage.setFilePath(filePath);
				// The file size is read from disk and formatted for display.
				chatMessage.setFileSize(FileUtil.formatSize(new File(filePath).length()));
				chatMessage.setType(ChatMessage.MessageType.FILE.ordinal());

				xmppService.sendMessage(chatToUserId, ChatMessage.toJson(chatMessage));
			} else {
				PluginCallback pluginCallback = pluginManager.getCallback(pendingMessageId);
				if (pluginCallback != null) {
					pluginCallback.onResult(pendingMessageId, BindFlag.FALSE.getValue());
				}
			}
		} else if (intent.getAction().equals("ACTION_NOTIFY_OFFLINE_USER")) {
			String sessionId = intent.getStringExtra("sessionId");
			String message = intent.getStringExtra("message");

			// Pushes an offline notice only for the last one-to-one recipient, and only when the
			// service reports that user offline. The content is the sender's name plus a preview,
			// e.g. a picture shows the app_pic text, and the push goes to the id before "@".
			if (!chatIsGroup && sessionId.equals(chatToUserId)) {
				if (xmppService != null && !xmppService.isUserOnline(sessionId)) {
					String content = PreferenceUtils.getString(application, "UserName") + "："
							+ getMessagePreview(ChatMessage.fromJson(message));

					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("msgType", "chat");
						jsonObject.put("fromUser", xmppAccount);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					ApiClient.getInstance().pushOfflineMessage(chatToUserId.split("@")[0], content, jsonObject.toString(), null);
				}
			}
		} else if (intent.getAction().equals("cn.com.galnevan.key.status_changed")) {
			// HasKey arrives as an int flag and is stored as a boolean, then the encrypted user
			// info is rebuilt with it.
			int hasKey = intent.getIntExtra("HasKey", 0);
			PreferenceUtils.put(application, "HasKey", hasKey == BindFlag.TRUE.getValue() ? true : false);
			saveEncryptedUserInfo();
		}
	}

	protected String getMessagePreview(ChatMessage chatMessage) {
		// Voice, video, file and picture messages preview as a fixed label; any other type shows
		// its content.
		if (chatMessage.getType() == ChatMessage.MessageType.VOICE.ordinal()) {
			return getString(R.string.app_voice);
		} else if (chatMessage.getType() == ChatMessage.MessageType.VIDEO.ordinal()) {
			return getString(R.string.app_video);
		} else if (chatMessage.getType() == ChatMessage.MessageType.FILE.ordinal()) {
			return getString(R.string.app_file);
		} else if (chatMessage.getType() == ChatMessage.MessageType.PICTURE.ordinal()) {
			return getString(R.string.app_pic);
		} else {
			return chatMessage.getContent();
		}
	}

	public void showKickOffDialog(String message) {
		// Sets IM_KICK_OFF, which holds off XMPP reconnects, network-change logouts and message
		// refreshes until onConfirm or onCancel resets it. Touch outside and back cannot dismiss
		// the dialog. Does nothing while the activity is finishing.
		if (!isFinishing()) {
			uiState = UiState.IM_KICK_OFF;
			dialogManager.showConfirm(Home.this, message, this);
			dialogManager.dialog.setCanceledOnTouchOutside(false);
			dialogManager.dialog.setCancelable(false);
		}
	}

	public void setRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	private void notifyFriendEvent(final String from, final String status, final int messageType) {
		// When status is empty or ends with "@pxh", the display name is fetched on the main thread
		// for the id before "@", and on failure the full sender is shown instead; any other status
		// is used as the name directly. Results other than -1 and 1 post no notice.
		if (TextUtils.isEmpty(status) || status.endsWith("@pxh")) {
			keyHandler.post(new Runnable() {

				@Override
				public void run() {
					String userId = from.split("@")[0];

					UserInfoCallback callback = new UserInfoCallback(new Handler() {

						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case -1:
								in.srain.cube.util.CLog.d("BaseActivity", "获取用户信息失败--------》 " + from);
								postFriendNotice(from, from, messageType);
								break;
							case 1:
								String userName = ((UserInfo) msg.obj).getName();
								postFriendNotice(from, userName, messageType);
								break;
							default:
								break;
							}
						}
					}, 1, -1);
					apiClient.getUserInfo(userId, callback);
				}
			});
		} else {
			postFriendNotice(from, status, messageType);
		}
	}

	private void postFriendNotice(final String userId, final String status, final int messageType) {
		// Stores the notice on the main thread. Codes 1 to 4 are stored from the other user to
		// this account, 5 and 6 the other way round. ACTION_IM_NOTICE_RECEIVED is broadcast in
		// every case, unknown codes included.
		keyHandler.post(new Runnable() {

			@Override
			public void run() {
				switch (messageType) {
				case 1: {
					String message = getString(R.string.receive_apply_add_user);
					saveNoticeMessage(userId, xmppAccount, status, message,
							NoticeMessage.NoticeType.RECEIVED_SUBSCRIBE_USER.ordinal(),
							NoticeMessage.ReadState.NO_READ.ordinal(), true);
					break;
				}
				case 2: {
					String message = "";
					boolean playSound = false;
					// The accepted text and sound depend on the subscription mode; in neither mode
					// the message is empty and silent.
					if (XmppConfig.subscriptionMode == Roster.SubscriptionMode.accept_all) {
						message = getString(R.string.add_user_success, status);
						playSound = true;
					} else if (XmppConfig.subscriptionMode == Roster.SubscriptionMode.manual) {
						message = getString(R.string.receive_agree_add_user, status);
						playSound = false;
					}

					saveNoticeMessage(userId, xmppAccount, status, message,
							NoticeMessage.NoticeType.RECEIVED_SUBSCRIBED_USER.ordinal(),
							NoticeMessage.ReadState.NO_READ.ordinal(), playSound);
					break;
				}
				case 3: {
					// A rejection clears earlier notices to this account before storing the new
					// one.
					rosterDao.clearNoticeByTo(xmppAccount, "");

					String message = getString(R.string.receive_refuse_add_user, status);
					saveNoticeMessage(userId, xmppAccount, status, message,
							NoticeMessage.NoticeType.RECEIVED_UNSUBSCRIBED_USER.ordinal(),
							NoticeMessage.ReadState.NO_READ.ordinal(), true);
					break;
				}
				case 4: {
					String message = getString(R.string.remove_user_tip, status);
					saveNoticeMessage(userId, xmppAccount, status, message,
							NoticeMessage.NoticeType.RECEIVED_UNSUBSCRIBE_USER.ordinal(),
							NoticeMessage.ReadState.NO_READ.ordinal(), true);
					break;
				}
				case 5: {
					// A completed add clears earlier notices from that user, then tells
					// refreshListener the contacts changed.
					rosterDao.clearNoticeByFrom(userId, "");

					String message = getString(R.string.add_user_success, status);
					saveNoticeMessage(xmppAccount, userId, status, message,
							NoticeMessage.NoticeType.RECEIVED_ADD_USER_SUCCESS.ordinal(),
							NoticeMessage.ReadState.NO_READ.ordinal(), true);

					if (refreshListener != null) {
						refreshListener.onContactsChanged();
					}

					break;
				}
				case 6: {
					String message = getString(R.string.add_user_failure, status);
					saveNoticeMessage(xmppAccount, userId, status, message,
							NoticeMessage.NoticeType.RECEIVED_ADD_USER_FAILURE.ordinal(),
							NoticeMessage.ReadState.NO_READ.ordinal(), true);
					break;
				}
				default:
					break;
				}

				sendBroadcast(new Intent("ACTION_IM_NOTICE_RECEIVED"));
			}
		});
	}

	public void rejectFriend(String userId, String userName) {
		// accept_all removes the roster entry and manual mode sends unsubscribed; nothing happens
		// unless the service is authenticated.
		if (xmppService != null && xmppService.isAuthenticated()) {
			if (XmppConfig.subscriptionMode == Roster.SubscriptionMode.accept_all) {
				xmppService.removeRoster(userId);
			} else if (XmppConfig.subscriptionMode == Roster.SubscriptionMode.manual) {
				xmppService.sendUnsubscribed(userId);
			}

			sendBroadcast(new Intent("ACTION_IM_NOTICE_RECEIVED"));
		}
	}

	public void acceptFriend(final String userId, final String userName) {
		// accept_all adds the user to the roster under the fixed group name given here. Manual
		// mode sends subscribed and, 500 ms later, its own subscribe, so the subscription runs
		// both ways.
		if (xmppService != null && xmppService.isAuthenticated()) {
			if (XmppConfig.subscriptionMode == Roster.SubscriptionMode.accept_all) {
				xmppService.addRoster(userId, userName, new String[] { "我的好友" });
			} else if (XmppConfig.subscriptionMode == Roster.SubscriptionMode.manual) {
				xmppService.sendSubscribed(userId);

				keyHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						xmppService.sendSubscribe(userId);
						sendBroadcast(new Intent("ACTION_IM_NOTICE_RECEIVED"));
					}
				}, 500);
			}
		}
	}

	private void saveNoticeMessage(String fromUser, String toUser, String nickName, String message, int messageType,
			int isRead, boolean playSound) {
		// Upserts by sender and recipient with an empty group id, so a newer notice between the
		// same two users replaces the older one. A notification is posted only when playSound is
		// set and keyLoggedIn is true: tablets get a pending intent back to Home with
		// ACTION_IM_NOTICE_NOTIFY, which onNewIntent opens as the notice pane, and phones open
		// IMNoticeAct.
		NoticeMessage notice = new NoticeMessage(fromUser, toUser, "", message, messageType, isRead,
				System.currentTimeMillis());
		if (rosterDao.exists(fromUser, toUser, "")) {
			rosterDao.update(notice);
		} else {
			rosterDao.insert(notice);
		}
		if (playSound && application.keyLoggedIn) {
			if (application.isTablet) {
				Intent intent = new Intent(this, Home.class);
				intent.setAction("ACTION_IM_NOTICE_NOTIFY");
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for all these
				// notices.
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				showPendingNotification(message, getString(R.string.roster_notice), message, pendingIntent);
			} else {
				showNotification(message, getString(R.string.roster_notice), message, new Intent(this, IMNoticeAct.class));
			}
		}
	}

	private void notifyGroupJoinResult(final String groupId, final String inviter, final String groupName,
			final int messageType) {
		// Uses the locally known inviter name, or fetches it for the id before "@"; when the fetch
		// fails the inviter id itself is shown, and a notice is posted whatever the result.
		UserInfo inviterInfo = userDao.getUserByImLoginId(inviter);
		if (inviterInfo == null) {
			keyHandler.post(new Runnable() {

				@Override
				public void run() {
					String userId = inviter.split("@")[0];

					UserInfoCallback callback = new UserInfoCallback(new Handler() {

						@Override
						public void handleMessage(Message msg) {
							String inviterName = inviter;
							switch (msg.what) {
							case -1:
								in.srain.cube.util.CLog.d("BaseActivity", "获取用户信息失败--------》 " + inviter);
								break;
							case 1:
								inviterName = ((UserInfo) msg.obj).getName();
								break;
							default:
								break;
							}
							postGroupNotice(groupId, inviter, inviterName, groupName, messageType);
						}
					}, 1, -1);
					apiClient.getUserInfo(userId, callback);
				}
			});
		} else {
			postGroupNotice(groupId, inviter, inviterInfo.getName(), groupName, messageType);
		}
	}

	private void postGroupNotice(String groupId, String inviter, String inviterName, String groupName,
			int messageType) {
		// Code 1 is an invitation and 2 a refusal; any other code stores an empty message of type
		// NONE.
		String message = "";
		int noticeType = NoticeMessage.NoticeType.NONE.ordinal();
		int readState = NoticeMessage.ReadState.NO_READ.ordinal();
		switch (messageType) {
		case 1:
			message = getString(R.string.invite_join_group, inviterName);
			noticeType = NoticeMessage.NoticeType.RECEIVED_INVITATION_GROUP.ordinal();
			readState = NoticeMessage.ReadState.NO_READ.ordinal();
			break;
		case 2:
			message = getString(R.string.refuse_join_group, inviterName);
			noticeType = NoticeMessage.NoticeType.RECEIVED_REJECTION_GROUP.ordinal();
			readState = NoticeMessage.ReadState.NO_READ.ordinal();
			break;
		default:
			break;
		}
		sendBroadcast(new Intent("ACTION_IM_NOTICE_RECEIVED"));
		saveGroupNoticeMessage(groupId, inviter, xmppAccount, groupName, message, noticeType, readState, true);
	}

	private void saveGroupNoticeMessage(String groupId, String fromUser, String toUser, String groupName,
			String message, int messageType, int isRead, boolean playSound) {
		// Same upsert and notification rule as saveNoticeMessage, but also keyed by group id and
		// carrying the group name.
		NoticeMessage notice = new NoticeMessage(fromUser, toUser, groupId, message, messageType, isRead,
				System.currentTimeMillis());
		notice.setGroupName(groupName);
		if (rosterDao.exists(fromUser, toUser, groupId)) {
			rosterDao.update(notice);
		} else {
			rosterDao.insert(notice);
		}
		if (playSound && application.keyLoggedIn) {
			if (application.isTablet) {
				Intent intent = new Intent(this, Home.class);
				intent.setAction("ACTION_IM_NOTICE_NOTIFY");
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				showPendingNotification(message, getString(R.string.group_notice), message, pendingIntent);
			} else {
				showNotification(message, getString(R.string.group_notice), message, new Intent(this, IMNoticeAct.class));
			}
		}
	}

	Runnable disconnectAlertTask = new Runnable() {
		
		@Override
		public void run() {
			// Posted by the bracelet-disconnect broadcast; it checks the state again when it runs,
			// so a reconnect within the 20 minutes shows nothing.
			if (braceletController != null
					&& braceletController.connectionState == BraceletController.ConnectionState.DISCONNECT) {
				String content = getString(R.string.bracelet_disconnect_alert);
				showNotification(content, getString(R.string.app_name), content, new Intent());
				keyManager.alertBraceletDisconnected();
			}
		}
	};

	/**
	 * onContactsChanged follows added, removed or newly accepted contacts;
	 * onConnectionStateChanged follows each onLoginResult that updates the UI.
	 */
	public interface RefreshListener {
		void onContactsChanged();

		void onConnectionStateChanged();
	}

	/**
	 * Stores "longitude,latitude,altitude" in DevicePosition for results of type 161 only, e.g.
	 * "120.1,30.2,12.0"; other types and null results are ignored.
	 */
	private class LocationHandler implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				switch (location.getLocType()) {
				case 161: {
					in.srain.cube.util.CLog.d("BaseActivity",
							"============================网络定位成功=======================");
					in.srain.cube.util.CLog.d("BaseActivity", "地址：" + location.getAddrStr());
					double longitude = location.getLongitude();
					double latitude = location.getLatitude();
					double altitude = location.getAltitude();
					in.srain.cube.util.CLog.d("BaseActivity", "经度：" + longitude);
					in.srain.cube.util.CLog.d("BaseActivity", "纬度：" + latitude);
					in.srain.cube.util.CLog.d("BaseActivity", "海拔：" + altitude);
					String position = longitude + "," + latitude + "," + altitude;
					PreferenceUtils.put(application, "DevicePosition", position);
					break;
				}
				default:
					break;
				}
			}
		}

		@Override
		public void onConnectHotSpotMessage(String s, int i) {
		}
	}

	/**
	 * IM_KICK_OFF is set only by showKickOffDialog and cleared by onCancel, onConfirm or
	 * connectionHandler's -3 and 0 cases.
	 */
	public enum UiState {
		NONE,
		IM_KICK_OFF
	}
}
