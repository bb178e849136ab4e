/*
 * Reacts to notification broadcasts in one of two ways. For NotificationType 5 it builds a
 * download request for the new app version's package, registers a listener keyed by the file URL
 * and starts DownloadService. When the download finishes, the listener unzips inner apps, installs
 * other packages either into the Knox container or directly, and then stops the service. Every
 * other notification launches a screen chosen from the app's current state and passes the
 * broadcast's extras on to it.
 */
package cn.com.galnevan.EnterpriseHall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.action.AppsManagerAct;
import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.action.PswdLogin;
import cn.com.galnevan.EnterpriseHall.action.Welcome;
import cn.com.galnevan.EnterpriseHall.db.AppDao;
import cn.com.galnevan.EnterpriseHall.knox.KnoxDao;
import cn.com.galnevan.EnterpriseHall.model.AppInfo;
import cn.com.galnevan.EnterpriseHall.model.DownloadFile;
import cn.com.galnevan.EnterpriseHall.service.DownloadService;
import cn.com.galnevan.EnterpriseHall.service.UnzipTask;
import cn.com.galnevan.EnterpriseHall.util.AppManager;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.util.UrlUtils;

import java.io.File;
import java.io.Serializable;

public class EHNotifyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || intent.getAction() == null) {
			return;
		}

		in.srain.cube.util.CLog.d(EHNotifyReceiver.class.getSimpleName(), "EHNotifyReceiver  action = " + intent.getAction());

		// A missing "NotificationType" extra defaults to 0, which takes the screen-launch branch.
		int notificationType = intent.getIntExtra("NotificationType", 0);
		if (notificationType == 5) {
			String appBundleId = intent.getStringExtra("bundleId");

			AppDao appDao = new AppDao(context);
			AppInfo appInfo = appDao.getAppByBundleId(appBundleId);
			// A bundle id with no stored app still downloads, using the bundle id as its display
			// name.
			String appName = appInfo != null ? appInfo.getAppName() : appBundleId;

			String appVerId = intent.getStringExtra("appVerId");
			String params = "AppVerId=" + appVerId + "&ResourceType=" + AppInfo.ResourceType.APPPACKAGE.getName();
			// The API base comes from the "eh.portal.api.url" system property, with a built-in
			// default. The file name is derived from the full URL with ".apk" appended.
			String fileUrl = System.getProperty("eh.portal.api.url", "https://portal.example/InterfaceExt/api/") + "App/DownloadAppResource?" + params;
			String fileName = UrlUtils.toFileName(fileUrl) + ".apk";

			String inner = AppsManagerAct.apkDir;
			String external = AppsManagerAct.apkBackupDir;

			// Only a known app whose type is Inner is saved under apkDir. Unknown apps and all
			// other types go to apkBackupDir.
			String savePath = appInfo != null && appInfo.getAppType().equals(AppInfo.AppType.Inner.getName()) ? inner : external;
			DownloadFile df = new DownloadFile(appVerId, fileName, 0, fileUrl, savePath, DownloadFile.DownloadState.DOWNLOAD_START.ordinal(), appName);

			// The listener is keyed by the same fileUrl that the DownloadFile carries, so the
			// service can match the finished download to it.
			DownloadService.addListener(fileUrl, new DownloadFinishListener(appInfo));

			Intent downloadServiceIntent = new Intent(context, DownloadService.class);
			Bundle b = new Bundle();
			b.putSerializable("DownloadFile", df);
			downloadServiceIntent.putExtras(b);
			context.startService(downloadServiceIntent);
		} else {
			// Welcome is the default. When AppManager reports that the app is running, Home is
			// chosen if chat is enabled, otherwise PswdLogin if the app is initialised, and
			// otherwise it stays Welcome.
			Intent launchIntent = new Intent(context, Welcome.class);
			AppManager appManager = AppManager.getInstance(context);
			if (appManager.isRunning()) {
				if (EHApplication.getInstance().chatEnabled) {
					launchIntent = new Intent(context, Home.class);
				} else if (EHApplication.getInstance().isInitialized) {
					launchIntent = new Intent(context, PswdLogin.class);
				}
			}
			if (intent.getExtras() != null) {
				launchIntent.putExtras(intent.getExtras());
			}
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// NEW_TASK is required because a receiver context is not an Activity, and CLEAR_TOP
			// brings an existing instance of the target forward instead of stacking a new one.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launchIntent);
		}
	}

	/**
	 * Only onFinish does any work, and the other download events are ignored. The AppInfo it holds
	 * may be null when the bundle id was unknown.
	 */
	private class DownloadFinishListener implements DownloadService.DownloadListener, Serializable {

		private final AppInfo appInfo;

		DownloadFinishListener(AppInfo appInfo) {
			this.appInfo = appInfo;
		}

		@Override
		public void onPrepare() {
		}

		@Override
		public void onStart(String fileName, String realUrl, int fileSize) {
		}

		@Override
		public void onProgress(int progress) {

		}

		@Override
		public void onStop(int progress) {
		}

		@Override
		public void onFinish(File downloadedFile) {
			// A file that is missing or empty counts as not downloaded, and then nothing is
			// installed.
			boolean downloaded = downloadedFile.exists() && downloadedFile.length() > 0;
			if (downloaded && appInfo != null && appInfo.getAppType().equals(AppInfo.AppType.Inner.getName())) {
				unzip(downloadedFile);
			} else if (downloaded) {
				AppManager appManager = AppManager.getInstance(EHApplication.getInstance());
				// When Knox is enabled, the package's encrypted path is recorded against the
				// container once, with no duplicates, before it is installed into that container.
				if (PreferenceUtils.getBoolean(EHApplication.getInstance(), "isKnoxOpened")) {
					KnoxDao knoxDao = KnoxDao.getInstance(EHApplication.getInstance());

					int containerId = knoxDao.getContainerId();

					String encryptPath = appManager.getEncryptPath(downloadedFile.getAbsolutePath());
					boolean isExisted = knoxDao.exists(containerId, encryptPath);
					if (!isExisted) {
						knoxDao.save(containerId, encryptPath);
					}

					knoxDao.installApk(containerId, downloadedFile.getAbsolutePath());
				} else {
					AppManager.getInstance(EHApplication.getInstance()).installApk(downloadedFile.getAbsolutePath());
				}
			}

			// The download service is stopped after every finish, whether or not anything was
			// installed.
			EHApplication.getInstance().stopService(new Intent(EHApplication.getInstance(), DownloadService.class));
		}

		/** An inner app's package is unzipped into its folder under apkDir, as the store does, and then it is installed. */
		private void unzip(final File zip) {
			// The package is unpacked into a folder named after the app id under apkDir.
			UnzipTask task = new UnzipTask(zip.getAbsolutePath(), AppsManagerAct.apkDir + "/" + appInfo.getAppId() + "/");
			task.setListener(new UnzipTask.OnUnzipFinishListener() {

				@Override
				public void onUnzipFinished() {
					// After unpacking, the archive is deleted and the app is saved with its
					// install time set. A broadcast then announces the added package to any
					// listeners.
					zip.delete();
					appInfo.setInstallTime(System.currentTimeMillis());
					new AppDao(EHApplication.getInstance()).save(appInfo);
					EHApplication.getInstance().sendBroadcast(new Intent("AppsFragment.action.PACKAGE_ADDED"));
				}
			});
			task.execute();
		}

		@Override
		public void onError(int errorCode, String msg) {
		}

	}

}
