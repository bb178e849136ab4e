/*
 * Exposes a Cordova plugin through which the web layer can ask the host to open an installed app
 * and can read whether the key channel is logged in. An open request is checked in stages: the
 * bundle id must be non-empty and the app installed, then a key requirement and a listen-port
 * state are checked, and only then is the app launched. Every outcome except an empty id reaches
 * JavaScript through success() as a JSON object whose "status" field holds a BindFlag value and
 * whose "message" field holds a reason, so callers must read "status" to tell failure from
 * success.
 */
package cn.com.galnevan.EnterpriseHall.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.constant.BindConstants.BindFlag;
import cn.com.galnevan.EnterpriseHall.db.AppAuthDao;
import cn.com.galnevan.EnterpriseHall.db.AppDao;
import cn.com.galnevan.EnterpriseHall.db.EncryptDao;
import cn.com.galnevan.EnterpriseHall.model.AppInfo;
import cn.com.galnevan.EnterpriseHall.util.AppManager;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppProcessPlugin extends CordovaPlugin {
	public final static String TAG = AppProcessPlugin.class.getSimpleName();

	private AppDao appDao;
	/**
	 * Despite its type, this DAO serves only to ask whether the listen port for an app is started,
	 * keyed by a key flag and the bundle id.
	 */
	private AppAuthDao listenPortDao;

	private AppManager appLauncher;

	public AppProcessPlugin() {
		super();

		appDao = new AppDao(EHApplication.getInstance());
		listenPortDao = new AppAuthDao(EHApplication.getInstance());

		appLauncher = AppManager.getInstance(EHApplication.getInstance());
	}

	/**
	 * Returns true for every action string, so Cordova never reports an unknown action as invalid.
	 * An unrecognised action simply gets no callback at all.
	 */
	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

		if (action.equals("openAppCallBack")) {
			String appBundleId = args.getString(0);

			in.srain.cube.util.CLog.d(TAG, "openAppCallBack=========>>>  appBundleId = " + appBundleId);

			// Only a null or empty bundle id goes through error(). Every later outcome is
			// delivered through success() with a status flag.
			if (TextUtils.isEmpty(appBundleId)) {
				callbackContext.error("传入的参数值为空");
			} else {
				if (!appDao.isAppInstalled(appBundleId)) {

					String message = cordova.getActivity().getString(R.string.error_app_is_not_installed);
					sendResult(BindFlag.FALSE.getValue(), message, callbackContext);
				} else {

					openApp(cordova.getActivity(), appBundleId, callbackContext);
				}
			}
		} else if (action.equals("getSecChannelStatusCallBack")) {
			// The status reflects the stored "KeyHasLogin" preference alone, mapped to
			// BindFlag.TRUE or BindFlag.FALSE values.
			boolean keyHasLogin = PreferenceUtils.getBoolean(EHApplication.getInstance(), "KeyHasLogin");
			JSONObject obj = new JSONObject();

			try {
				obj.put("status", keyHasLogin ? BindFlag.TRUE.getValue() : BindFlag.FALSE.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			callbackContext.success(obj);
		}

		return true;
	}

	private void openApp(Activity activity, String appBundleId, CallbackContext context) {
		// The caller has already confirmed that the app is installed, so the record is looked up
		// by the same bundle id.
		AppInfo appInfo = appDao.getAppByBundleId(appBundleId);

		// A key-bound app needs both the "HasKey" and "KeyHasLogin" preferences set before its
		// listen port is checked. A missing key and a key that is not logged in give the same
		// error message.
		if (appInfo.getHasKey() == BindFlag.TRUE.ordinal()) {
			if (PreferenceUtils.getBoolean(activity, "HasKey")) {
				if (PreferenceUtils.getBoolean(activity, "KeyHasLogin")) {
					// The first argument is the ordinal of the key flag, so key-bound apps and
					// plain apps are checked against separate listen-port entries.
					if (listenPortDao.isListenPortNotStarted(BindFlag.TRUE.ordinal(), appBundleId)) {

						String message = activity.getString(R.string.error_app_listen_port_is_no_start);
						sendResult(BindFlag.FALSE.getValue(), message, context);
					} else {

						launchApp(activity, appInfo, context);
					}
				} else {

					String message = activity.getString(R.string.error_app_is_not_access_in_key);
					sendResult(BindFlag.FALSE.getValue(), message, context);
				}
			} else {

				String message = activity.getString(R.string.error_app_is_not_access_in_key);
				sendResult(BindFlag.FALSE.getValue(), message, context);
			}
		} else {

			// Apps without a key skip the preference checks and go straight to the listen-port
			// check, using the FALSE ordinal.
			if (listenPortDao.isListenPortNotStarted(BindFlag.FALSE.ordinal(), appBundleId)) {

				String message = activity.getString(R.string.error_app_listen_port_is_no_start);
				sendResult(BindFlag.FALSE.getValue(), message, context);
			} else {

				launchApp(activity, appInfo, context);
			}
		}
	}

	private void launchApp(Activity activity, AppInfo appInfo, CallbackContext context) {
		// Native apps are started directly through AppManager, with encrypted parameters derived
		// from the stored user id. Any other app type is handed off through a broadcast that
		// carries only its bundle id.
		if (appInfo.getAppType().equals(AppInfo.AppType.Native.getName())) {
			String userId = PreferenceUtils.getString(activity, "UserId");
			String encryptParams = new EncryptDao(activity).getEncryptParams(userId);

			Map<String, String> map = new HashMap<String, String>();
			map.put("EncryptParams", encryptParams);

			appLauncher.openApp(appInfo.getAppBundleId(), map, null);
		} else {

			Intent intent = new Intent("cn.com.galnevan.app.ACTION_OPEN_APP");
			intent.putExtra("appBundleId", appInfo.getAppBundleId());
			cordova.getActivity().sendBroadcast(intent);
		}

		// Success is reported as soon as the open call or broadcast has been issued, not when the
		// app actually comes up, and it carries an empty message.
		sendResult(BindFlag.TRUE.getValue(), "", context);
	}

	/**
	 * A JSONException while building the object is only printed, and the callback still fires with
	 * whatever fields were set.
	 */
	private void sendResult(int flag, String message, CallbackContext callbackContext) {
		JSONObject obj = new JSONObject();

		try {
			obj.put("status", flag);
			obj.put("message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		callbackContext.success(obj);
	}
}
