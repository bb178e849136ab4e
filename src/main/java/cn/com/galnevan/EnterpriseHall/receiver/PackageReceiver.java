package cn.com.galnevan.EnterpriseHall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the system's package added and removed broadcasts on to the apps tab, with the package name, so
 * that a native app installed or removed shows at once.
 */
public class PackageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
				? "cn.com.galnevan.AppHall2016.action.PACKAGE_ADDED" : "cn.com.galnevan.AppHall2016.action.PACKAGE_REMOVED";
		context.sendBroadcast(new Intent(action).putExtra("PackageName", intent.getData().getSchemeSpecificPart()));
	}
}
