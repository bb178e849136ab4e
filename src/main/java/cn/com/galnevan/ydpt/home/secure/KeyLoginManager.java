/*
 * Drives the security-key login dialog and reacts to its login results. showSecLoginDialog creates
 * the dialog and registers this object as its listener, so the dialog later calls back into
 * loginSuccess or loginFailure. Both callbacks read the stored key type, serial number and access
 * address, report them through ApiManager when an address exists, and then broadcast an outcome
 * intent. The logout and bracelet-disconnect paths reset the same preference keys that
 * SecConnectionCallback writes, most importantly KeyHasLogin. Call onDestroy when the host screen
 * goes away so the dialog is dismissed and its reference released.
 */
package cn.com.galnevan.ydpt.home.secure;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import cn.com.galnevan.utils.DateUtil;
import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.R;
import cn.com.galnevan.ydpt.home.action.HomeReactAction;
import cn.com.galnevan.ydpt.home.common.app.AccessType;
import cn.com.galnevan.ydpt.home.dialog.KeyLoginDialog;
import cn.com.galnevan.ydpt.home.network.ApiManager;
import cn.com.galnevan.ydpt.home.secure.common.AccessResult;
import cn.com.galnevan.ydpt.home.secure.common.KeyType;
import cn.com.galnevan.ydpt.home.secure.listener.OnKeyLoginListener;

import com.smartteam.ble.bluetooth.LeController;

import galnevan.ydpt.base.frame.base.BaseView;
import galnevan.ydpt.base.frame.utils.PreferUtil;

/**
 * Security key login manager
 */
public class KeyLoginManager implements OnKeyLoginListener {
	private Activity activity;
	private BaseView baseView;
	/**
	 * This is null until the first show call and again after onDestroy.
	 */
	public KeyLoginDialog secLoginDialog;

	private KeyLoginManager(Activity context, BaseView baseView){
		this.activity = context;
		this.baseView = baseView;
	}

	/**
	 * The constructor is private, so this factory is the only way to get an instance, and each
	 * call returns a new one.
	 */
	public static KeyLoginManager newInstance(Activity context, BaseView baseView){
		return new KeyLoginManager(context, baseView);
	}

	public void showSecLoginDialog(){
		// A new dialog is built whenever none exists or the current one is hidden. A dialog that
		// is already showing is reused, so repeated calls never stack dialogs.
		if(secLoginDialog == null || !secLoginDialog.isShowing()){
			secLoginDialog = new KeyLoginDialog(activity, baseView, R.style.LoadingDialog);
			secLoginDialog.setCanceledOnTouchOutside(false);
			secLoginDialog.setCancelable(false);
			secLoginDialog.setOnKeyLoginListener(this);

			secLoginDialog.show();
		}
	}

	public void showAccessKeyDialog() {
		showSecLoginDialog();
		// This works because showSecLoginDialog guarantees the field is non-null at this point.
		// The alert text below depends on the API level: KitKat or later gets the TF-or-bracelet
		// key prompt, and older versions get the plain security-key prompt.
		secLoginDialog.showAccessKeyView();

		// 显示识别手机端方式
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			secLoginDialog.showAccessKeyStatus(R.string.access_tf_or_bracelet_key_alert);
		} else {
			secLoginDialog.showAccessKeyStatus(R.string.access_sec_key_alert);
		}
	}

	public void showInputKeyPinDialog() {
		showSecLoginDialog();
		secLoginDialog.showInputKeyPinView();
	}

	/**
	 * notify the showing dialog that the security key is inserted
	 */
	public void secKeyIn(){
		// If no dialog is showing, the key-inserted event is silently ignored.
		if(secLoginDialog != null && secLoginDialog.isShowing()){
			secLoginDialog.secKeyIn();
		}
	}

	/**
	 * disconnect bluetooth connection when the key type is bluetooth
	 */
	public void braceletDisconnect() {
		String keyType = PreferUtil.getString("KeyType", "");
		// This acts only when the stored type matches the Bluetooth value, ignoring case. The
		// stored type defaults to an empty string, which never matches.
		if(keyType.equalsIgnoreCase(KeyType.BLUETOOTH.getValue())){
			// Logging out first clears the stored KeyType and KeySN before the Bluetooth link and
			// bracelet scan are torn down.
			secLogout();

			// disconnect bluetooth connection
			LeController.INSTANCE.disconnect();
			BraceletManager braceletManager = BraceletManager.getInstance();
			braceletManager.stopBraceletScan();
			braceletManager.onDestroy();
		}
	}

	/**
	 * logout security account
	 */
	public void secLogout() {
		// clear login status
		PreferUtil.putString("KeyType", "");
		PreferUtil.putString("KeySN", "");

		// The platform is told to log out only if the KeyHasLogin flag was true, so a second
		// secLogout call does not call keyLogout again.
		if(PreferUtil.getBoolean("KeyHasLogin", false)){
			PreferUtil.putBoolean("KeyHasLogin", false);
			// close the Security platform
			MPApplication.getApplication().keyLogout();
		}
	}

	@Override
	public void loginSuccess() {
		// The current time string is passed as the account argument to the report.
		String account  = DateUtil.getCurrentSecondTimeString();
		String address = PreferUtil.getString("SecAccessAddress", "");
		String keySN = PreferUtil.getString("KeySN", "");
		String keyType = PreferUtil.getString("KeyType", "");

		HomeReactAction appAction = MPApplication.getApplication().getHomeReactAction();
		// The report is skipped when no access address is stored, but the outcome broadcast below
		// is sent in every case.
		if(!TextUtils.isEmpty(address)) {
			String accessType = AccessType.KEY.getType();
			String userId2 = appAction.getUserId_2();
			String clientId = appAction.getAccount();
			String deviceId = appAction.mApplication.deviceId;
			String deviceType = appAction.mApplication.deviceType;

			ApiManager.recodeSecAddress(address, accessType, userId2, clientId, keySN, keyType, deviceId,
					deviceType, account, AccessResult.SUCCESS.getParams(), "", null);
		}

		// Receivers listen for this action string to learn that the key login succeeded.
		Intent intent = new Intent("cn.com.galnevan.key.login_success");
		appAction.sendBroadcast(intent);
	}

	@Override
	public void loginFailure(String msg) {
		String account  = DateUtil.getCurrentSecondTimeString();
		String address = PreferUtil.getString("SecAccessAddress", "");
		String keySN = PreferUtil.getString("KeySN", "");
		String keyType = PreferUtil.getString("KeyType", "");

		HomeReactAction appAction = MPApplication.getApplication().getHomeReactAction();
		if(!TextUtils.isEmpty(address)) {
			String accessType = AccessType.KEY.getType();
			String userId2 = appAction.getUserId_2();
			String clientId = appAction.getAccount();
			String deviceId = appAction.mApplication.deviceId;
			String deviceType = appAction.mApplication.deviceType;

			// This passes the same fields as loginSuccess, except that it uses the FAILURE result
			// and includes the failure message.
			ApiManager.recodeSecAddress(address, accessType, userId2, clientId, keySN, keyType, deviceId,
					deviceType, account, AccessResult.FAILURE.getParams(), msg, null);
		}

		Intent intent = new Intent("cn.com.galnevan.key.login_failure");
		appAction.sendBroadcast(intent);
	}

	public void onDestroy(){
		if(secLoginDialog != null && secLoginDialog.isShowing()){
			secLoginDialog.dismiss();
		}
		// Clearing the field makes the next showSecLoginDialog call build a fresh dialog.
		secLoginDialog = null;
	}
}
