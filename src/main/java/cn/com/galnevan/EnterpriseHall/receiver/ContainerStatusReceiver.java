/*
 * Handles Samsung Knox container broadcasts for this app and forwards the outcomes to the
 * KnoxStateHolder held by KnoxManager. A broadcast is acted on only when its "requestId" matches
 * the request id saved in preferences, so containers requested by other apps are ignored. For a
 * container-state change it also allows apps to be moved into that container. Each step is
 * appended to a Knox.txt log through print.
 */
package cn.com.galnevan.EnterpriseHall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import cn.com.galnevan.EnterpriseHall.knox.KnoxManager;
import cn.com.galnevan.EnterpriseHall.knox.KnoxStateHolder;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import com.sec.enterprise.knox.EnterpriseKnoxManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ContainerStatusReceiver extends BroadcastReceiver {
	public static final String TAG = ContainerStatusReceiver.class.getSimpleName();

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (intent == null) {
			return;
		}

		String action = intent.getAction();

		in.srain.cube.util.CLog.d(TAG, "ContainerStatusReceiver onReceive...  action = " + action);
		print("ContainerStatusReceiver onReceive...  action = " + action);

		Bundle infoBundle = intent.getExtras();
		// An intent with no action or no extras is dropped before any Knox state is touched.
		if (action == null || action.length() <= 0 || infoBundle == null) {
			return;
		}

		KnoxStateHolder knoxHolder = KnoxManager.getInstance().getKnoxStateHolder();

		// containerId stays -1 unless the action is a container-state change. The holder's result
		// callback still runs in that case and receives -1.
		int containerId = -1;
		int errorCode = -1014;

		try {
			int requestID = -1;

			Bundle containerData = intent.getExtras();
			if (containerData != null) {
				// Bundle.getInt returns 0 for a missing key, so a broadcast without "requestId"
				// only passes the filter when the stored id is also 0.
				requestID = containerData.getInt("requestId");

				errorCode = containerData.getInt("code");
			}

			int knoxID = PreferenceUtils.getInt(context, "KnoxContainerRequestId");

			// The id is checked before anything else, so broadcasts about another app's Knox
			// request never reach the holder.
			if (knoxID != requestID) {

				in.srain.cube.util.CLog.d(TAG, "该Knox容器非本应用创建");
				print("ContainerStatusReceiver knoxContainerRequestId = " + knoxID);
				return;
			}

			// Only this action carries a nested "intent" bundle with the container id. Other
			// actions go straight on to report the result.
			if (intent.getAction().equalsIgnoreCase("com.samsung.enterprise.container_state_changed")) {
				Bundle b = intent.getBundleExtra("intent");
				containerId = b.getInt("containerid");

				print("ContainerStatusReceiver containerId = " + containerId);

	            // Once the container is known, it is set to accept apps moved in from outside, so
	            // later installs can land inside it.
	            EnterpriseKnoxManager.getInstance().getKnoxContainerManager(context, containerId).getRCPPolicy().allowMoveAppsToContainer(true);
			}

			if (knoxHolder != null) {
				knoxHolder.onSelfUninstallResult(containerId, errorCode);
			}
		} catch (Exception e) {
			e.printStackTrace();

			print("ContainerStatusReceiver Exception = " + e.getLocalizedMessage());

			if (knoxHolder != null) {
				knoxHolder.onKnoxContainerFailed(e.getLocalizedMessage());
			}
		}

	}

	// Appends a timestamped line to Knox.txt on external storage
	public static void print(String text) {
		String dateFormat = "yyyy-MM-dd HH:mm:ss";

		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Date date = new Date();
		text = "\n[" + sdf.format(date) + "]" + text;
		// Each entry begins with a newline and a bracketed "yyyy-MM-dd HH:mm:ss" stamp. The file
		// is opened in append mode, so earlier entries are kept, and the finally block closes it
		// even when the write fails.
		File f = new File(Environment.getExternalStorageDirectory(), "Knox.txt");
		try {
			if (!f.exists()) {
				f.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(f, true);
			try {
				fos.write(text.getBytes());
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			// I/O errors are only printed, so a failure to write the log never breaks the receiver
			// that called it.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
