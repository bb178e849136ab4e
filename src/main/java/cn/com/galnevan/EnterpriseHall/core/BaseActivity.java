/*
 * Base screen for the app. On create it secures the window, adds itself to the application's
 * activity list and fills shared helpers (executor, dialog singleton, settings, colors) that
 * subclasses and fragments read through public fields. Back goes through processBackPressed to
 * onExitRequested. Broadcasts for actions passed to registerActions reach onActionReceived through
 * one inner receiver, which onDestroy unregisters. Both notification methods and
 * cancelNotification share one id, so each new notification replaces the last.
 */
package cn.com.galnevan.EnterpriseHall.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.util.AppManager;
import cn.com.galnevan.EnterpriseHall.util.StatusBarHelper;
import cn.com.galnevan.EnterpriseHall.view.dialog.ConfirmDialog;

import in.srain.cube.mints.base.MintsBaseActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseActivity extends MintsBaseActivity {

	/**
	 * Set in onCreate from getApplication(), and null before that.
	 */
	public EHApplication application;
	/**
	 * The application's executor, or, when that is null, a new single-thread executor owned by
	 * this screen.
	 */
	public ExecutorService executor;
	public ConfirmDialog dialogManager;
	public in.srain.cube.f.f networkUtil;
	public AppStateManager settings;
	public int normalTextColor;
	public int accentColor;

	/**
	 * Created on the first registerActions call and unregistered in onDestroy.
	 */
	private ActionReceiver receiver;

	/** How the screen is shown: embedded in a pad pane, or opened at first login. */
	public static class PageConfig {
		public boolean isEmbedded;
		public boolean isFirstTime;
	}

	public PageConfig pageConfig = new PageConfig();

	/** The device kind; deviceInfo, deviceConfig and screenConfig are the same object. */
	public static class DeviceConfig {
		public boolean isPad;
	}

	public DeviceConfig deviceInfo = new DeviceConfig();
	public DeviceConfig deviceConfig = deviceInfo;
	public DeviceConfig screenConfig = deviceInfo;

	/** The same as application. */
	public EHApplication app;

	/** The same dialogs as dialogManager. */
	public ConfirmDialog dialogHelper;
	public ConfirmDialog messageHelper;
	public ConfirmDialog loadingHelper;

	/** Back, as if the back key was pressed. */
	public void handleBackPress() {
		onBackPressed();
	}

	public void finishPage() {
		goBack();
	}

	public void hideInputMethod() {
		hideSoftKeyboard();
	}

	/** Shows the fragment in this screen's fragment container, with data for its onArgsReceived. */
	public void switchFragment(Class<?> cls, Object data) {
		// switchFragment and openFragment both push onto this screen's back stack, unlike
		// showFragment, which calls goToFragment.
		pushFragmentToBackStack(cls, data);
	}

	public void openFragment(Class<?> cls, Object data) {
		pushFragmentToBackStack(cls, data);
	}

	/** Back: the screen asks first (onExitRequested) before it is closed. */
	@Override
	protected boolean processBackPressed() {
		return onExitRequested();
	}

	/** True when the screen handled back itself. */
	public boolean onExitRequested() {
		return false;
	}

	/**
	 * Closes with the same slide-left-in, slide-right-out animation that the container screens use
	 * on back.
	 */
	public void goBack() {
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	public void hideSoftKeyboard() {
		// Does nothing when no view has focus, since the window token comes from the focused view.
		View focus = getCurrentFocus();
		if (focus != null) {
			android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
					getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        application = (EHApplication) getApplication();
		app = application;
		// Must follow the cast above, since application is null until then.
		deviceInfo.isPad = application.isTablet;
		// Paired with the removal in onDestroy, so the list holds only screens not yet destroyed.
		application.activities.add(this);
		if (application.isTablet) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Only tablets on Lollipop and later tint the status bar; the last argument is
				// passed to StatusBarHelper as given.
				StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.blue_alpha_1), 84);
			}
		}
		executor = application.executor;
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		dialogManager = ConfirmDialog.getInstance();
		dialogHelper = dialogManager;
		messageHelper = dialogManager;
		loadingHelper = dialogManager;
		networkUtil = in.srain.cube.f.f.qx();
		settings = AppStateManager.getInstance();
		// Defaults load only when both colors are still zero. If either was set before onCreate,
		// for example by a subclass field initializer, neither default is loaded.
		if (normalTextColor == 0 && accentColor == 0) {
			normalTextColor = getResources().getColor(R.color.text_gray_normal);
			accentColor = getResources().getColor(R.color.blue_alpha_3);
		}
	}

	@Override
	public Resources getResources() {
		// Each call resets the resources' configuration to defaults, for example a font scale of
		// 1, so sizes in sp ignore the system font setting.
		Resources resources = super.getResources();
		Configuration configuration = new Configuration();
		configuration.setToDefaults();
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		return resources;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.activities.remove(this);

		// receiver exists only after registerActions; one unregister removes every filter
		// registered for it.
		if (this.receiver != null) {
			this.unregisterReceiver(this.receiver);
		}
	}

	/**
	 * Override to handle broadcasts for the actions given to registerActions; it is called only
	 * with a non-null intent that has an action.
	 */
	protected void onActionReceived(Context context, Intent intent) {
	}

	public final void registerActions(String[] actions) {
		// Null actions register nothing, while an empty array still registers a filter that has no
		// actions.
		if (actions != null) {
			IntentFilter intentFilter = new IntentFilter();
			for (String action : actions) {
				intentFilter.addAction(action);
			}
			if (this.receiver == null) {
				receiver = new ActionReceiver();
			}
			// From Android 13 the receiver is registered as not exported, so other apps'
			// broadcasts don't reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(receiver, intentFilter);
			}
		}
	}

	private class ActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction() != null) {
				onActionReceived(context, intent);
			}
		}

	}

	/**
	 * Sound, vibration and lights are added only outside silent mode.
	 */
	public void showNotification(String tickerText, String title, String msg, Intent intent) {
		NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(BaseActivity.this).setSmallIcon(R.mipmap.icon).setTicker(tickerText)
				.setContentTitle(title).setContentText(msg).setWhen(System.currentTimeMillis()).setAutoCancel(true);
		AppManager manager = AppManager.getInstance(application);
		if (!manager.isSilentMode()) {
			builder.setDefaults(Notification.DEFAULT_ALL);
		}
		if (intent == null) {
			// A null intent becomes an empty one, so a PendingIntent can still be built.
			intent = new Intent();
		}
		// Request code 0 with FLAG_UPDATE_CURRENT: a matching earlier PendingIntent is reused, and
		// its extras are replaced by this intent's.
		PendingIntent contentIntent = PendingIntent.getActivity(BaseActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);
		notifyManager.notify(10059, builder.getNotification());
	}

	public void showPendingNotification(String tickerText, String title, String msg, PendingIntent contentIntent) {
		NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(BaseActivity.this).setSmallIcon(R.mipmap.icon).setTicker(tickerText)
				.setContentTitle(title).setContentText(msg).setWhen(System.currentTimeMillis()).setAutoCancel(true);
		AppManager manager = AppManager.getInstance(application);
		if (!manager.isSilentMode()) {
			builder.setDefaults(Notification.DEFAULT_ALL);
		}
		builder.setContentIntent(contentIntent);
		notifyManager.notify(10059, builder.getNotification());
	}

	public void cancelNotification() {
		NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notifyManager.cancel(10059);
	}

	/**
	 * Shows a short custom toast at the top of the screen with the string resource's text; it is
	 * built on the application context.
	 */
	public void showToast(int textId) {
		Toast toast = new Toast(application);
		View view = getLayoutInflater().inflate(R.layout.custom_toast, null);
		TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
		tvMessage.setText(textId);
		toast.setView(view);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/** Shows the fragment in place of the current one. */
	public void showFragment(Class<?> fragmentClass, Object data) {
		goToFragment(fragmentClass, data);
	}
}
