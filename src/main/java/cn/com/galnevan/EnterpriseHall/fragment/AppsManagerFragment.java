/*
 * Shows two grids of apps: the ones recorded as installed and the ones that can still be added,
 * with the second grid filtered by a category chosen from a dialog placed under the category row.
 * loadAppLists fills installedApps and uninstalledApps from AppDao, builds categoryNames from the
 * uninstalled entries, then drops from the uninstalled list anything that is also installed; the
 * inner AppAdapter re-filters that shared list whenever it is notified. Each row's button gets a
 * DownloadClickListener: native and inner apps are fetched through DownloadService, whose per-URL
 * DownloadCallback then installs the package or unzips it, while web apps are saved as installed
 * at once. Installs and removals are announced by broadcasts that packageReceiver turns into a
 * reload of both lists.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.AppDescriptionAct;
import cn.com.galnevan.EnterpriseHall.action.AppsManagerAct;
import cn.com.galnevan.EnterpriseHall.adapter.AppGridAdapter;
import cn.com.galnevan.EnterpriseHall.constant.BindConstants;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.db.AppDao;
import cn.com.galnevan.EnterpriseHall.db.DownloadDao;
import cn.com.galnevan.EnterpriseHall.knox.KnoxDao;
import cn.com.galnevan.EnterpriseHall.model.AppInfo;
import cn.com.galnevan.EnterpriseHall.model.DownloadFile;
import cn.com.galnevan.EnterpriseHall.model.DownloadFile.DownloadState;
import cn.com.galnevan.EnterpriseHall.service.DownloadService;
import cn.com.galnevan.EnterpriseHall.service.UnzipTask;
import cn.com.galnevan.EnterpriseHall.util.AppManager;
import cn.com.galnevan.EnterpriseHall.util.DensityUtils;
import cn.com.galnevan.EnterpriseHall.util.DeviceManager;
import cn.com.galnevan.EnterpriseHall.util.IntentHelper;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.util.UrlUtils;
import cn.com.galnevan.EnterpriseHall.view.dialog.AppDetailDialog;
import cn.com.galnevan.EnterpriseHall.view.dialog.CategoryDialog;
import cn.com.galnevan.EnterpriseHall.view.progress.button.CircularProgressButton;
import cn.com.galnevan.EnterpriseHall.view.progress.button.CircularProgressButton.State;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;
import cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.NoScrollGridView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for the category row, taps on the uninstalled grid, app actions from
 * the installed grid, the category dialog and both top bar buttons, so every one of those paths
 * ends up reading or refilling the shared lists below.
 */
public class AppsManagerFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AppGridAdapter.OnAppActionListener,
		CategoryDialog.OnCategorySelectedListener,
		CommonTopBar.OnLeftClickListener, CommonTopBar.OnRightClickListener {

	private ScrollView scrollView;
	private CommonTopBar topBar;
	private NoScrollGridView installedGrid;
	private NoScrollGridView uninstalledGrid;
	private LinearLayout categoryLayout;
	private TextView categoryText;
	private ImageView categoryArrow;
	private View rootView;
	/**
	 * Flipped by the right top bar button and pushed into installedAdapter; onArgsReceived reads
	 * it again so the button text matches the mode when the page is shown again.
	 */
	private boolean editMode;
	/**
	 * Snapshot of whether DownloadService has any registered listener, taken in onArgsReceived and
	 * onAppChanged; getView only looks for a callback to reattach when it is true.
	 */
	private boolean hasActiveDownloads;

	private AppGridAdapter installedAdapter;
	/**
	 * Stays null until the delayed runnable in initContentView creates it, which is why onResume
	 * and onArgsReceived check it first.
	 */
	private AppAdapter uninstalledAdapter;
	/**
	 * Refilled in place rather than replaced, so the instance passed to AppGridAdapter in
	 * initContentView stays the one that gets updated.
	 */
	private List<AppInfo> installedApps;
	private List<AppInfo> uninstalledApps;
	/**
	 * Always starts with allCategoryLabel and ends with otherCategoryLabel, with each distinct
	 * category of the uninstalled apps between them in first-seen order.
	 */
	private List<String> categoryNames;
	/**
	 * Index into categoryNames; 0, the starting value, selects allCategoryLabel and so no
	 * filtering.
	 */
	private int selectedCategoryIndex;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Compared with equals in AppAdapter.init; when it is the selected entry, every uninstalled
	 * app is listed.
	 */
	private String allCategoryLabel = "全部";
	/**
	 * Kept out of the middle of categoryNames and appended once at the end, so it is always the
	 * last choice.
	 */
	private String otherCategoryLabel = "其他";


	private AppDao appDb;
	private AppManager installer;
	private DownloadDao downloadDb;
	/**
	 * Bound to the looper of the thread that constructs the fragment; runs the delayed adapter
	 * creation and the post-download install and unzip steps.
	 */
	private Handler handler = new Handler();

	@Override
	public void onArgsReceived(Object param) {
		super.onArgsReceived(param);

		if (DownloadService.listeners.size() > 0) {
			hasActiveDownloads = true;
		} else {
			hasActiveDownloads = false;
		}

		// Marks this page as shown; onDestroyView writes 0 back under the same key.
		PreferenceUtils.put(EHApplication.getInstance(), "AppsPageIndex", 1);

		if (topBar != null) {
			topBar.setTitle(R.string.add_apps);
			topBar.setOnLeftClickListener(this);
			topBar.setOnRightClickListener(this);
			if (editMode) {
				topBar.setRightTextId(R.string.complete);
			} else {
				topBar.setRightTextId(R.string.editor);
			}
			// Reloads both lists so changes made while the page was hidden are in place before the
			// adapters are refreshed below.
			loadAppLists();

			if (installedAdapter != null) {
				installedAdapter.setEditMode(editMode);
				installedAdapter.notifyDataSetChanged();
			}

			if (uninstalledAdapter != null) {
				// AppAdapter's override rebuilds its filtered items from uninstalledApps before
				// redrawing.
				uninstalledAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.apps_manager_fragment;
	}

	/**
	 * Must run before any view is bound, since it creates the lists, DAOs and installer that
	 * loadAppLists and both adapters read.
	 */
	public void initialize() {
		getBaseActivity().cancelNotification();

		categoryNames = new ArrayList<String>();
		installedApps = new ArrayList<AppInfo>();
		uninstalledApps = new ArrayList<AppInfo>();
		appDb = new AppDao(getHostActivity());
		downloadDb = new DownloadDao(getHostActivity());
		installer = AppManager.getInstance(getHostActivity());

		IntentFilter filter = new IntentFilter();
		filter.addAction("AppsFragment.action.PACKAGE_ADDED");
		filter.addAction("AppsFragment.action.PACKAGE_REMOVED");
		// Receives the same two actions this file broadcasts after an install or removal;
		// unregistered in onDestroy.
		getBaseActivity().registerReceiver(packageReceiver, filter);

		loadAppLists();
	}

	/**
	 * Example: uninstalled categories Tools, otherCategoryLabel, Office, Tools give categoryNames
	 * of allCategoryLabel, Tools, Office, otherCategoryLabel. Categories are taken before
	 * installed apps are removed, so a category can stay listed after all its apps are installed.
	 */
	private void loadAppLists() {
		// App已安装列表
		installedApps.clear();
		List<AppInfo> installedList = appDb.getInstalledApps();
		if (installedList.size() > 0) {
			installedApps.addAll(installedList);
		}

		// App未安装列表
		uninstalledApps.clear();
		List<AppInfo> uninstalledList = appDb.getUninstalledApps();
		if (uninstalledList.size() > 0) {
			uninstalledApps.addAll(uninstalledList);
		}

		categoryNames.clear();
		categoryNames.add(allCategoryLabel);
		// App类别列表
		for (AppInfo app : uninstalledApps) {
			String category = app.getCategoryType();
			// Calls equals on the category, so every uninstalled AppInfo needs a non-null category
			// type here.
			if (!category.equals(otherCategoryLabel) && !categoryNames.contains(category)) {
				categoryNames.add(category);
			}
		}
		categoryNames.add(otherCategoryLabel);

		// 更新未安装列表
		if (installedApps.size() > 0 && uninstalledApps.size() > 0) {
			// Removes each uninstalled entry equal, by AppInfo.equals, to an installed one; the
			// size check only skips the call when either list is empty.
			uninstalledApps.removeAll(installedApps);
		}
	}

	@Override
	public void initContentView(View view) {
		rootView = view;

		// Runs first because the adapters created below are built over the lists it creates.
		initialize();

		installedGrid = (NoScrollGridView) view
				.findViewById(R.id.grid_installed_apps);
		uninstalledGrid = (NoScrollGridView) view
				.findViewById(R.id.grid_uninstalled_apps);
		// Only the uninstalled grid takes item clicks here; taps in the installed grid reach
		// onAppClick and onAppDelete through AppGridAdapter's listener.
		uninstalledGrid.setOnItemClickListener(this);

		// Delay before the uninstalled adapter is attached: 50 ms on phones, 100 ms on tablets.
		int waitTime = 50;
		topBar = (CommonTopBar) view.findViewById(R.id.backTopBar);

		if (getBaseActivity().application.isTablet) {
			// Tablets get 5 installed and 2 uninstalled columns; on phones the uninstalled grid
			// keeps the column count from the layout.
			installedGrid.setNumColumns(5);
			uninstalledGrid.setNumColumns(2);
			waitTime = 100;

			topBar.setBackgroundResource(R.drawable.white_rectangle_bg);
			topBar.setLeftImage(R.drawable.back_pad);
		} else {
			installedGrid.setNumColumns(3);
			topBar.setLeftImage(R.mipmap.back);
		}
		topBar.setTitle(R.string.add_apps);
		topBar.setRightTextId(R.string.editor);
		topBar.setOnLeftClickListener(this);
		topBar.setOnRightClickListener(this);

		scrollView = (ScrollView) view.findViewById(R.id.mScrollView);

		categoryLayout = (LinearLayout) view
				.findViewById(R.id.line_selected_category);
		categoryLayout.setOnClickListener(this);
		categoryText = (TextView) view.findViewById(R.id.tv_selected_category);
		categoryArrow = (ImageView) view.findViewById(R.id.iv_selected_category);

		// Creates the installed adapter only on the first call for this fragment instance.
		if (installedAdapter == null) {
			installedAdapter = new AppGridAdapter(getHostActivity(),
					installedApps);
			installedAdapter.setListener(this);
			installedGrid.setAdapter(installedAdapter);
		}

		// Until this runs, uninstalledAdapter is null and the uninstalled grid is empty.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				uninstalledAdapter = new AppAdapter();
				uninstalledGrid.setAdapter(uninstalledAdapter);			
				
			}
		}, waitTime);		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding the items also re-reads each row's DownloadDao record, so download states
		// changed while the page was away are shown.
		if (uninstalledAdapter != null) {
			uninstalledAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		if (packageReceiver != null) {
			getBaseActivity().unregisterReceiver(packageReceiver);
		}
		// Drops every registered DownloadCallback, which all hold buttons from this fragment's
		// views.
		DownloadService.clearListeners();
		super.onDestroy();
	}

	@Override
	public void onRightClick() {
		// The text is chosen from the old value before the flip: leaving view mode shows the
		// complete label, leaving edit mode shows the editor label.
		if (!editMode) {
			topBar.setRightTextId(R.string.complete);
		} else {
			topBar.setRightTextId(R.string.editor);
		}
		editMode = !editMode;

		if (installedAdapter != null) {
			installedAdapter.setEditMode(editMode);
			installedAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAppClick(AppInfo app) {
		openAppDetail(app.getAppBundleId());
	}

	@Override
	public void onAppDelete(final AppInfo appInfo) {
		appDb.deleteById(appInfo.getAppId());

		// 发送广播通知已安装列表更新
		EHApplication.getInstance().sendBroadcast(
				new Intent("AppsFragment.action.PACKAGE_REMOVED"));

		getBaseActivity().application.executor.submit(new Runnable() {

			@Override
			public void run() {
				String apkPath = AppsManagerAct.apkBackupDir + "/"
						+ appInfo.getAppId();
				File apkFile = new File(apkPath);
				if (apkFile.exists()) {
					DeviceManager.deleteRecursive(apkFile);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes AppAdapter's filtered items, not uninstalledApps, so the selected
		// category decides which app it is.
		AppInfo app = uninstalledAdapter.getItemAt(position);
		openAppDetail(app.getAppBundleId());
	}

	/**
	 * Tablets show the detail in a cancelable dialog over this page; phones open AppDescriptionAct
	 * with the bundle id under the "BundleId" key and a slide transition.
	 */
	private void openAppDetail(String appBundleId) {
		if (getBaseActivity().application.isTablet) {
			AppDetailDialog dialog = new AppDetailDialog(getBaseActivity(),
					R.style.LoadingDialog, appBundleId);			
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

		} else {
			Bundle bundle = new Bundle();
			bundle.putString("BundleId", appBundleId);
			IntentHelper.startActivity(getHostActivity(),
					AppDescriptionAct.class, bundle);
			getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.line_selected_category:
			int statusHeight;
			int posY;

			// 分类弹窗显示在分类栏下方
			Rect rect = new Rect();
			Window window = getBaseActivity().getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rect);
			statusHeight = rect.top;
			// Y offset puts the dialog just under the category row: status bar, top bar and the
			// two upper sections, less 10 dp and the scroll. Example: 50 + 120 + 400 + 80 - 30 (10
			// dp at density 3) - 100 scrolled = 520.
			posY = statusHeight
					+ topBar.getHeight()
					+ rootView.findViewById(R.id.line_install_parts)
							.getHeight()
					+ rootView.findViewById(R.id.rl_center_parts).getHeight()
					- DensityUtils.dip2px(getHostActivity(), 10F)
					- scrollView.getScrollY();

			// The arrow points up while the dialog is open; the dismiss listener below points it
			// down again.
			categoryArrow.setBackgroundResource(R.mipmap.up);
			final CategoryDialog dialog = new CategoryDialog(getHostActivity(),
					R.style.LoadingDialog, categoryNames);

			Window win = dialog.getWindow();
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			// With RIGHT and TOP gravity, x of 0 keeps the dialog against the right edge and y
			// counts down from the top of the screen.
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			lp.x = 0;
			lp.y = posY;
			win.setAttributes(lp);

			dialog.setOnCategorySelectedListener(this);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					categoryArrow.setBackgroundResource(R.mipmap.down);
				}
			});

			dialog.show();
			break;
		}
	}

	@Override
	public void onCategorySelected(int index) {
		selectedCategoryIndex = index;
		categoryText.setText(categoryNames.get(selectedCategoryIndex));
		onAppChanged(null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the page index that onArgsReceived set to 1.
		PreferenceUtils.put(getHostActivity(), "AppsPageIndex", 0);
	}

	@Override
	public void onLeftClick() {
		// On tablets the host swaps back to AppsFragment in place; on phones the host handles it
		// as a back press.
		if (getBaseActivity().application.isTablet) {
			getBaseActivity().showFragment(AppsFragment.class, null);
		} else {
			getBaseActivity().handleBackPress();
		}
	}

	/**
	 * With an app, it is taken out of uninstalledApps before the adapter rebuilds so its row
	 * disappears, then added to the installed grid; with null it only re-reads the download flag
	 * and refreshes.
	 */
	private void onAppChanged(AppInfo updatedApp) {
		if (updatedApp != null) {
			uninstalledApps.remove(updatedApp);
		}

		if (DownloadService.listeners.size() > 0) {
			hasActiveDownloads = true;
		} else {
			hasActiveDownloads = false;
		}
		uninstalledAdapter.notifyDataSetChanged();

		if (updatedApp != null) {
			installedAdapter.addApp(updatedApp);
		}
	}

	/**
	 * Shows the uninstalled apps of the selected category with a download button per row whose
	 * look comes from the DownloadDao record, the installed versions and any live DownloadService
	 * callback.
	 */
	private class AppAdapter extends BaseAdapter {

		private List<AppInfo> items = new ArrayList<AppInfo>();
		private List<String> bundleIds;

		public AppAdapter() {
			init();
		}

		/**
		 * Example: with categoryNames allCategoryLabel, Tools, Office, otherCategoryLabel and
		 * index 1, only apps whose category equals Tools are kept; index 0 keeps them all.
		 */
		private void init() {
			// Re-read on every rebuild so getView's native version checks see packages installed
			// since the last refresh.
			bundleIds = installer.getInstalledBundleIds();

			items.clear();
			String selectedCategory = categoryNames
					.get(selectedCategoryIndex);
			if (!selectedCategory.equals(allCategoryLabel)) {
				for (AppInfo app : uninstalledApps) {
					if (selectedCategory.equals(app.getCategoryType())) {
						items.add(app);
					}
				}
			} else {
				items.addAll(uninstalledApps);
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		public AppInfo getItemAt(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			init();
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getHostActivity().getLayoutInflater().inflate(
						R.layout.app_download_item, null);
				viewHolder.avatarIcon = (ImageView) convertView.findViewById(R.id.iv_avatar);
				viewHolder.transparentIcon = (ImageView) convertView.findViewById(R.id.iv_transparent);
				viewHolder.lockIcon = (ImageView) convertView.findViewById(R.id.iv_lock);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.versionText = (TextView) convertView.findViewById(R.id.tv_version);
				viewHolder.categoryText = (TextView) convertView.findViewById(R.id.tv_category);
				viewHolder.downloadButton = (CircularProgressButton) convertView.findViewById(R.id.cpb_download);			
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			AppInfo app = getItemAt(position);
		
			viewHolder.nameText.setText(app.getAppName());
			viewHolder.versionText.setText("版本：" + app.getAppVerNo());
			viewHolder.categoryText.setText("类别：" + app.getCategoryType());
			viewHolder.downloadButton.setIdleText(getString(R.string.add));
			viewHolder.downloadButton.setErrorText(getString(R.string.error));
			viewHolder.downloadButton.setCompleteText(getString(R.string.install));
			viewHolder.downloadButton.setState(State.IDLE);

			// Base from the eh.api.url system property or a built-in default; the string must
			// equal the one built in DownloadClickListener, since it is the key for both
			// DownloadDao and DownloadService.listeners.
			final String downloadUrl = System.getProperty("eh.api.url", "https://mdm.example/ZEMMInterfaceExt/api/") + "App/DownloadAppResource?"
					+ "AppVerId=" + app.getAppVerId() + "&ResourceType="
					+ AppInfo.ResourceType.APPPACKAGE.getName();
			// Progress values used in this file: 0 for the idle look, a value between for a
			// running download, 100 with the complete text, and -1 after a stop or error. No
			// record means a fresh, clickable button.
			DownloadFile downloadFile = downloadDb.findByUrl(downloadUrl);
			if (downloadFile != null) {			
				if (downloadFile.getStatus() == DownloadState.NONE.ordinal()) {
					viewHolder.downloadButton.setClickable(true);
					viewHolder.downloadButton.setProgress(0);
				} else if (downloadFile.getStatus() == DownloadState.DOWNLOAD_START
						.ordinal()) {
					viewHolder.downloadButton.setClickable(false);
					viewHolder.downloadButton.setIdleText(getString(R.string.connecting));
					viewHolder.downloadButton.setProgress(0);
				} else if (downloadFile.getStatus() == DownloadState.DOWNLOAD_WAIT
						.ordinal()) {
					viewHolder.downloadButton.setClickable(false);
					viewHolder.downloadButton.setIdleText(getString(R.string.wait));
					viewHolder.downloadButton.setProgress(0);
				} else if (downloadFile.getStatus() == DownloadState.DOWNLOAD_PROGRESS
						.ordinal()) {
					viewHolder.downloadButton.setClickable(false);
					viewHolder.downloadButton.setProgress(downloadFile
							.getProgress());
				} else if (downloadFile.getStatus() == DownloadState.DOWNLOAD_COMPLETED
						.ordinal() || downloadFile.getProgress() == 100) {
					String filePath = downloadFile.getSaveUri() + "/"
							+ downloadFile.getFileName();
					File downloadedFile = new File(filePath);
					if (downloadedFile.exists() && downloadedFile.length() > 0) {
						// With the Knox flag set, installation is driven from DownloadCallback
						// without a tap, so the button only shows the installing text.
						if (PreferenceUtils.getBoolean(EHApplication
								.getInstance(), "isKnoxOpened")) {
							viewHolder.downloadButton.setCompleteText(getString(R.string.installing));
							viewHolder.downloadButton.setClickable(false);
						} else {
							viewHolder.downloadButton.setClickable(true);
						}
						viewHolder.downloadButton.setProgress(100);
					} else {
						viewHolder.downloadButton.setClickable(true);
						viewHolder.downloadButton.setProgress(0);
					}
				} else {
					viewHolder.downloadButton.setClickable(true);
					viewHolder.downloadButton.setProgress(-1);
				}
			} else {
				viewHolder.downloadButton.setClickable(true);
				viewHolder.downloadButton.setProgress(0);
			}

			// Versions are compared by dropping the dots and parsing the rest: 1.2.3 against an
			// installed 1.2.2 gives 123 > 122, so the button offers an update; a lower or equal
			// number leaves it as set above.
			if (app.getAppType().equals(AppInfo.AppType.Native.getName())
					&& bundleIds.contains(app.getAppBundleId())) {
				String installedVer = installer.getInstalledVersion(app
						.getAppBundleId());
				if (!app.getAppVerNo().equals(installedVer)) {
					try {
						if (Integer.parseInt(app.getAppVerNo().replace(".", "")) > Integer
								.parseInt(installedVer.replace(".", ""))) {
							viewHolder.downloadButton.setIdleText(getString(R.string.update));
							viewHolder.downloadButton.setProgress(0);
							viewHolder.downloadButton.setClickable(true);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			} else if (app.getAppType().equals(AppInfo.AppType.Inner.getName())) {
				// Inner apps have no installed package to check, so the installed record with the
				// same appId supplies the version compared below.
				viewHolder.downloadButton.setCompleteText(getString(R.string.uncompress));

				for (AppInfo installedApp : installedApps) {
					if (installedApp.getAppId().equals(app.getAppId())) {
						if (!installedApp.getAppVerNo().equals(
								app.getAppVerNo())) {
							try {
								if (Integer.parseInt(app.getAppVerNo()
										.replace(".", "")) > Integer
										.parseInt(installedApp.getAppVerNo()
												.replace(".", ""))) {
									viewHolder.downloadButton.setIdleText(getString(R.string.update));
									viewHolder.downloadButton.setProgress(0);
									viewHolder.downloadButton.setClickable(true);
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			// A download still running for this URL has its callback pointed at this row's button,
			// so progress follows the app after recycling. The cast expects the listener under
			// this URL to be a DownloadCallback, as DownloadClickListener registers.
			if (hasActiveDownloads
					&& DownloadService.listeners.containsKey(downloadUrl)) {
				in.srain.cube.util.CLog.d("BaseFragment", "adListenerMap containsKey downloadUrl...   " + position);
				DownloadClickListener.DownloadCallback callback = (DownloadClickListener.DownloadCallback) DownloadService.listeners
						.get(downloadUrl);
				callback.setButton(viewHolder.downloadButton);
			}

			// A new listener per bind, so a recycled button always acts for the app it currently
			// shows.
			viewHolder.downloadButton.setOnClickListener(new DownloadClickListener(app));

			// Same endpoint as the package download, with the icon resource type.
			String avatarUrl = System.getProperty("eh.api.url", "https://mdm.example/ZEMMInterfaceExt/api/") + "App/DownloadAppResource?AppVerId="
					+ app.getAppVerId() + "&ResourceType=" + AppInfo.ResourceType.APPICON.getName();
			imageLoader.displayImage(avatarUrl,	viewHolder.avatarIcon, getBaseActivity().application.picOptions);

			// hasKey is compared with the ordinal of BindFlag.TRUE; matching apps get the overlay
			// and lock icons.
			if (app.getHasKey() == BindConstants.BindFlag.TRUE.ordinal()) {
				viewHolder.transparentIcon.setVisibility(View.VISIBLE);
				viewHolder.lockIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.transparentIcon.setVisibility(View.GONE);
				viewHolder.lockIcon.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	/**
	 * Cached child views of one row, stored in the row's tag so getView can skip the lookups on
	 * reuse.
	 */
	class ViewHolder {
		ImageView avatarIcon;
		TextView nameText;
		TextView versionText;
		TextView categoryText;
		ImageView transparentIcon;
		ImageView lockIcon;
		CircularProgressButton downloadButton;
	}

	/**
	 * Fixes the download URL and file name when built, so the click and the DownloadCallback use
	 * the same key and file. Example: an inner app with id 42 gets 42.zip; other types leave
	 * fileName null.
	 */
	public class DownloadClickListener implements View.OnClickListener {

		private AppInfo app;
		private String downloadUrl;
		private String fileName;

		public DownloadClickListener(AppInfo app) {
			this.app = app;
			downloadUrl = System.getProperty("eh.api.url", "https://mdm.example/ZEMMInterfaceExt/api/") + "App/DownloadAppResource?"
					+ "AppVerId=" + app.getAppVerId() + "&ResourceType="
					+ AppInfo.ResourceType.APPPACKAGE.getName();
			if (app.getAppType().equals(AppInfo.AppType.Native.getName())) {
				fileName = UrlUtils.toFileName(downloadUrl) + ".apk";
			} else if (app.getAppType().equals(AppInfo.AppType.Inner.getName())) {
				fileName = app.getAppId() + ".zip";
			}
		}

		@Override
		public void onClick(View view) {
			boolean shouldDownload = true;
			final CircularProgressButton downloadButton = (CircularProgressButton) view;
			// Native packages are saved under apkBackupDir and inner zips under apkDir; the checks
			// below look only in the chosen one.
			String saveUri = AppsManagerAct.apkBackupDir;
			if (app.getAppType().equals(AppInfo.AppType.Native.getName())
					|| app.getAppType().equals(AppInfo.AppType.Inner.getName())) {
				if (app.getAppType().equals(AppInfo.AppType.Inner.getName())) {
					saveUri = AppsManagerAct.apkDir;
				}

				File downloadedFile = new File(saveUri + "/" + fileName);
				// A record whose file is missing or empty is deleted, so the lookup below finds
				// nothing and a fresh download starts.
				if (!downloadedFile.exists() || downloadedFile.length() == 0) {
					downloadDb.deleteByUrl(downloadUrl);
				}

				// 检查下载记录
				DownloadFile downloadFile = downloadDb.findByUrl(downloadUrl);
				// An existing record blocks a new download unless it is in start, fail or cancel
				// state or still at 0 progress; in those cases the else branch starts over.
				if (downloadFile != null
						&& downloadFile.getStatus() != DownloadState.DOWNLOAD_START
								.ordinal()
						&& downloadFile.getStatus() != DownloadState.DOWNLOAD_FAIL
								.ordinal()
						&& downloadFile.getStatus() != DownloadState.DOWNLOAD_CANCEL
								.ordinal()
						&& downloadFile.getProgress() != 0) {
					shouldDownload = false;
					// Only a completed record whose file length matches the recorded length acts
					// now: native packages go to the installer, inner zips go straight to the
					// unzip path; a record still waiting or running makes the tap do nothing.
					if (downloadFile.getStatus() == DownloadState.DOWNLOAD_COMPLETED
							.ordinal()
							|| downloadFile.getProgress() == 100) {
						String filePath = saveUri + "/"
								+ downloadFile.getFileName();
						File downloadedFile1 = new File(filePath);
						// 如果文件已存在，表示下载已经完成
						if (downloadedFile1.exists()
								&& downloadedFile1.length() > 0
								&& downloadedFile1.length() == downloadFile
										.getFileLength()) {
							if (app.getAppType().equals(
									AppInfo.AppType.Native.getName())) {
								installer.installApk(downloadedFile1
										.getAbsolutePath());
							} else if (app.getAppType().equals(
									AppInfo.AppType.Inner.getName())) {
								DownloadCallback callback = new DownloadCallback(
										downloadButton);
								callback.onFinish(downloadedFile1);
							} else {
								shouldDownload = true;
							}
						}
					}
				} else {
					// 开始下载
					downloadButton.setIdleText(getString(R.string.connecting));
					downloadButton.setState(State.IDLE);
					downloadButton.setProgress(0);
					downloadButton.setClickable(false);

					// New record at 0 progress in start state; it is written to the database below
					// only when it has to wait.
					downloadFile = new DownloadFile(app.getAppId(), fileName, 0,
							downloadUrl, saveUri,
							DownloadState.DOWNLOAD_START.ordinal(),
							app.getAppName());
				}

				if (shouldDownload) {
					// Registered under the URL before the service starts so progress has a target
					// from the first update, and so getView can find it after a rebind.
					DownloadService.addListener(downloadUrl, new DownloadCallback(
							downloadButton));

					// 下载等待
					if (DownloadService.listeners.size() > 1) {
						downloadButton.setIdleText(getString(R.string.wait));
						downloadButton.setState(State.IDLE);
						downloadButton.setProgress(0);
						downloadButton.setClickable(false);
						downloadFile
								.setStatus(DownloadState.DOWNLOAD_WAIT.ordinal());
						if (!downloadDb.existsByUrl(downloadUrl)) {
							downloadDb.insert(downloadFile);
						} else {
							downloadDb.update(downloadFile);
						}
					}

					// 启动下载
					Intent intent = new Intent(getHostActivity(),
							DownloadService.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("DownloadFile", downloadFile);
					intent.putExtras(bundle);
					getHostActivity().startService(intent);
				}
			} else if (app.getAppType().equals(AppInfo.AppType.Web.getName())) {
				// 已安装
				onAppChanged(app);

				// 已安装列表中添加应用
				AppInfo installedApp = new AppInfo(app.getAppId(),
						app.getAppBundleId(), app.getAppVerNo(),
						System.currentTimeMillis());
				appDb.save(installedApp);

				// 发送广播通知已安装列表更新
				getHostActivity().sendBroadcast(
						new Intent("AppsFragment.action.PACKAGE_ADDED"));
			}
		}

		/**
		 * Updates one row's button from DownloadService events; setButton swaps in a new button
		 * when that row is rebound.
		 */
		public class DownloadCallback implements DownloadService.DownloadListener {

			private CircularProgressButton downloadButton;

			public DownloadCallback(CircularProgressButton button) {
				downloadButton = button;
			}

			public void setButton(CircularProgressButton button) {
				this.downloadButton = button;
			}

			@Override
			public void onPrepare() {
				downloadButton.setClickable(false);
			}

			@Override
			public void onStart(String DownloadApkUrl, String fileName,
					int fileLength) {
			}

			@Override
			public void onProgress(int progress) {
				downloadButton.setProgress(progress);
			}

			@Override
			public void onStop(int progress) {
				downloadButton.setClickable(true);
				downloadButton.setState(State.PROGRESS);
				downloadButton.setProgress(-1);
			}

			@Override
			public void onFinish(final File file) {
				if (file.exists() && file.length() > 0) {
					if (app.getAppType().equals(AppInfo.AppType.Native.getName())) {
						// Read once and captured, so the delayed install uses the same choice as
						// the button text set here.
						final boolean knoxOpened = PreferenceUtils.getBoolean(EHApplication.getInstance(), "isKnoxOpened");
						if (knoxOpened) {
							downloadButton.setClickable(false);
							downloadButton.setCompleteText(getString(R.string.installing));
						} else {
							downloadButton.setClickable(true);
							downloadButton.setCompleteText(getString(R.string.install));
						}
						downloadButton.setState(State.PROGRESS);
						downloadButton.setProgress(100);

						// The install runs 500 ms later on the handler's thread.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (knoxOpened) {
									KnoxDao knoxDao = KnoxDao.getInstance(EHApplication.getInstance());
									// The slot from KnoxDao is the container id; the package is
									// added to the container if it is not there yet, then
									// installed into it, and PACKAGE_ADDED is broadcast here while
									// the plain installApk path sends none.
									int containerId = knoxDao.getSlot();

									// 添加应用容器
									String packageName = installer.getPackageName(file.getAbsolutePath());
									if (!knoxDao.hasApp(containerId, packageName)) {
										knoxDao.addApp(containerId, packageName);									
									}
									// 在容器中安装应用
									knoxDao.installApp(containerId, file.getAbsolutePath());									
									EHApplication.getInstance().sendBroadcast(new Intent("AppsFragment.action.PACKAGE_ADDED"));
								} else {
									installer.installApk(file.getAbsolutePath());
								}

							}
						}, 500);
					} else if (app.getAppType().equals(AppInfo.AppType.Inner.getName())) {
						downloadButton.setClickable(false);
						downloadButton.setCompleteText(getString(R.string.uncompressing));
						downloadButton.setState(State.PROGRESS);
						downloadButton.setProgress(100);

						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								// Unzips next to the zip into a folder named by appId, for example
								// /x/apps/42.zip into /x/apps/42/.
								UnzipTask task = new UnzipTask(file.getAbsolutePath(), file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf("/") + 1) + app.getAppId() + "/");
								task.setListener(new UnzipTask.OnUnzipFinishListener() {

									@Override
									public void onUnzipFinished() {
										// After unzipping, the zip is deleted, the app is saved
										// with its install time, moved to the installed grid and
										// announced so packageReceiver reloads both lists.
										if (file.exists()) {
											file.delete();
										}
										app.setInstallTime(System
												.currentTimeMillis());
										appDb.save(app);
										onAppChanged(app);

										// 发送广播通知已安装列表更新
										EHApplication
												.getInstance()
												.sendBroadcast(
														new Intent(
																"AppsFragment.action.PACKAGE_ADDED"));
									}
								});
								task.execute();
							}
						}, 500);
					}
				} else {
					onError(DownloadState.DOWNLOAD_FAIL.ordinal(), "");
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				// Leaves the record as DownloadService wrote it; the button shows -1 and accepts a
				// retry tap.
				downloadButton.setClickable(true);
				downloadButton.setState(State.PROGRESS);
				downloadButton.setProgress(-1);
			}
		}
	}

	/**
	 * Reloads both lists and refreshes both grids, as loadAppLists does, but leaves categoryNames
	 * unchanged, so new categories show only after the next loadAppLists.
	 */
	BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			List<AppInfo> installedList = appDb.getInstalledApps();
			installedApps.clear();
			if (installedList.size() > 0) {
				installedApps.addAll(installedList);
			}
			installedAdapter.notifyDataSetChanged();

			List<AppInfo> uninstalledList = appDb.getUninstalledApps();
			uninstalledApps.clear();
			if (uninstalledList.size() > 0) {
				uninstalledApps.addAll(uninstalledList);
			}
			// 更新未安装列表
			if (installedApps.size() > 0 && uninstalledApps.size() > 0) {
				uninstalledApps.removeAll(installedApps);
			}
			onAppChanged(null);
		}
	};
}
