package cn.com.galnevan.EnterpriseHall.core;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.BraceletConfigurationAct;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.view.dialog.KeyDialog;

import com.smartteam.ble.bluetooth.LeController;

/**
 * The security key login of one screen: it shows the key dialog, checks the PIN on the key and
 * tells the app the result ("cn.com.galnevan.key.login_success" or "...login_failure", pref
 * KeyHasLogin). It also turns the key's state changes into prompts.
 */
public class HomeController implements KeyDialog.OnPinListener {

	private final Activity activity;

	/** The open key dialog; the same dialog as keyDialog. */
	public KeyDialog loginDialog;
	public KeyDialog keyDialog;
	public final LoginHandler loginHandler = new LoginHandler();

	private HomeController(Activity activity) {
		this.activity = activity;
	}

	public static HomeController getInstance(Activity activity) {
		return new HomeController(activity);
	}

	/** Opens the key dialog unless it is already open. */
	public void prepareLogin() {
		if (loginDialog == null || !loginDialog.isShowing()) {
			loginDialog = new KeyDialog(activity, R.style.LoadingDialog);
			loginDialog.setCanceledOnTouchOutside(false);
			loginDialog.setOnPinListener(this);
			keyDialog = loginDialog;
			loginDialog.show();
		}
	}

	public void prepareKeyDialog() {
		prepareLogin();
	}

	public void showLoginDialog() {
		prepareLogin();
		loginDialog.showKeyInput();
	}

	public void showKeyPrompt() {
		prepareLogin();
		loginDialog.showTfKeyDialog();
	}

	/** The key is a bracelet not yet set up here: its settings open. */
	public void showBindBracelet() {
		activity.startActivity(new Intent(activity, BraceletConfigurationAct.class));
	}

	/** Logs in with the key whose serial number is saved, asking for its PIN. */
	public void loginWithSavedKey() {
		prepareLogin();
		if (KeyDialog.inputMode == 1 || TextUtils.isEmpty(PreferenceUtils.getString(activity, "KeySN"))) {
			loginDialog.showKeyInput();
		} else if (LeController.INSTANCE.connectState) {
			loginDialog.loginWithBracelet();
		} else {
			loginDialog.showTfKeyDialog();
		}
	}

	public class LoginHandler {

		public void loginByKey() {
			prepareLogin();
			loginDialog.showKeyInput();
		}

		public void loginByTfCard() {
			prepareLogin();
			loginDialog.loginWithTf();
		}

		public void loginByBracelet() {
			prepareLogin();
			loginDialog.loginWithBracelet();
		}
	}

	/**
	 * Checks the PIN on the key: 0 from the key is success.
	 */
	@Override
	public void onPinEntered(String pin) {
		EHApplication application = EHApplication.getInstance();
		int result = pin.length() < 6 ? -1 : application.secSdk.secCheckPIN(pin);
		if (result == 0) {
			PreferenceUtils.putBoolean(activity, "HasKey", true);
			PreferenceUtils.putBoolean(activity, "KeyHasLogin", true);
			application.keyLoggedIn = true;
			release();
			activity.sendBroadcast(new Intent("cn.com.galnevan.key.login_success"));
		} else {
			loginDialog.resetInput();
			loginDialog.setErrorText(activity.getString(R.string.keyPin_error_alert));
			activity.sendBroadcast(new Intent("cn.com.galnevan.key.login_failure"));
		}
	}

	@Override
	public void onCancel() {
		activity.sendBroadcast(new Intent("cn.com.galnevan.key.login_failure"));
	}

	public void onKeyConnected() {
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.showConnectedPrompt();
		}
	}

	public void alertKeyRemoved() {
		keyLost(R.string.key_removed_alert);
	}

	public void alertBraceletDisconnected() {
		keyLost(R.string.bracelet_disconnect);
	}

	public void alertCertLoginUnavailable() {
		keyLost(R.string.key_login_unavailable);
	}

	/** The key is gone: its login ends, and an open dialog says why. */
	private void keyLost(int messageId) {
		PreferenceUtils.putBoolean(activity, "KeyHasLogin", false);
		EHApplication.getInstance().keyLoggedIn = false;
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.setErrorText(activity.getString(messageId));
		}
	}

	/** Clears the key prompts shown in the notification area. */
	public void cancelAlerts() {
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(10059);
	}

	public void release() {
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
		loginDialog = null;
		keyDialog = null;
	}
}
