// Stand-in for Samsung Knox's licence managers (vendor licence service). A licence is never
// granted here: every activation is answered with the licence service's refusal broadcast.
package com.sec.enterprise.knox.license;

import android.content.Context;
import android.content.Intent;

public class KnoxEnterpriseLicenseManager {

	/** The licence service's code for a key it does not accept. */
	public static final int ERROR_INVALID_LICENSE = 201;

	private final Context context;

	private KnoxEnterpriseLicenseManager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static KnoxEnterpriseLicenseManager getInstance(Context context) {
		return new KnoxEnterpriseLicenseManager(context);
	}

	/** Knox licence: answered on edm.intent.action.knox_license.status. */
	public void activateLicense(String licenseKey) {
		Intent intent = new Intent("edm.intent.action.knox_license.status");
		intent.putExtra("edm.intent.extra.knox_license.result_type", 800);
		intent.putExtra("edm.intent.extra.knox_license.errorcode", ERROR_INVALID_LICENSE);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/** Device-management (EDM) licence: answered on edm.intent.action.license.status. */
	public void activateEnterpriseLicense(String licenseKey) {
		Intent intent = new Intent("edm.intent.action.license.status");
		intent.putExtra("edm.intent.extra.license.errorcode", ERROR_INVALID_LICENSE);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
