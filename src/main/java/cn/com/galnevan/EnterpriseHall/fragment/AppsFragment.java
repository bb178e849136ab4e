/*
 * Shows the grid of apps held in the local app database and keeps it in step with the server and
 * with package installs and removals. A pull-to-refresh submits a RefreshTask that reports back
 * through the handler; the handler saves the server list, prunes stale rows and compares versions
 * on a background executor, then reloads the grid on the UI thread and posts an update
 * notification. Receivers registered in initContentView handle package add/remove broadcasts and
 * key login results, and the fragment re-broadcasts its own add/remove actions to itself so that
 * uploadAppList reports the current list to the server. A tap passes a key-login gate before
 * openApp starts a web, inner or native app, and a long press enters an edit mode whose delete
 * buttons lead to deleteApp. appList and adapter are first created in onResume, so the handler,
 * the receivers and the list methods depend on onResume having run.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.AppsManagerAct;
import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.action.InnerAppAct;
import cn.com.galnevan.EnterpriseHall.action.WebAppAct;
import cn.com.galnevan.EnterpriseHall.constant.BindConstants.BindFlag;
import cn.com.galnevan.EnterpriseHall.constant.KeyConstants.KeyType;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BraceletController.ConnectionState;
import cn.com.galnevan.EnterpriseHall.core.HomeController;
import cn.com.galnevan.EnterpriseHall.model.AppInfo;
import cn.com.galnevan.EnterpriseHall.model.AppInfo.AppType;
import cn.com.galnevan.EnterpriseHall.model.AppInfo.OperationType;
import cn.com.galnevan.EnterpriseHall.model.AppInfo.ResourceType;
import cn.com.galnevan.EnterpriseHall.model.DownloadFile;
import cn.com.galnevan.EnterpriseHall.db.AppAuthDao;
import cn.com.galnevan.EnterpriseHall.db.AppDao;
import cn.com.galnevan.EnterpriseHall.db.DownloadDao;
import cn.com.galnevan.EnterpriseHall.db.EncryptDao;
import cn.com.galnevan.EnterpriseHall.knox.KnoxDao;
import cn.com.galnevan.EnterpriseHall.service.RefreshTask;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.service.SimpleRequestHandler;
import cn.com.galnevan.EnterpriseHall.util.AppManager;
import cn.com.galnevan.EnterpriseHall.util.DeviceManager;
import cn.com.galnevan.EnterpriseHall.util.DensityUtils;
import cn.com.galnevan.EnterpriseHall.util.IntentHelper;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.view.dialog.ConfirmDialog;
import cn.com.galnevan.EnterpriseHall.view.dialog.ViewConfig;
import cn.com.galnevan.EnterpriseHall.view.PullRefreshHelper;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.smartteam.ble.bluetooth.LeController;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestHandler;
import in.srain.cube.util.CLog;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用Fragment
 */
public class AppsFragment extends BaseFragment implements CommonTopBar.OnLeftClickListener, CommonTopBar.OnRightClickListener, PtrHandler {

    /**
     * Helper used here to list installed packages, read their version names, launch native apps
     * and uninstall them.
     */
    private AppManager appManager;
    private AppDao appDao;
    /**
     * Consulted before opening an app to check whether its listen port is closed for the app's
     * key-binding flag.
     */
    private AppAuthDao keyDao;
    /**
     * Holds the ApiClient singleton. It runs the refresh task, reports app opens and uploads the
     * device app list.
     */
    private ApiClient taskExecutor;
    /**
     * Supplies the encrypted parameter string that is passed to native apps when they launch.
     */
    private EncryptDao encryptDao;

    /**
     * Read once in initData from the "UserId" preference and used as the key for encrypted launch
     * parameters.
     */
    private String userId;
    /**
     * Taken from the host Home activity's keyManager. It owns the login dialog that the key gate
     * and onActivityResult drive.
     */
    private HomeController homeController;

    private PtrFrameLayout ptrFrame;
    private GridView gridView;
    private CommonTopBar topBar;
    /**
     * Loaded in initData and started on each row's content view while editMode is on.
     */
    private Animation mAnimation;
    /**
     * Set by a long press on a row and cleared by resetEditMode or by refreshAppList when the list
     * empties. getView reads it to show the delete buttons and the animation.
     */
    public boolean editMode;
    /**
     * Backing list that AppAdapter reads directly. onResume creates it from getDisplayApps, and
     * afterwards it is cleared and refilled in place, each time on the UI thread and followed by
     * notifyDataSetChanged.
     */
    private List<AppInfo> appList;
    private AppAdapter adapter;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * App id taken from the "RunApp" preference that is waiting to be opened. It is opened 100 ms
     * after the view is built or the tab is shown, then reset to "".
     */
    private String pendingAppId;

    /**
     * Receives RefreshTask results. what 1 carries the server app list in obj, and what -1 reports
     * a failure. Messages that arrive after getHostActivity returns null are ignored.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (getHostActivity() != null) {
                switch (msg.what) {
                    case 1:
                        final List<AppInfo> newApps = (List<AppInfo>) msg.obj;
                        // The database work runs on the application executor to keep it off the UI
                        // thread. Only the final list swap is posted back to the UI thread.
                        getBaseActivity().application.executor.submit(new Runnable() {

                            @Override
                            public void run() {
                                // For a null or empty server list nothing below runs, so this
                                // branch neither reloads the grid nor calls refreshComplete.
                                if (newApps != null && newApps.size() > 0) {
                                    // The server list is saved first, so the pruning and version
                                    // checks below read the database after this save.
                                    appDao.saveApps(newApps);
                                    // 更新本地原生应用版本信息，只修改本地有的应用
                                    List<String> installedPackages = appManager.getInstalledPackages();
                                    List<AppInfo> dbApps = appDao.getDisplayApps();
                                    // 检查本地disable的应用是否删除
                                    for (AppInfo app : dbApps) {
                                        // The type is read from the stored row by app id, not from
                                        // the list item, so pruning follows what the database now
                                        // holds.
                                        String appType = appDao.getAppType(app.getAppId());
                                        if (appType.equals(AppType.Native.getName())) {
                                            if (!installedPackages.contains(app.getAppBundleId())) {
                                                CLog.d("BaseFragment", "删除已卸载应用数据：" + app.getAppName());
                                                // A native row whose package is no longer installed
                                                // on the device is removed from the database.
                                                appDao.deleteByBundleId(app.getAppBundleId());
                                            }
                                        } else if (appType.equals(AppType.Web.getName())) {
                                            if (installedPackages.contains(app.getAppBundleId())) {
                                                CLog.d("BaseFragment", "删除改变应用类别的已安装的应用数据：" + app.getAppName());
                                                // Removing the bundle from installedPackages stops
                                                // the native pass below from treating this app as
                                                // installed and writing a native version for it.
                                                installedPackages.remove(app.getAppBundleId());
                                                appDao.deleteByBundleId(app.getAppBundleId());
                                            }
                                        }
                                    }
                                    // Re-read after pruning, so the cloud-app comparison only sees
                                    // rows that survived.
                                    List<AppInfo> allApps = appDao.getDisplayApps();
                                    // Names of apps whose server version is numerically higher,
                                    // each name added once.
                                    List<String> newVersions = new ArrayList<String>();
                                    for (int i = 0; i < newApps.size(); i++) {
                                        AppInfo newApp = newApps.get(i);
                                        if (newApp.getAppType().equals(AppType.Native.getName())) {
                                            // 修改原生应用
                                            if (installedPackages.contains(newApp.getAppBundleId())) {
                                                // Version name of the package actually installed,
                                                // which is stored below together with the current
                                                // time.
                                                String version = appManager.getVersionName(newApp.getAppBundleId());
                                                AppInfo nativeApp = new AppInfo(newApp.getAppId(), newApp.getAppBundleId(),
                                                        version, System.currentTimeMillis());
                                                appDao.updateNativeApp(nativeApp);

                                                if (!newApp.getAppVerNo().equals(version)) {
                                                    try {
                                                        // The dots are stripped and the remaining digits
                                                        // compared as integers. For example, server "2.1.0"
                                                        // gives 210 and installed "2.0.9" gives 209; since
                                                        // 210 > 209 the app's name is added.
                                                        if (Integer.parseInt(newApp.getAppVerNo().replace(".", "")) > Integer
                                                                .parseInt(version.replace(".", ""))) {
                                                            if (!newVersions.contains(newApp.getAppName())) {
                                                                newVersions.add(newApp.getAppName());
                                                            }
                                                        }
                                                    } catch (NumberFormatException e) {
                                                        // Versions whose dot-stripped form is not a plain
                                                        // integer, such as ones containing letters, throw
                                                        // here and are skipped without being listed.
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } else {
                                            // 修改云应用
                                            for (AppInfo app : allApps) {
                                                if (app.getAppId().equals(newApp.getAppId())) {
                                                    if (!newApp.getAppVerNo().equals(app.getAppVerNo())) {
                                                        try {
                                                            if (Integer.parseInt(newApp.getAppVerNo().replace(".", "")) > Integer
                                                                    .parseInt(app.getAppVerNo().replace(".", ""))) {
                                                                if (!newVersions.contains(newApp.getAppName())) {
                                                                    newVersions.add(newApp.getAppName());
                                                                }
                                                            }
                                                        } catch (NumberFormatException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The UI thread is needed for appList, adapter and ptrFrame,
                                    // so this posts through ptrFrame's view queue.
                                    ptrFrame.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            appList.clear();
                                            List<AppInfo> tempList = appDao.getDisplayApps();
                                            if (tempList.size() > 0) {
                                                appList.addAll(tempList);
                                            }
                                            adapter.notifyDataSetChanged();
                                            // Ends the pull-to-refresh header that onRefreshBegin
                                            // started.
                                            ptrFrame.refreshComplete();
                                            // showUpdateNotification empties newVersions after
                                            // use.
                                            showUpdateNotification(newVersions);
                                        }
                                    });

                                }
                            }
                        });
                        break;
                    case -1:
                        // The failure dialog is suppressed while Home's uiState is IM_KICK_OFF.
                        // The cast assumes the host activity is Home.
                        if (((Home) getBaseActivity()).uiState != Home.UiState.IM_KICK_OFF) {
                            getBaseActivity().dialogManager.showMessage(getBaseActivity(), getString(R.string.get_app_list_failure),
                                    null);
                        }
                        // On failure the header is completed whether or not the dialog was shown.
                        ptrFrame.refreshComplete();
                        break;
                }
            }
        }
    };

    /**
     * Registered for the key login success and failure actions. Redrawing lets each row's lock
     * overlay follow the new "KeyHasLogin" preference.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Handles package added/removed broadcasts from the hall's actions, plus this fragment's own
     * re-broadcast actions, which lead to uploadAppList.
     */
    BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String packageName = intent.getStringExtra("PackageName");
            // A fresh DAO is built from the receiver's context for each broadcast.
            final AppDao appDb = new AppDao(context);
            if (intent.getAction().equals("cn.com.galnevan.AppHall2016.action.PACKAGE_ADDED")) {
                // Searches every stored app, not just the displayed ones, for the added package.
                List<AppInfo> list = appDb.getAllApps();
                for (final AppInfo appInfo : list) {
                    if (appInfo.getAppBundleId().equals(packageName)) {
                        CLog.d("BaseFragment",
                                "PACKAGE_ADDED_ACTION===========>>  packageName = " + packageName);
                        String version = appManager.getVersionName(packageName);
                        // Records the newly installed version name and the current time for the
                        // matching app id.
                        appDb.updateNativeApp(new AppInfo(appInfo.getAppId(), packageName, version, System.currentTimeMillis()));
                        list = appDb.getDisplayApps();
                        appList.clear();
                        appList.addAll(list);
                        adapter.notifyDataSetChanged();
                        // Builds the same package-download URL form as is stored for downloads, so
                        // findByUrl below can locate the record. The base comes from the
                        // "eh.api.url" system property or its default, for example AppVerId=42
                        // plus the APPPACKAGE resource type name.
                        String param = "AppVerId=" + appInfo.getAppVerId() + "&ResourceType="
                                + ResourceType.APPPACKAGE.getName();
                        String url = System.getProperty("eh.api.url", "https://mdm.example/ZEMMInterfaceExt/api/") + "App/DownloadAppResource?" + param;
                        // This fragment's own action, which this receiver also listens for and
                        // answers by uploading the app list.
                        final Intent intentAdd = new Intent("AppsFragment.action.PACKAGE_ADDED");
                        getBaseActivity().sendBroadcast(intentAdd);
                        DownloadDao downloadDao = new DownloadDao(context);
                        DownloadFile downloadFile = downloadDao.findByUrl(url);
                        if (downloadFile != null) {
                            // The backup file is looked up under apkBackupDir by the stored
                            // download file name.
                            File apkFile = new File(AppsManagerAct.apkBackupDir + File.separator + downloadFile.getFileName());
                            if (apkFile.exists()) {
                                apkFile.delete();
                                // The download record is deleted only when the backup file
                                // existed.
                                downloadDao.deleteByUrl(url);
                            }
                        }
                        // Stops at the first stored app with this bundle id.
                        return;
                    }
                }
            } else if ("cn.com.galnevan.AppHall2016.action.PACKAGE_REMOVED".equals(intent.getAction())) {
                // Only apps currently in appList are matched for removal.
                for (AppInfo app : appList) {
                    if (app.getAppBundleId().equals(packageName)) {
                        CLog.d("BaseFragment", "PACKAGE_REMOVED_ACTION===========>>  packageName = "
                                + packageName);
                        appDb.deleteByBundleId(packageName);
                        // Returning right after removing the item ends the for-each loop, which
                        // would otherwise throw ConcurrentModificationException on its next step.
                        appList.remove(app);
                        adapter.notifyDataSetChanged();
                        // Reloads from the database and leaves edit mode if no apps remain.
                        refreshAppList();
                        final Intent intentRemove = new Intent("AppsFragment.action.PACKAGE_REMOVED");
                        getBaseActivity().sendBroadcast(intentRemove);
                        return;
                    }
                }
            } else if ("AppsFragment.action.PACKAGE_ADDED".equals(intent.getAction())) {
                // Both of this fragment's re-broadcast actions lead to the same upload of the
                // current list.
                uploadAppList();
            } else if ("AppsFragment.action.PACKAGE_REMOVED".equals(intent.getAction())) {
                uploadAppList();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_apps;
    }

    /**
     * Sets up the receivers, the tablet top bar and pull-to-refresh, then schedules any pending
     * app open and an automatic refresh.
     */
    @Override
    public void initContentView(View rootView) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.galnevan.AppHall2016.action.PACKAGE_ADDED");
        filter.addAction("cn.com.galnevan.AppHall2016.action.PACKAGE_REMOVED");
        filter.addAction("AppsFragment.action.PACKAGE_ADDED");
        filter.addAction("AppsFragment.action.PACKAGE_REMOVED");
        // Registered on the host activity, and unregistered there in onDestroy.
        getBaseActivity().registerReceiver(packageReceiver, filter);

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("cn.com.galnevan.key.login_success");
        filter1.addAction("cn.com.galnevan.key.login_failure");
        getBaseActivity().registerReceiver(refreshReceiver, filter1);

        // Only tablets set topBar up. On phones it stays null, which is why resetEditMode and
        // onArgsReceived check it.
        if (getBaseActivity().application.isTablet) {
            topBar = (CommonTopBar) rootView.findViewById(R.id.commonTopBar);
            topBar.setBackgroundResource(R.drawable.white_rectangle_bg);
            topBar.setTitle(R.string.apps);
            // Below KitKat the right image is sized explicitly to a 34 dp square and centred
            // vertically.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtils.dp2px(getHostActivity(), 34.0F),
                        DensityUtils.dp2px(getHostActivity(), 34.0F));
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                topBar.rightImage.setLayoutParams(lp);
            }
            topBar.setRightImage(R.drawable.add_pad);
            topBar.setRightClickable(true);
            topBar.setOnRightClickListener(this);
        }
        ptrFrame = (PtrFrameLayout) rootView.findViewById(R.id.fragment_ptr_home_ptr_frame);
        gridView = (GridView) rootView.findViewById(R.id.grid_apps);
        new PullRefreshHelper(getHostActivity(), ptrFrame, 2).setup();
        // listener
        ptrFrame.setPtrHandler(this);

        // initData must come before onResume, which uses appDao to build the list.
        initData();
        if (!TextUtils.isEmpty(pendingAppId)) {
            // The 100 ms delay lets the view be laid out before openAppById starts another screen.
            ptrFrame.postDelayed(new Runnable() {

                @Override
                public void run() {
                    openAppById(pendingAppId);
                    pendingAppId = "";
                }
            }, 100l);
        }
        // After 300 ms autoRefresh starts the header, which calls onRefreshBegin and so submits
        // the RefreshTask.
        ptrFrame.postDelayed(new Runnable() {

            @Override
            public void run() {
                ptrFrame.autoRefresh(true);
            }
        }, 300);
    }

    /**
     * Creates the DAOs and helpers, reads the user id and loads the edit-mode animation. It needs
     * a host Home activity for keyManager.
     */
    private void initData() {
        taskExecutor = ApiClient.getInstance();
        appManager = AppManager.getInstance(getHostActivity());
        appDao = new AppDao(getHostActivity());
        keyDao = new AppAuthDao(getHostActivity());
        encryptDao = new EncryptDao(getHostActivity());
        userId = PreferenceUtils.getString(getHostActivity(), "UserId");
        homeController = ((Home) getBaseActivity()).keyManager;
        mAnimation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.left_reverse_right);
    }

    /**
     * Resets the "AppsPageIndex" preference to 0 and takes the "RunApp" id once. The preference is
     * cleared at once, so a later call will not open the same app again.
     */
    @Override
    public void onArgsReceived(Object obj) {
        super.onArgsReceived(obj);
        PreferenceUtils.putInt(EHApplication.getInstance(), "AppsPageIndex", 0);
        pendingAppId = PreferenceUtils.getString(EHApplication.getInstance(), "RunApp");
        PreferenceUtils.putString(EHApplication.getInstance(), "RunApp", "");
        if (ptrFrame != null && !isHidden()) {
            onHiddenChanged(false); // already showing: opens the pending app as showing the tab does
        }
        // Only on tablets in edit mode is the grid redrawn so the delete buttons and animation are
        // reapplied.
        if (topBar != null && editMode && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Leaves edit mode. On tablets it also removes the "complete" left button. The adapter must
     * already exist.
     */
    public void resetEditMode() {
        editMode = false;
        if (topBar != null) {
            topBar.setLeftText("");
            topBar.setLeftInVisible();
            topBar.setOnLeftClickListener(null);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * When the tab becomes visible and an app id is pending, that app is opened after 100 ms and
     * the pending id cleared.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && !TextUtils.isEmpty(pendingAppId)) {
            ptrFrame.postDelayed(new Runnable() {

                @Override
                public void run() {
                    openAppById(pendingAppId);
                    pendingAppId = "";
                }
            }, 100l);
        }
    }

    /**
     * The first resume builds appList and the adapter. Later resumes reload the same list from the
     * database and redraw.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (adapter == null) {
            appList = appDao.getDisplayApps();
            adapter = new AppAdapter();
            gridView.setAdapter(adapter);
        } else {
            List<AppInfo> tempList = appDao.getDisplayApps();
            appList.clear();
            if (tempList.size() > 0) {
                appList.addAll(tempList);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CLog.d("BaseFragment", "AppsFragment onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode
                + ", data=" + data);
        // 修改密码返回
        switch (requestCode) {
            case 16:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String password = data.getStringExtra("password");
                    // The returned password is filled in only if the login dialog is still
                    // showing, and its error text is cleared.
                    if (homeController.loginDialog != null && homeController.loginDialog.isShowing()) {
                        homeController.loginDialog.resetInput();
                        homeController.loginDialog.setPassword(password);
                        homeController.loginDialog.setErrorText("");
                    }
                }
                break;
            // For request code 18, if the login dialog is showing and the bracelet is configured
            // or connected, or LeController reports a connection, login by bracelet starts.
            case 18:
                if (homeController.loginDialog != null && homeController.loginDialog.isShowing()) {
                    ConnectionState connectionState = ((Home) getBaseActivity()).braceletController.connectionState;
                    if (connectionState == ConnectionState.CONFIG_SUCCESS
                            || connectionState == ConnectionState.CONNECTED || LeController.INSTANCE.connectState) {
                        homeController.loginDialog.loginWithBracelet();
                    }
                }
                break;
        }
    }

    /**
     * Unregisters the two receivers registered in initContentView before the base class tears
     * down.
     */
    @Override
    public void onDestroy() {
        getBaseActivity().unregisterReceiver(packageReceiver);
        getBaseActivity().unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /*
     * 通知有新版本发布的应用
     */
    private void showUpdateNotification(List<String> newApps) {
        // Builds a title from the first app name. For ["Mail"] it reads "Mail has a new version";
        // for ["Mail", "Docs"] it reads "Mail and several apps have new versions".
        CLog.d("BaseFragment", "AppsFragment showAppNotification... " + newApps.size());
        if (newApps.size() > 0) {
            String title = null;
            if (newApps.size() == 1) {
                title = newApps.get(0) + "有新版本发布";
            } else {
                title = newApps.get(0) + "等多个应用有新版本发布";
            }
            // On tablets the notification carries a PendingIntent that returns to Home with the
            // apps-update action. FLAG_UPDATE_CURRENT replaces the extras of any existing matching
            // PendingIntent.
            if (getBaseActivity().application.isTablet) {
                Intent backIntent = new Intent(getBaseActivity(), Home.class);
                backIntent.setAction("cn.com.galnevan.app.ACTION_APPS_UPDATE");
                PendingIntent intent = PendingIntent.getActivity(getHostActivity(), 0, backIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                getBaseActivity().showPendingNotification(title, "版本更新提醒", title, intent);
            } else {
                // On phones the notification opens AppsManagerAct, reusing the top instance when
                // one exists.
                Intent intent = new Intent(getBaseActivity(), AppsManagerAct.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                getBaseActivity().showNotification(title, "版本更新提醒", title, intent);
            }
        }
        // The caller's list is emptied even when no notification was shown.
        newApps.clear();
    }

    /**
     * Pulling is allowed only when the content is a ViewGroup whose first child, here the grid, is
     * scrolled to its top.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return (content instanceof ViewGroup) ? PtrDefaultHandler.checkContentCanBePulledDown(frame,
                ((ViewGroup) content).getChildAt(0), header) : false;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // The codes 1 and -1 given to the task are the what values handled by the handler's two
        // cases.
        taskExecutor.submitTask(new RefreshTask(handler, 1, -1));
    }

    @Override
    public void onRightClick() {
        if (getBaseActivity().application.isTablet) {
            getBaseActivity().openFragment(AppsManagerFragment.class, null);
        } else {
            startActivity(new Intent(getHostActivity(), AppsManagerAct.class));
            getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    @Override
    public void onLeftClick() {
        // The left click listener is set only while a tablet is in edit mode, so outside edit mode
        // this does nothing.
        if (editMode) {
            exitEditMode();
        }
    }

    private void exitEditMode() {
        // On phones the Home top bar is switched with setTopBarSelecting(true) before edit mode is
        // reset.
        if (!getBaseActivity().application.isTablet) {
            ((Home) getBaseActivity()).setTopBarSelecting(true);
        }
        resetEditMode();
    }

    /**
     * Reloads the displayed apps. If none remain, it also leaves edit mode and clears the edit
     * controls of the top bar for the device type.
     */
    public void refreshAppList() {
        List<AppInfo> tempList = appDao.getDisplayApps();
        appList.clear();
        if (tempList.size() > 0) {
            appList.addAll(tempList);
        } else {
            editMode = false;
            if (!getBaseActivity().application.isTablet) {
                ((Home) getBaseActivity()).setTopBarSelecting(false);
            } else {
                topBar.setLeftText("");
                topBar.setLeftInVisible();
                topBar.setOnLeftClickListener(null);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles clicks on a row's content and its delete button. The position is captured when the
     * row is bound and resolved against appList when clicked.
     */
    private class ItemClickListener implements View.OnClickListener {

        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            AppInfo tempAppInfo = adapter.getAppAt(position);
            if (tempAppInfo.getAppId() != null) {
                // The full stored record is used for type, bundle id and name, while the key flag
                // is read from the list item.
                final AppInfo appInfo = appDao.getAppById(tempAppInfo.getAppId());
                switch (v.getId()) {
                    case R.id.line_content:
                        // 直接打开应用
                        if (!editMode) {
                            // Apps bound to a key open only if a key exists ("HasKey"), a key
                            // login has succeeded ("KeyHasLogin") and the app's listen port is not
                            // closed. Otherwise the matching login or binding flow is shown.
                            if (tempAppInfo.getHasKey() == BindFlag.TRUE.ordinal()) {
                                if (PreferenceUtils.getBoolean(getHostActivity(), "HasKey")) {
                                    if (PreferenceUtils.getBoolean(getHostActivity(), "KeyHasLogin")) {
                                        if (!keyDao.isListenPortClosed(BindFlag.TRUE.ordinal(), appInfo.getAppBundleId())) {
                                            openApp(appInfo);
                                        } else {
                                            getBaseActivity().dialogManager.showMessage(getBaseActivity(),
                                                    getString(R.string.app_listen_port_is_no_start), null);
                                        }
                                    } else {
                                        if (!TextUtils.isEmpty(PreferenceUtils
                                                .getString(getHostActivity(), "KeySN"))) {
                                            // With a key serial stored, loginMode 1 shows the
                                            // login dialog in bracelet mode; any other mode shows
                                            // bracelet binding.
                                            if (ViewConfig.loginMode == 1) {
                                                homeController.showLoginDialog();
                                                homeController.loginDialog.showBraceletLogin();
                                            } else {
                                                homeController.showBindBracelet();
                                            }
                                        } else {
                                            // Without a key serial the login dialog opens with TF
                                            // login for a TF key type, or bracelet login when the
                                            // bracelet is configured or connected.
                                            homeController.showLoginDialog();
                                            String type = PreferenceUtils.getString(getHostActivity(), "KeyType");
                                            if (KeyType.TF.getValue().equals(type)) {
                                                homeController.loginDialog.loginWithTf();
                                            } else {
                                                if (((Home) getBaseActivity()).braceletController != null) {
                                                    ConnectionState connectionState = ((Home) getBaseActivity()).braceletController.connectionState;
                                                    if (connectionState == ConnectionState.CONFIG_SUCCESS
                                                            || connectionState == ConnectionState.CONNECTED || LeController.INSTANCE.connectState) {
                                                        homeController.loginDialog.loginWithBracelet();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Without any key, the same login dialog flow as above is
                                    // started.
                                    homeController.showLoginDialog();
                                    String type = PreferenceUtils.getString(getHostActivity(), "KeyType");
                                    if (KeyType.TF.getValue().equals(type)) {
                                        homeController.loginDialog.loginWithTf();
                                    } else {
                                        if (((Home) getBaseActivity()).braceletController != null) {
                                            ConnectionState connectionState = ((Home) getBaseActivity()).braceletController.connectionState;
                                            if (connectionState == ConnectionState.CONFIG_SUCCESS
                                                    || connectionState == ConnectionState.CONNECTED || LeController.INSTANCE.connectState) {
                                                homeController.loginDialog.loginWithBracelet();
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Apps without key binding only need the listen-port check to
                                // open.
                                if (!keyDao.isListenPortClosed(BindFlag.FALSE.ordinal(), appInfo.getAppBundleId())) {
                                    openApp(appInfo);
                                } else {
                                    getBaseActivity().dialogManager.showMessage(getBaseActivity(),
                                            getString(R.string.app_listen_port_is_no_start), null);
                                }
                            }
                            // The open is reported whenever the tap is outside edit mode, even if
                            // the gate above did not open the app.
                            taskExecutor.reportAppOperation(tempAppInfo.getAppBundleId(), OperationType.OPEN.ordinal(),
                                    new SimpleRequestHandler());
                        }
                        break;
                    case R.id.rl_delete:
                        // Native apps go straight to deleteApp, which asks for confirmation itself
                        // when needed. Other app types are confirmed here first.
                        if (appInfo.getAppType().equals(AppType.Native.getName())) {
                            deleteApp(appInfo);
                        } else {
                            getBaseActivity().dialogManager.showConfirm(getHostActivity(),
                                    getString(R.string.confirm_delete_app_tip, appInfo.getAppName()),
                                    new ConfirmDialog.ConfirmListener() {

                                        @Override
                                        public void onConfirm() {
                                            deleteApp(appInfo);
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                        }
                        break;
                }
            }
        }
    }

    /**
     * Web and inner apps are removed from the database, and their files under apkBackupDir/<appId>
     * are deleted in the background. Native apps are uninstalled, and their rows are left for the
     * package-removed handling.
     */
    private void deleteApp(final AppInfo appInfo) {
        if (appInfo.getAppType().equals(AppType.Web.getName())
                || appInfo.getAppType().equals(AppType.Inner.getName())) {
            appDao.deleteByAppId(appInfo.getAppId());
            refreshAppList();
            // This broadcast reaches packageReceiver, which uploads the refreshed app list.
            final Intent intent = new Intent("AppsFragment.action.PACKAGE_REMOVED");
            EHApplication.getInstance().sendBroadcast(intent);
            getBaseActivity().application.executor.submit(new Runnable() {

                @Override
                public void run() {
                    String appPath = AppsManagerAct.apkBackupDir + "/" + appInfo.getAppId();
                    File file = new File(appPath);
                    if (file.exists()) {
                        DeviceManager.deleteFile(file);
                    }
                }
            });
        } else {
            // When the "isKnoxOpened" preference is set, the native app is uninstalled from the
            // container after confirmation, using the container id from KnoxDao.
            if (PreferenceUtils.getBoolean(getHostActivity(), "isKnoxOpened")) {
                getBaseActivity().dialogManager.showConfirm(getHostActivity(),
                        getString(R.string.confirm_delete_app_tip, appInfo.getAppName()),
                        new ConfirmDialog.ConfirmListener() {

                            @Override
                            public void onConfirm() {
                                KnoxDao knoxDao = KnoxDao.getInstance(EHApplication.getInstance());
                                knoxDao.uninstallApp(knoxDao.getContainerId(), appInfo.getAppBundleId());
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            } else {
                // No database change happens here. packageReceiver deletes the row when the
                // PACKAGE_REMOVED broadcast for this bundle arrives.
                appManager.uninstall(appInfo.getAppBundleId());
            }
        }
    }

    /**
     * Chooses how to open the app by type. Web apps go to WebAppFragment or WebAppAct, inner apps
     * to CordovaFragment or InnerAppAct, and any other type is launched as an installed package.
     */
    private void openApp(AppInfo appInfo) {
        if (appInfo.getAppType().equals(AppType.Web.getName())) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("AppInfo", appInfo);
            if (getBaseActivity().application.isTablet) {
                Intent intent = new Intent();
                intent.putExtras(bundle);
                getBaseActivity().openFragment(WebAppFragment.class, intent);
            } else {
                IntentHelper.startActivity(getHostActivity(), WebAppAct.class, bundle);
                getBaseActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        } else if (appInfo.getAppType().equals(AppType.Inner.getName())) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("AppInfo", appInfo);
            if (getBaseActivity().application.isTablet) {
                Intent intent = new Intent();
                intent.putExtras(bundle);
                getBaseActivity().openFragment(CordovaFragment.class, intent);
            } else {
                IntentHelper.startActivity(getHostActivity(), InnerAppAct.class, bundle);
                getBaseActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        } else {
            // Native apps get the user's encrypted parameters under the "EncryptParams" key.
            String encryptParams = encryptDao.getEncryptParams(userId);
            Map<String, String> params = new HashMap<String, String>();
            params.put("EncryptParams", encryptParams);
            appManager.launchApp(appInfo.getAppBundleId(), params, null);
        }
    }

    /**
     * Looks the app up by id and opens it through openApp.
     */
    private void openAppById(String appId) {
        AppInfo appInfo = appDao.findApp(appId);
        openApp(appInfo);
    }

    /**
     * Reloads the list, then sends bundle ids and versions as two comma-joined strings in the same
     * order. For apps A 1.0 and B 2.3 it sends "A,B" and "1.0,2.3"; with no apps both strings are
     * empty.
     */
    private void uploadAppList() {
        List<AppInfo> tempList = appDao.getDisplayApps();
        appList.clear();
        if (tempList.size() > 0) {
            appList.addAll(tempList);
        }
        adapter.notifyDataSetChanged();
        int size = appList.size();
        String packageName = "";
        String appVerNo = "";
        for (int i = 0; i < size; i++) {
            AppInfo tempAppInfo = appList.get(i);
            if (i == 0) {
                packageName = tempAppInfo.getAppBundleId();
                appVerNo = tempAppInfo.getAppVerNo();
            } else {
                packageName += "," + tempAppInfo.getAppBundleId();
                appVerNo += "," + tempAppInfo.getAppVerNo();
            }
        }
        // The response is only logged. Neither success nor failure changes any state.
        taskExecutor.requestSaveDeviceApp(packageName, appVerNo, new RequestHandler() {
            @Override
            public Object processOriginData(JsonData jsonData) {
                CLog.d("BaseFragment", "requestSaveDeviceApp  processOriginData: " + jsonData);
                return null;
            }

            @Override
            public void onRequestFinish(Object data) {
                CLog.d("BaseFragment", "requestSaveDeviceApp  onRequestFinish: ");
            }

            @Override
            public void onRequestFail(FailData error) {
                CLog.d("BaseFragment", "requestSaveDeviceApp  onRequestFail: ");
            }
        });
    }

    /**
     * Caches one row's child views in the row view's tag, so findViewById runs only when a row is
     * first inflated.
     */
    public class ViewHolder {

        private LinearLayout lineContent;
        private ImageView avatarView;
        private ImageView transparentView;
        private ImageView lockView;
        private RelativeLayout deleteView;
        private TextView nameView;
    }

    /**
     * Serves appList to the grid. Items are addressed by position, and the position also serves as
     * the item id.
     */
    public class AppAdapter extends BaseAdapter {

        public AppInfo getAppAt(int position) {
            return appList.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getAppAt(position);
        }

        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when no recycled view is offered. Otherwise its holder is
            // taken back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getHostActivity()).inflate(R.layout.app_item_with_line, parent,
                        false);
                holder.lineContent = (LinearLayout) convertView.findViewById(R.id.line_content);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.transparentView = (ImageView) convertView.findViewById(R.id.iv_transparent);
                holder.lockView = (ImageView) convertView.findViewById(R.id.iv_lock);
                holder.deleteView = (RelativeLayout) convertView.findViewById(R.id.rl_delete);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AppInfo appInfo = appList.get(position);
            if (appInfo != null) {
                // Listeners are set again on every bind, so a recycled row refers to its current
                // position.
                holder.lineContent.setOnClickListener(new ItemClickListener(position));
                holder.lineContent.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // A long press turns edit mode on. Tablets get a "complete" button that
                        // calls onLeftClick, while phones switch the Home top bar. The whole grid
                        // is then redrawn.
                        editMode = true;
                        if (getBaseActivity().application.isTablet) {
                            topBar.setLeftTextId(R.string.complete);
                            topBar.setLeftClickable(true);
                            topBar.setOnLeftClickListener(AppsFragment.this);
                        } else {
                            ((Home) getBaseActivity()).setTopBarSelecting(true);
                        }
                        notifyDataSetChanged();
                        return true;
                    }
                });
                holder.deleteView.setOnClickListener(new ItemClickListener(position));
                holder.nameView.setText(appInfo.getAppName());
                // The stored row is read for every bound row to get the version id for the icon
                // URL.
                AppInfo tempAppInfo = appDao.getAppById(appInfo.getAppId());
                boolean hasUnbindLogin = PreferenceUtils.getBoolean(getHostActivity(), "KeyHasLogin");
                // Key-bound apps show the lock and shade overlays until "KeyHasLogin" is true.
                if (appInfo.getHasKey() == BindFlag.TRUE.ordinal() && !hasUnbindLogin) {
                    holder.transparentView.setVisibility(View.VISIBLE);
                    holder.lockView.setVisibility(View.VISIBLE);
                } else {
                    holder.transparentView.setVisibility(View.INVISIBLE);
                    holder.lockView.setVisibility(View.INVISIBLE);
                }
                // Edit mode shows the delete button and runs the shared animation. Otherwise the
                // button is removed from layout and the animation cleared.
                if (editMode) {
                    holder.deleteView.setVisibility(View.VISIBLE);
                    holder.lineContent.startAnimation(mAnimation);
                } else {
                    holder.deleteView.setVisibility(View.GONE);
                    holder.lineContent.clearAnimation();
                }
                // The icon URL uses the same "eh.api.url" base as the package download, with the
                // APPICON resource type. The image loader fetches and caches it using the
                // application's picOptions.
                final String url = System.getProperty("eh.api.url", "https://mdm.example/ZEMMInterfaceExt/api/") + "App/DownloadAppResource?AppVerId="
                        + tempAppInfo.getAppVerId() + "&ResourceType=" + ResourceType.APPICON.getName();
                imageLoader.displayImage(url, holder.avatarView, getBaseActivity().application.picOptions);
            }
            return convertView;
        }
    }

}
