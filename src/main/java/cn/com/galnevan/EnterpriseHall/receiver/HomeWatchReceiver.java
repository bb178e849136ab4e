/*
 * Watches system dialog-close broadcasts and translates their "reason" extra into an
 * onDisconnected call on the listener held by the shared AppStateManager. Home-key, recent-apps
 * and assist presses pass false, while lock or dream pass true. Other reasons, other actions, or
 * no registered listener lead to no call.
 */
package cn.com.galnevan.EnterpriseHall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.galnevan.EnterpriseHall.core.AppStateManager;

public class HomeWatchReceiver extends BroadcastReceiver {
	/**
	 * The listener is read again on every event, so a listener that AppStateManager swaps or
	 * clears takes effect on the next broadcast.
	 */
	public AppStateManager statusManager;

	public HomeWatchReceiver() {
		statusManager = AppStateManager.getInstance();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		in.srain.cube.util.CLog.d("HomeReceiver", "[HomeWatchReceiver]  onReceive...      action: " + action);

		// Only this action carries the "reason" extra that the branches below test.
		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			String reason = intent.getStringExtra("reason");
			in.srain.cube.util.CLog.d("HomeReceiver", "reason: " + reason);
			// Comparing against the literal first means a missing reason, which is null, matches
			// no branch instead of throwing.
			if ("homekey".equals(reason)) {
				in.srain.cube.util.CLog.d("HomeReceiver", "短按Home键=========>>>    home key");

				if ((statusManager.getListener()) != null) {
					(statusManager.getListener()).onDisconnected(false);
				}
			} else if ("recentapps".equals(reason)) {
				in.srain.cube.util.CLog.d("HomeReceiver", "长按Home键/activity切换键=========>>>    long press home key or activity switch");

				if ((statusManager.getListener()) != null) {
					(statusManager.getListener()).onDisconnected(false);
				}
			} else if ("lock".equals(reason) || "dream".equals(reason)) {
				// Screen lock and dream both count as a locked device, which is the only case
				// passed as true.
				in.srain.cube.util.CLog.d("HomeReceiver", "锁屏=========>>>    lock screen");

				if ((statusManager.getListener()) != null) {
					(statusManager.getListener()).onDisconnected(true);
				}
			}  else if ("assist".equals(reason)) {
				in.srain.cube.util.CLog.d("HomeReceiver", "samsung 长按Home键=========>>>    assist");

				if ((statusManager.getListener()) != null) {
					(statusManager.getListener()).onDisconnected(false);
				}
			}
		}
	}

}
