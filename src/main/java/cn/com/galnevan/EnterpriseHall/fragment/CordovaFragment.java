/*
 * Hosts an Apache Cordova web view inside a fragment and loads a local HTML page for either a
 * system notice or an installed app. Config is parsed in onCreate before the superclass runs, the
 * web view is built or reattached in onCreateView, and loadHomePage assembles the file URL with
 * the account data in its query string. The Android lifecycle callbacks and activity results are
 * forwarded to the web view and the Cordova interface. The awaitingResult flag, set in
 * startActivityForResult and cleared in onActivityResult, keeps the page running during onPause
 * while a result is pending. Errors reported through onMessage lead either to a configured error
 * page or to a dialog that can finish the activity.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.AppsManagerAct;
import cn.com.galnevan.EnterpriseHall.model.AppInfo;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;

import in.srain.cube.app.CubeFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.cordova.Config;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginEntry;
import org.json.JSONException;
import org.json.JSONObject;

public class CordovaFragment extends CubeFragment implements CommonTopBar.OnLeftClickListener {
	public static String TAG = "CordovaFragment";

	protected CordovaWebView appView;
	protected CordovaInterfaceImpl cordovaInterface;
	protected CordovaPreferences preferences;
	protected String launchUrl;
	protected ArrayList<PluginEntry> pluginEntries;

	// Read from config.xml:
	protected boolean keepRunning = true;
	protected boolean immersiveMode;
	// set while a plugin waits for an activity result (CordovaInterfaceImpl keeps its own flag protected)
	private boolean awaitingResult;

	private FrameLayout contentLayout;
	private CommonTopBar topBar;

	private String token = "";
	private String requestUrl = "";
	private String appTitle = "";
	private String openUrl = "";
	private String requestParams = "";
	private AppInfo appInfo;

	/**
	 * Builds the start URL and loads it, but only once onCreateView has set topBar, so a call from
	 * onEnter before the view exists does nothing. App mode example: app id "A1" with no OpenUrl
	 * gives apkDir/A1/index.html?loginId=<Account>&subAccounts=<SubAccount>. Notice mode gives
	 * apkDir/SystemNotice/index.html?Token=..&RequestUrl=..&subAccounts=.. instead. The literal
	 * string "null" in openUrl or requestParams counts as empty.
	 */
	private void loadHomePage(String APPId) {
		if (topBar != null) {
			String SubAccounts = PreferenceUtils.getString(getContext(), "SubAccount");
			String startPageUrl = "/index.html";
			String rootUrl = AppsManagerAct.apkDir + "/" + APPId + "/index.html";
			if (appInfo != null) {
				topBar.setLeftImage(R.drawable.back_pad);
				topBar.setOnLeftClickListener(this);
				topBar.setTitle(appInfo.getAppName());
				// A parent MessageFragment supplies its own navigation, so the back arrow is
				// hidden and unhooked.
				if (getParentFragment() != null && getParentFragment() instanceof MessageFragment) {
					topBar.setLeftInVisible();
					topBar.setOnLeftClickListener(null);
				}

				String loginId = PreferenceUtils.getString(getContext(), "Account");
				String openUrl;
				if (TextUtils.isEmpty(this.openUrl) || this.openUrl.equals("null")) {
					openUrl = startPageUrl;
				} else {
					openUrl = this.openUrl;
				}
				String url = AppsManagerAct.apkDir + "/" + APPId + openUrl;
				rootUrl = url + "?loginId=" + loginId;
				if (!TextUtils.isEmpty(requestParams) && !requestParams.equals("null")) {
					// requestParams goes into the query without encoding, while Token and
					// RequestUrl in the other branch are URL-encoded.
					rootUrl = url + "?loginId=" + loginId + "&requestParams=" + requestParams;
				}
			} else {
				topBar.setLeftInVisible();
				topBar.setOnLeftClickListener(null);
				topBar.setTitle(appTitle);
				String encodedToken = token;
				if (!TextUtils.isEmpty(token)) {
					encodedToken = URLEncoder.encode(token);
				}
				String encodedRequestUrl = requestUrl;
				if (!TextUtils.isEmpty(requestUrl)) {
					encodedRequestUrl = URLEncoder.encode(requestUrl);
				}
				rootUrl = rootUrl + "?Token=" + encodedToken + "&RequestUrl=" + encodedRequestUrl;
			}
			// Both branches above leave a '?' in rootUrl, so appending with '&' and the
			// indexOf('?') cut below both hold.
			rootUrl = rootUrl + "&subAccounts=" + SubAccounts;
			// Only the path is logged; the query carries the token and account data
			Log.d(TAG, "新闻内容加载的H5页面路径为：" + rootUrl.substring(0, rootUrl.indexOf('?')));
			loadUrl("file://" + rootUrl);
		}
	}

	/**
	 * Returns null because the layout is inflated in the overridden onCreateView.
	 */
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onEnter(Object arguments) {
		super.onEnter(arguments);
		if (arguments != null && arguments instanceof Intent) {
			Intent intent = (Intent) arguments;
			if (intent.hasExtra("AppTitle")) {
				appInfo = null;
				openUrl = "";
				requestParams = "";
				if (intent.hasExtra("Token")) {
					token = intent.getStringExtra("Token");
				}
				if (intent.hasExtra("RequestUrl")) {
					requestUrl = intent.getStringExtra("RequestUrl");
				}
				appTitle = intent.getStringExtra("AppTitle");
				if (appTitle != null) {
					loadHomePage("SystemNotice");
				}
			} else if (intent.hasExtra("AppInfo")) {
				appTitle = "";
				token = "";
				requestUrl = "";
				if (intent.hasExtra("OpenUrl")) {
					openUrl = intent.getStringExtra("OpenUrl");
				}
				if (intent.hasExtra("RequestParams")) {
					requestParams = intent.getStringExtra("RequestParams");
				}
				appInfo = (AppInfo) intent.getSerializableExtra("AppInfo");
				if (appInfo != null) {
					loadHomePage(appInfo.getAppId());
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before the preference reads below and before super.onCreate, because later
		// steps use preferences, launchUrl and pluginEntries.
		loadConfig();

		// The legacy "SetFullscreen" key is mapped onto "Fullscreen" so that only one key is
		// checked afterwards.
		if (preferences.getBoolean("SetFullscreen", false)) {
			Log.d(TAG, "The SetFullscreen configuration is deprecated in favor of Fullscreen, and will be removed in a future version.");
			preferences.set("Fullscreen", true);
		}

		if (preferences.getBoolean("Fullscreen", false)) {
			if (Build.VERSION.SDK_INT >= 19) { // Build.VERSION_CODES.KITKAT
				immersiveMode = true;
			} else {
				getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		} else {
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LOG.i(TAG, "Apache Cordova native platform version 4.1.1 is starting");
		LOG.d(TAG, "CordovaActivity.onCreate()");

		View view = inflater.inflate(R.layout.cordova_fragment, null);
		topBar = (CommonTopBar) view.findViewById(R.id.backTopBar);
		contentLayout = (FrameLayout) view.findViewById(R.id.fl_cordova);

		cordovaInterface = makeCordovaInterface();
		// Restores the Cordova interface state written by onSaveInstanceState.
		if (savedInstanceState != null) {
			cordovaInterface.restoreInstanceState(savedInstanceState);
		}

		// On a view rebuild the web view survives, but a View may have only one parent, so it is
		// detached before createViews adds it to the new FrameLayout.
		if (this.appView == null) {
			init();
		} else {
			ViewGroup oldParent = (ViewGroup) appView.getView().getParent();
			if (oldParent != null) {
				oldParent.removeView(appView.getView());
			}
			createViews();
		}

		if (appInfo != null) {
			loadHomePage(appInfo.getAppId());
		} else {
			loadHomePage("SystemNotice");
		}

		return view;
	}

	/**
	 * Order matters here: createViews needs appView, and onCordovaInit needs the plugin manager
	 * that exists only after appView.init.
	 */
	protected void init() {
		appView = makeWebView();
		createViews();
		if (!appView.isInitialized()) {
			appView.init(cordovaInterface, pluginEntries, preferences);
		}
		cordovaInterface.onCordovaInit(appView.getPluginManager());

		// Wire the hardware volume controls to control media if desired.
		String volumePref = preferences.getString("DefaultVolumeStream", "");
		if ("media".equals(volumePref.toLowerCase(Locale.ENGLISH))) {
			getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
	}

	/**
	 * Parses config.xml into the preferences, the launch url and the plugin entries.
	 */
	protected void loadConfig() {
		ConfigXmlParser parser = new ConfigXmlParser();
		parser.parse(getActivity());
		preferences = parser.getPreferences();
		// Attaches the host activity's intent extras to the preferences, so Cordova can consult
		// them along with config.xml values.
		preferences.setPreferencesBundle(getActivity().getIntent().getExtras());
		launchUrl = parser.getLaunchUrl();
		pluginEntries = parser.getPluginEntries();
		Config.init(getActivity());
	}

	protected void createViews() {
		// Gives the web view a fixed id of 100 and sizes it to fill fl_cordova.
		appView.getView().setId(100);
		appView.getView().setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		contentLayout.addView(appView.getView());

		if (preferences.contains("BackgroundColor")) {
			int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
			appView.getView().setBackgroundColor(backgroundColor);
		}

		appView.getView().requestFocusFromTouch();
	}

	/**
	 * Construct the default web view object. This is overridable so that you can build a CordovaWebView from a
	 * different source.
	 */
	protected CordovaWebView makeWebView() {
		return new CordovaWebViewImpl(makeWebViewEngine());
	}

	protected CordovaWebViewEngine makeWebViewEngine() {
		return CordovaWebViewImpl.createEngine(getActivity(), preferences);
	}

	protected CordovaInterfaceImpl makeCordovaInterface() {
		// Routes messages from the web view and plugins to this fragment's onMessage.
		return new CordovaInterfaceImpl(getActivity()) {
			@Override
			public Object onMessage(String id, Object data) {
				return CordovaFragment.this.onMessage(id, data);
			}
		};
	}

	/**
	 * Creates the web view on first use, and re-reads KeepRunning on each load. The second
	 * argument of loadUrlIntoView asks Cordova to recreate the plugins for the new page.
	 */
	public void loadUrl(String url) {
		if (appView == null) {
			init();
		}

		keepRunning = preferences.getBoolean("KeepRunning", true);
		appView.loadUrlIntoView(url, true);
	}

	@Override
	public void onStart() {
		super.onStart();
		LOG.d(TAG, "CordovaFragment onStart...");
		if (this.appView != null) {
			appView.handleStart();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LOG.d(TAG, "CordovaFragment onResume...");
		if (this.appView != null) {
			this.getActivity().getWindow().getDecorView().requestFocus();
			appView.handleResume(keepRunning);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LOG.d(TAG, "CordovaFragment onPause...");
		if (this.appView != null) {
			// While a plugin waits for an activity result, the page is not paused, so it can still
			// receive the result.
			boolean keepRunning = this.keepRunning || this.awaitingResult;
			appView.handlePause(keepRunning);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		LOG.d(TAG, "CordovaFragment onStop...");
		if (this.appView != null) {
			appView.handleStop();
		}
	}

	@Override
	public void onDestroy() {
		LOG.d(TAG, "CordovaFragment onDestroy...");
		super.onDestroy();
		if (this.appView != null) {
			appView.handleDestroy();
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Records the request code so the Cordova interface can route the matching result back to
		// the plugin that asked for it.
		cordovaInterface.setActivityResultRequestCode(requestCode);
		awaitingResult = true;
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		LOG.d(TAG, "Incoming Result. Request code = " + requestCode);
		super.onActivityResult(requestCode, resultCode, intent);
		// The flag is cleared before delegating, so onPause uses KeepRunning again once the result
		// has arrived.
		awaitingResult = false;
		cordovaInterface.onActivityResult(requestCode, resultCode, intent);
	}

	public void onReceivedError(final int errorCode, final String description, final String failingUrl) {
		final CordovaFragment me = this;

		// If errorUrl specified, then load it
		final String errorUrl = preferences.getString("errorUrl", null);
		// The failingUrl check keeps a broken error page from reloading itself over and over.
		if ((errorUrl != null) && (!failingUrl.equals(errorUrl)) && (me.appView != null)) {
			// Load URL on UI thread
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					me.appView.showWebPage(errorUrl, false, true, null);
				}
			});
		}
		// If not, then display error dialog
		else {
			// A host lookup failure sets exit to false, and the runnable then does nothing: the
			// page stays visible and no dialog appears. Any other error code hides the web view
			// and shows a dialog that finishes the activity.
			final boolean exit = !(errorCode == WebViewClient.ERROR_HOST_LOOKUP);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (exit) {
						me.appView.getView().setVisibility(View.GONE);
						me.displayError("Application Error", description + " (" + failingUrl + ")", "OK", exit);
					}
				}
			});
		}
	}

	/**
	 * Shows a non-cancelable dialog on the UI thread. If exit is true, pressing its button
	 * finishes the host activity, and the activity is also finished if building the dialog throws.
	 */
	public void displayError(final String title, final String message, final String button, final boolean exit) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					AlertDialog.Builder dlg = new AlertDialog.Builder(CordovaFragment.this.getActivity());
					dlg.setMessage(message);
					dlg.setTitle(title);
					dlg.setCancelable(false);
					dlg.setPositiveButton(button,
							new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (exit) {
										getActivity().finish();
									}
								}
							});
					dlg.create();
					dlg.show();
				} catch (Exception e) {
					getActivity().finish();
				}
			}
		});
	}

	/**
	 * Handles two message ids and always returns null. For "onReceivedError" the data must be a
	 * JSONObject with errorCode, description and url. A missing key is only logged, and "exit"
	 * finishes the activity.
	 */
	public Object onMessage(String id, Object data) {
		if ("onReceivedError".equals(id)) {
			JSONObject d = (JSONObject) data;
			try {
				onReceivedError(d.getInt("errorCode"), d.getString("description"), d.getString("url"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if ("exit".equals(id)) {
			getActivity().finish();
		}
		return null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		cordovaInterface.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onLeftClick() {
		// On a tablet the back arrow switches to AppsFragment unless this fragment sits inside a
		// MessageFragment. On a phone it cancels, finishes the host and plays the slide-out
		// animation.
		if (EHApplication.getInstance().isTablet) {
			if (!(getParentFragment() instanceof MessageFragment)) {
				getContext().goToFragment(AppsFragment.class, null);
			}
		} else {
			getContext().setResult(Activity.RESULT_CANCELED);
			getContext().finish();
			getContext().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
	}
}
