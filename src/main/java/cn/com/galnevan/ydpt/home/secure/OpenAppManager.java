/*
 * Lazily created singleton that launches another app through AppManager, passing notification data
 * as a string map. The application context and the AppManager are captured once, on the first
 * getInstance call.
 */
package cn.com.galnevan.ydpt.home.secure;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import galnevan.ydpt.base.frame.utils.AppManager;
import galnevan.ydpt.base.frame.utils.UiUtil;

/**
 * Manager open app.
 */
public class OpenAppManager {
	private Context context;
	private AppManager appManager;

	private static OpenAppManager openAppManager;

	/**
	 * Synchronization stops two threads from each creating an instance on the first call.
	 */
	public static synchronized OpenAppManager getInstance() {
		if (openAppManager == null) {
			openAppManager = new OpenAppManager();
		}

		return openAppManager;
	}

	private OpenAppManager() {
		context = UiUtil.getContext();
		appManager = AppManager.getInstance();
	}

	public void runNativeApp(String url, String pName, String pValue, String nPid) {
		Map<String, String> params = new HashMap<>();
		// EncryptParams is always put, whatever nPid holds. The other two keys are added only when
		// their values are non-empty, so null or empty inputs are left out of the map.
		params.put("EncryptParams", nPid);
		if (!TextUtils.isEmpty(pName)) {
			params.put("NotificationType", pName);
		}
		if (!TextUtils.isEmpty(pValue)) {
			params.put("CustomData", pValue);
		}

		appManager.runApp(url, params, null);
	}
}
