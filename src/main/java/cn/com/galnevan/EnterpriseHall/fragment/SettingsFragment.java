package cn.com.galnevan.EnterpriseHall.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.AvatarChooseAct;
import cn.com.galnevan.EnterpriseHall.action.BraceletConfigurationAct;
import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.action.ModifyKeyPinAct;
import cn.com.galnevan.EnterpriseHall.action.ModifyPhoneNumberAct;
import cn.com.galnevan.EnterpriseHall.action.PswdLogin;
import cn.com.galnevan.EnterpriseHall.knox.KnoxContainerType;
import cn.com.galnevan.EnterpriseHall.knox.KnoxDao;
import cn.com.galnevan.EnterpriseHall.knox.KnoxErrors;
import cn.com.galnevan.EnterpriseHall.knox.KnoxManager;
import cn.com.galnevan.EnterpriseHall.knox.KnoxStateHolder;
import cn.com.galnevan.EnterpriseHall.knox.LicenseCallback;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BraceletController;
import cn.com.galnevan.EnterpriseHall.core.CacheManager;
import cn.com.galnevan.EnterpriseHall.core.SettingsController;
import cn.com.galnevan.EnterpriseHall.db.OrgDao;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.service.ApiRequest;
import cn.com.galnevan.EnterpriseHall.service.RequestTask;
import cn.com.galnevan.EnterpriseHall.util.AppManager;
import cn.com.galnevan.EnterpriseHall.util.DeviceManager;
import cn.com.galnevan.EnterpriseHall.util.IntentHelper;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.util.ToastUtil;
import cn.com.galnevan.EnterpriseHall.view.dialog.ConfirmDialog;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;
import cn.com.galnevan.EnterpriseHall.view.widget.LinearLayoutForListView;
import cn.com.galnevan.EnterpriseHall.xmpp.group.XmppSessionManager;

import com.sec.enterprise.knox.container.KnoxContainerManager;
import com.smartteam.ble.bluetooth.LeController;

/**
 * Registers itself as listener with SettingsController (tablets only), DeviceManager and, when
 * Knox is supported, KnoxManager; onDestroyView unregisters the first two.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener, KnoxStateHolder, LicenseCallback,
        SettingsController.SettingsListener, DeviceManager.DeviceListener,
        LinearLayoutForListView.OnItemActionListener {
    private CommonTopBar topBar;
    private Button logoutButton;
    private LinearLayoutForListView settingsList;
    private SettingsAdapter settingsAdapter;

    /**
     * Set only when Knox is supported, so code that reaches it assumes the Knox row exists.
     */
    private KnoxDao knoxManager;
    /**
     * Read once in initData; it decides whether the list has 11 rows or 10 and how the last rows
     * are interpreted.
     */
    private boolean knoxSupported;
    /**
     * Read from preferences in initData and again before each Knox toggle; the adapter uses it for
     * the switch state and the row title.
     */
    private boolean knoxOpened;
    /**
     * Filled by knoxHandler case 1 from the second part of the certificate response, and used
     * later in onEnterpriseLicenseResult.
     */
    private String enterpriseLicenseCode;
    /**
     * Filled from the first part of the same response and passed to activateKnoxLicense.
     */
    private String knoxLicenseCode;
    private String userName;
    private String appVersion;
    private String customerPhone;
    private String copyrightText;
    /**
     * Value texts for rows 0 to 4 only; index 2 holds the cache size and is rewritten by
     * onCacheSizeChanged.
     */
    private String[] itemValues;
    /**
     * -1 means no row is highlighted; set by taps and by SettingsController through
     * setSelectedPosition.
     */
    public int selectedPosition = -1; // 用于标记选中哪个item
    /**
     * Reset to false on every tap and set to true only when a tablet swaps in SettingsPadFragment.
     */
    public boolean padFragmentPending = false; // 平板版是否需要加载其他Fragment
    /**
     * DeviceManager instance that reports the cache size and clears the cache.
     */
    private DeviceManager cacheManager;
    /**
     * 1 means open, -1 means close, 0 means not chosen yet; in showConfirmDialog any value other
     * than 1 takes the removal path.
     */
    private int knoxAction = 0; // 记录是开启还是关闭Knox
    private OrgDao userDatabase;
    /**
     * The host activity's shared dialog manager, used for confirm, alert and loading dialogs.
     */
    private ConfirmDialog dialogHelper;

    /**
     * Default row titles for Knox-capable devices; initData replaces the array with the first ten
     * titles when Knox is not supported.
     */
    private String[] itemTitles = { "用户名称", "版本更新", "清理缓存", "服务热线", "版权所有", "手环设置", "修改PIN码", "头像设置", "更改手机号",
            "解绑设备", "开启Knox" };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings;
    }

    /**
     * Looks up the views and then calls initData, which needs settingsList and the adapter target
     * to exist already; on tablets it also shows the top bar and listens to SettingsController.
     */
    @Override
    public void initContentView(View rootView) {
        userDatabase = new OrgDao(getHostActivity());
        if (getBaseActivity().application.isTablet) {
            topBar = (CommonTopBar) rootView.findViewById(R.id.commonTopBar);
            topBar.setVisibility(View.VISIBLE);
            topBar.setTitle(R.string.settings);
            topBar.setTitleColor(getHostActivity().getResources().getColor(R.color.black));
            SettingsController.getInstance().addListener(this);
        }
        settingsList = (LinearLayoutForListView) rootView.findViewById(R.id.list_setting);
        settingsList.setOnLinearItemClickActionListener(this);
        logoutButton = (Button) rootView.findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(this);
        initData();
    }

    @Override
    public void onDestroyView() {
        SettingsController.getInstance().removeListener(this);
        if (cacheManager != null) {
            cacheManager.removeDeviceListener(this);
        }
        super.onDestroyView();
    }

    /**
     * Chooses the row set, wires up the Knox and device managers, builds the value texts and
     * attaches the adapter, then asks for the cache size.
     */
    private void initData() {
        knoxSupported = PreferenceUtils.getBoolean(getHostActivity(), "isSupportKnox");
        if (!knoxSupported) {
            // Same titles without the Knox row, so getCount becomes 10 and the unbind row moves to
            // the last position (9).
            String[] items = { "用户名称", "版本更新", "清理缓存", "服务热线", "版权所有", "手环设置", "修改PIN码", "头像设置",
                    "更改手机号", "解绑设备" };
            itemTitles = items;
        } else {
            knoxOpened = PreferenceUtils.getBoolean(getHostActivity(), "isKnoxOpened");
            knoxManager = KnoxDao.getInstance(getHostActivity());
            KnoxManager knoxStateManager = KnoxManager.getInstance();
            // Makes this fragment receive license results and container state changes from
            // KnoxManager.
            knoxStateManager.setLicenseCallback(this);
            knoxStateManager.setStateHolder(this);

        }

        cacheManager = DeviceManager.getInstance(getHostActivity());
        // The listener is added before the adapter exists, which is why onCacheSizeChanged checks
        // settingsAdapter for null.
        cacheManager.addDeviceListener(this);
        dialogHelper = getHostActivity().dialogManager;
        userName = PreferenceUtils.getString(getHostActivity(), "UserName");
        appVersion = AppManager.getInstance(getHostActivity()).getVersionName(getHostActivity().getPackageName());
        customerPhone = getHostActivity().getResources().getString(R.string.customer_phone);
        copyrightText = getHostActivity().getResources().getString(R.string.copyright);

        // Holds five entries for rows 0 to 4; the cache size starts as "0" until the first
        // onCacheSizeChanged call.
        itemValues = new String[] { userName, "当前版本为：v" + appVersion, "0", customerPhone, copyrightText };

        settingsAdapter = new SettingsAdapter();
        settingsList.setAdapter(settingsAdapter);
        refreshData(); // 更新列表内的数据
    }

    /**
     * When the fragment becomes visible again, asks for the cache size again so the cache row is
     * current.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        in.srain.cube.util.CLog.d("BaseFragment", "SettingsFragment onHiddenChanged...  hidden = " + hidden);
        if (!hidden) {
            refreshData();
        }
    }

    /**
     * Logout passes position -1, which matches none of the row checks in showConfirmDialog and so
     * falls through to the logout branch.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_logout:
            showConfirmDialog("确定要注销当前账户吗？", -1);
            break;
        }
    }

    @Override
    public void onItemClick(View convertView, int position) {
        // Highlights only positions that exist in the adapter; the switch below still runs for any
        // position.
        if (position <= settingsAdapter.getCount() - 1) {
            selectedPosition = position;
            settingsList.refreshAdapter(settingsAdapter); // 刷新列表，更新选中状态
        }

        padFragmentPending = false;
        switch (position) {
        // Version row: starts a non-silent update check through CacheManager; no confirmation is
        // asked.
        case 1:
            CacheManager cache = CacheManager.getInstance();
            cache.setSilent(false);
            cache.checkUpdate(getHostActivity(), null);
            break;
        case 2:
            showConfirmDialog("确定要清理全部缓存吗？", position);
            break;
        case 3:
            showConfirmDialog("确定要拨打电话 " + getString(R.string.call_customer_phone_value) + " 吗？", position);
            break;
        // Bracelet row: tablets show SettingsPadFragment for this position in the detail pane,
        // phones open the bracelet activity with a slide animation.
        case 5:
            if (getBaseActivity().application.isTablet) {
                padFragmentPending = true;
                getBaseActivity().switchFragment(SettingsPadFragment.class, position);
            } else {
                IntentHelper.startActivity(getHostActivity(), BraceletConfigurationAct.class);
                getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
            break;
        // PIN row: allowed right away when the HasKey preference is set; otherwise it needs
        // Bluetooth LE and a connected or configured bracelet.
        case 6:
            if (PreferenceUtils.getBoolean(getHostActivity(), "HasKey")) {
                if (getBaseActivity().application.isTablet) {
                    padFragmentPending = true;
                    getBaseActivity().switchFragment(SettingsPadFragment.class, position);
                } else {
                    // Request code 16 lets the host activity tell this result apart in
                    // onActivityResult.
                    IntentHelper.startActivityForResult(getHostActivity(), ModifyKeyPinAct.class, new Bundle(), 16);
                    getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            } else {
                if (getHostActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    BraceletController.ConnectionState connectionState = BraceletController
                            .getInstance(getBaseActivity().application).connectionState;
                    // The PIN screen opens only if the bracelet controller reports CONFIG_SUCCESS
                    // or CONNECTED, or the LE controller says it is connected; otherwise an alert
                    // is shown and nothing opens.
                    if (connectionState != BraceletController.ConnectionState.CONFIG_SUCCESS
                            && connectionState != BraceletController.ConnectionState.CONNECTED
                            && !LeController.INSTANCE.connectState) {
                        dialogHelper.showAlert(getHostActivity(), getString(R.string.access_tf_or_bracelet_key_alert), null);
                        return;
                    }
                    if (getBaseActivity().application.isTablet) {
                        padFragmentPending = true;
                        getBaseActivity().switchFragment(SettingsPadFragment.class, position);
                    } else {
                        IntentHelper.startActivityForResult(getHostActivity(), ModifyKeyPinAct.class, new Bundle(), 16);
                        getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                } else {
                    dialogHelper.showAlert(getHostActivity(), getString(R.string.access_sec_key_alert), null);
                }
            }

            break;
        case 7:
            // Avatar row: detail pane on tablets, separate activity on phones.
            if (getBaseActivity().application.isTablet) {
                padFragmentPending = true;
                getBaseActivity().switchFragment(SettingsPadFragment.class, position);
            } else {
                IntentHelper.startActivity(getHostActivity(), AvatarChooseAct.class);
                getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
            break;
        case 8:
            // Phone number row: detail pane on tablets, separate activity on phones.
            if (getBaseActivity().application.isTablet) {
                padFragmentPending = true;
                getBaseActivity().switchFragment(SettingsPadFragment.class, position);
            } else {
                IntentHelper.startActivity(getHostActivity(), ModifyPhoneNumberAct.class);
                getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
            break;
        // Unbind row; on Knox devices this is also position 9, the second-to-last of 11 rows,
        // which is how showConfirmDialog recognises it.
        case 9:
            showConfirmDialog("确定要解除当前设备的绑定状态吗？", position);
            break;
        // Knox row: reads the stored open state again, records whether the user is closing (-1) or
        // opening (1), and asks for confirmation with the matching text.
        case 10:
            knoxOpened = PreferenceUtils.getBoolean(getHostActivity(), "isKnoxOpened");
            if (knoxOpened) {
                knoxAction = -1;
                showConfirmDialog("确定要关闭Knox功能吗？", position);
            } else {
                knoxAction = 1;
                showConfirmDialog("确定要开启Knox功能吗？", position);
            }
            break;
        }
    }

    @Override
    public void onItemLongClick(View convertView, int position) {
    }

    /**
     * Lets SettingsController move the highlight, for example when the tablet detail pane changes,
     * and redraws the list.
     */
    @Override
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        settingsList.refreshAdapter(settingsAdapter);
    }

    /**
     * Runs an opening or closing of Knox directly without the confirmation dialog; values other
     * than 1 and -1 only store the action.
     */
    @Override
    public void onKnoxActionResult(int action) {
        knoxAction = action;
        if (action == 1) {
            // Readies the Knox manager before the certificate request, whose result arrives in
            // knoxHandler as message 1 (success) or 2 (failure).
            knoxManager.prepare();
            dialogHelper.showLoading(getHostActivity(), getString(R.string.get_knox_certificate));
            ApiClient.getInstance().execute(new ApiRequest(knoxHandler, 1, 2));
        } else if (action == -1) {
            int containerId = knoxManager.getContainerId();
            removeKnoxContainer(containerId);
        }
    }

    /**
     * 刷新页面数据（缓存大小等）
     */
    public void refreshData() {
        // On tablets the reload waits 200 ms, otherwise it is posted with no delay; either way it
        // runs on the list's UI thread after layout.
        int delay = 0;
        if (getBaseActivity().application.isTablet) {
            delay = 200;
        }
        settingsList.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cacheManager != null) {
                    cacheManager.reload();
                }
            }
        }, delay);
    }

    /**
     * DeviceListener callback carrying the formatted size; it updates the cache row value (row 2)
     * and redraws the list.
     */
    @Override
    public void onCacheSizeChanged(long size, String cacheSize) {
        if (this.settingsAdapter != null) {
            itemValues[2] = cacheSize;
            settingsList.refreshAdapter(settingsAdapter); // 刷新列表
        }
    }

    /**
     * With ret 0 the loading text changes and, 800 ms later, a container is requested; a
     * non-negative request id is stored under KnoxContainerRequestId, and a negative one is
     * treated as an error code and shown as an alert.
     */
    @Override
    public void onKnoxContainerCreated(int ret) {
        if (ret == 0) {
            dialogHelper.loadingDialog.setMessage(getString(R.string.create_knox_container));
            knoxHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int requestId = knoxManager.createContainer(KnoxContainerType.CONTAINER_TYPE);
                    if (requestId >= 0) {
                        PreferenceUtils.put(getHostActivity(), "KnoxContainerRequestId", requestId);
                    } else {
                        String errorMsg = KnoxErrors.getErrorMessage(requestId, getHostActivity());
                        dialogHelper.showAlert(getHostActivity(), errorMsg, null);
                    }
                }
            }, 800);
        } else {
            String errorMsg = KnoxErrors.getErrorMessage(ret, getHostActivity());
            dialogHelper.showAlert(getHostActivity(), errorMsg, null);
        }
    }

    /**
     * With ret 0 the enterprise license is activated using the code taken from the certificate
     * response; any other value is shown as the matching Knox error text.
     */
    @Override
    public void onEnterpriseLicenseResult(int ret) {
        if (ret == 0) {
            dialogHelper.loadingDialog.setMessage(getString(R.string.active_enterprise_license));
            knoxManager.activateEnterpriseLicense(enterpriseLicenseCode);
        } else {
            String errorMsg = KnoxErrors.getErrorMessage(ret, getHostActivity());
            dialogHelper.showAlert(getHostActivity(), errorMsg, null);
        }
    }

    /**
     * Maps the two license status actions to their failure alerts; any other action is ignored.
     */
    @Override
    public void onLicenseStatusChanged(String intent, String actionType) {
        if (intent.equals("edm.intent.action.license.status")) {
            dialogHelper.showAlert(getHostActivity(), getString(R.string.active_enterprise_license_failure), null);
        } else if (intent.equals("edm.intent.action.knox_license.status")) {
            dialogHelper.showAlert(getHostActivity(), getString(R.string.active_knox_license_failure), null);
        }
    }

    /**
     * A non-negative container id leads to self-uninstall 800 ms after the message changes; a
     * negative id is used as the error code for the alert.
     */
    @Override
    public void onSelfUninstallResult(int containerId, int result) {
        if (containerId >= 0) {
            dialogHelper.loadingDialog.setMessage(getString(R.string.uninstall_self_app));
            knoxHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KnoxContainerManager.doSelfUninstall();
                }
            }, 800);
        } else {
            String errorMsg = KnoxErrors.getErrorMessage(containerId, getHostActivity());
            dialogHelper.showAlert(getHostActivity(), errorMsg, null);
        }
    }

    @Override
    public void onKnoxContainerFailed(String message) {
        dialogHelper.showAlert(getHostActivity(), getString(R.string.create_knox_container_failure), null);
    }

    /**
     * 显示确认对话框的方法
     * 
     * @param message
     *            对话框信息
     * @param position
     *            触发对话框的列表项位置，-1 表示注销
     */
    private void showConfirmDialog(String message, int position) {
        // Every confirmed action is chosen by position inside onConfirm; cancelling does nothing.
        dialogHelper.showConfirm(getHostActivity(), message, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {

                // With Knox the list has 11 rows, so position 10 is the Knox row and 9 is
                // unbinding; without Knox it has 10 rows and 9 is unbinding. Positions 2 and 3 are
                // the same in both layouts.
                if (knoxSupported) {
                    if (position == settingsAdapter.getCount() - 1) {
                        // knoxAction was set in onItemClick just before this dialog opened, so 1
                        // starts the certificate request and anything else removes the current
                        // container.
                        if (knoxAction == 1) {
                            dialogHelper.showLoading(getHostActivity(), getString(R.string.get_knox_certificate));
                            ApiClient.getInstance().execute(new ApiRequest(knoxHandler, 1, 2));
                        } else {
                            int containerId = knoxManager.getContainerId();
                            removeKnoxContainer(containerId);
                        }
                    } else if (position == settingsAdapter.getCount() - 2) {
                        dialogHelper.showLoading(getHostActivity(), "设备解绑中...");
                        // The unbind result is handled by unbindHandler: what 1 for success, -1
                        // for failure.
                        ApiClient.getInstance().submit(new RequestTask(unbindHandler, 1, -1));
                    } else {
                        if (position == 2) {
                            cacheManager.clearCache();
                            // On Knox devices, clearing the cache also broadcasts
                            // ACTION_MESSAGE_DETELE with isClear set, which the non-Knox branch
                            // does not do.
                            Intent intent = new Intent("ACTION_MESSAGE_DETELE");
                            intent.putExtra("isClear", true);
                            getHostActivity().sendBroadcast(intent);
                        } else if (position == 3) {
                            IntentHelper.callPhone(getHostActivity(),
                                    getString(R.string.call_customer_phone_value));
                        } else {
                            dialogHelper.showLoading(getHostActivity(), "注销中...");
                            logoutButton.getBackground().setAlpha(128);
                            logoutButton.setClickable(false);
                            getHostActivity().executor.submit(logoutTask);
                        }
                    }
                } else {
                    // Without Knox the last row (9 of 10) is unbinding; the rest matches the Knox
                    // branch except for the broadcast after clearing the cache.
                    if (position == settingsAdapter.getCount() - 1) {
                        dialogHelper.showLoading(getHostActivity(), "设备解绑中...");
                        ApiClient.getInstance().submit(new RequestTask(unbindHandler, 1, -1));
                    } else {
                        if (position == 2) {
                            cacheManager.clearCache();
                        } else if (position == 3) {
                            IntentHelper.callPhone(getHostActivity(),
                                    getString(R.string.call_customer_phone_value));
                        } else {
                            dialogHelper.showLoading(getHostActivity(), "注销中...");
                            logoutButton.getBackground().setAlpha(128);
                            logoutButton.setClickable(false);
                            getHostActivity().executor.submit(logoutTask);
                        }
                    }

                }
            }
        });
    }

    /**
     * 清除Knox容器的方法
     * 
     * @param requestId
     *            Knox容器ID
     */
    private void removeKnoxContainer(int requestId) {
        // The argument is the container id returned by KnoxDao; 0 from removeContainer means
        // success and any other value is turned into an error text for the toast.
        int result = KnoxContainerManager.removeContainer(requestId);
        if (result == 0) {
            ToastUtil.show("KNOX容器已关闭");
        } else {
            String errorMessage = KnoxErrors.getErrorMessage(result, getHostActivity());
            ToastUtil.show(errorMessage);
        }
    }

    /**
     * Binds itemTitles and itemValues to row views; which widget a row shows depends on its
     * position relative to getCount, so the layout matches the positions used in onItemClick and
     * showConfirmDialog.
     */
    private class SettingsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return itemTitles.length;
        }

        @Override
        public Object getItem(int position) {
            return itemTitles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through ItemViewHolder and sets every widget's visibility on each
         * call, because a recycled view may still hold another row's state.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ItemViewHolder itemViewHolder;

            if (convertView == null) {

                itemViewHolder = new ItemViewHolder();
                convertView = LayoutInflater.from(getHostActivity()).inflate(R.layout.setting_list_item, null);
                convertView.setTag(itemViewHolder);

                itemViewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                itemViewHolder.dataView = (TextView) convertView.findViewById(R.id.tv_data);
                itemViewHolder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggleButton);
                itemViewHolder.arrowView = (ImageView) convertView.findViewById(R.id.iv_open);
                itemViewHolder.dividerLine = (View) convertView.findViewById(R.id.view_horizontal_line);
                itemViewHolder.spaceView = (View) convertView.findViewById(R.id.view_space);
            } else {
                itemViewHolder = (ItemViewHolder) convertView.getTag();
            }

            // Resets visibility first, because the Bluetooth and IMAuth checks at the end may have
            // hidden this recycled view for another position.
            convertView.setVisibility(View.VISIBLE);

            if (selectedPosition == position)
                convertView.setBackgroundResource(R.drawable.setting_item_selected);
            else
                convertView.setBackgroundResource(R.drawable.transparent_bg);

            // On tablets dividers are hidden and the spacer is shown only on rows 1 and 4, which
            // splits the list into groups.
            if (getBaseActivity().application.isTablet) {
                itemViewHolder.spaceView.setVisibility(View.GONE);
                itemViewHolder.dividerLine.setVisibility(View.GONE);
                if (position == 1 || position == 4)
                    itemViewHolder.spaceView.setVisibility(View.VISIBLE);
            }

            itemViewHolder.titleView.setText(itemTitles[position]);
            // With 11 rows: 10 is the Knox switch, 9 shows the device id, 5 to 8 (11 - 6 = 5) show
            // an arrow, and 0 to 4 show their itemValues text.
            if (knoxSupported) {
                if (position == getCount() - 1) {
                    itemViewHolder.dataView.setVisibility(View.GONE);
                    itemViewHolder.arrowView.setVisibility(View.GONE);
                    itemViewHolder.toggleButton.setVisibility(View.VISIBLE);
                    itemViewHolder.toggleButton.setChecked(knoxOpened);
                    final View itemView = convertView;
                    // Flipping the switch goes through onItemClick for this position, so the
                    // switch and a row tap both lead to the same Knox confirmation.
                    itemViewHolder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            onItemClick(itemView, position);
                        }
                    });
                    // The title shows the action the switch would perform: close when Knox is
                    // open, open when it is closed.
                    if (knoxOpened) {
                        itemViewHolder.titleView.setText("关闭Knox");
                    } else {
                        itemViewHolder.titleView.setText("开启Knox");
                    }
                } else if (position == getCount() - 2) {
                    itemViewHolder.toggleButton.setVisibility(View.GONE);
                    itemViewHolder.arrowView.setVisibility(View.GONE);
                    itemViewHolder.dataView.setVisibility(View.VISIBLE);
                    itemViewHolder.dataView.setText(getBaseActivity().application.deviceId);
                } else if (position >= getCount() - 6) {
                    itemViewHolder.dataView.setVisibility(View.GONE);
                    itemViewHolder.toggleButton.setVisibility(View.GONE);
                    itemViewHolder.arrowView.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.dataView.setVisibility(View.VISIBLE);
                    itemViewHolder.toggleButton.setVisibility(View.GONE);
                    itemViewHolder.arrowView.setVisibility(View.GONE);
                    itemViewHolder.dataView.setText(itemValues[position]);
                }
            } else {
                // With 10 rows: 9 shows the device id, 5 to 8 (10 - 5 = 5) show an arrow, and 0 to
                // 4 show itemValues, so itemValues never needs more than five entries.
                if (position == getCount() - 1) {
                    itemViewHolder.toggleButton.setVisibility(View.GONE);
                    itemViewHolder.arrowView.setVisibility(View.GONE);
                    itemViewHolder.dataView.setVisibility(View.VISIBLE);
                    itemViewHolder.dataView.setText(getBaseActivity().application.deviceId);
                } else if (position >= getCount() - 5) {
                    itemViewHolder.dataView.setVisibility(View.GONE);
                    itemViewHolder.toggleButton.setVisibility(View.GONE);
                    itemViewHolder.arrowView.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.dataView.setVisibility(View.VISIBLE);
                    itemViewHolder.toggleButton.setVisibility(View.GONE);
                    itemViewHolder.arrowView.setVisibility(View.GONE);
                    itemViewHolder.dataView.setText(itemValues[position]);
                }

            }

            // Hides the bracelet row (5) on devices without Bluetooth LE.
            if (!getHostActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                    && position == 5) {
                convertView.setVisibility(View.GONE);
            }
            // Hides the avatar row (7) when the IMAuth preference is 0.
            if (PreferenceUtils.getInt(getHostActivity(), "IMAuth") == 0 && position == 7) {
                convertView.setVisibility(View.GONE);
            }

            return convertView;
        }

    }

    /**
     * Holds the looked-up child views of one row so getView does not search for them again on
     * reuse.
     */
    class ItemViewHolder {
        private TextView titleView;
        private TextView dataView;
        private ToggleButton toggleButton;
        private ImageView arrowView;
        private View dividerLine;
        private View spaceView;
    }

    /**
     * Runs on the host activity's executor, not the UI thread; it logs out both security SDK
     * instances and then hands the rest of the teardown to knoxHandler message 0.
     */
    Runnable logoutTask = new Runnable() {
        @Override
        public void run() {
            EHApplication.getInstance().secSdk.secLogout();
            EHApplication.getInstance().secSdkSecondary.secLogout();
            knoxHandler.sendEmptyMessage(0);
        }
    };

    // 0: 注销完成；1: 获取Knox证书成功；2: 获取Knox证书失败
    Handler knoxHandler = new Handler() {
        // Created with the no-argument Handler constructor, so messages run on the looper of the
        // thread that builds the fragment; what 0 finishes logout, 1 carries the certificate
        // string, 2 carries a failure text.
        @Override
        public void handleMessage(Message msg) {
            // Results can arrive after the fragment has left its activity; they are dropped then,
            // since every branch needs the host.
            if (getHostActivity() == null)
                return;

            String message;
            switch (msg.what) {
            // Tears down the session in order: XMPP logout, bracelet disconnect, session store,
            // then restores the button and clears the login, token and key preferences before
            // finishing the activity.
            case 0:
                ((Home) getBaseActivity()).logoutXmpp();
                if (((Home) getBaseActivity()).braceletController != null) {
                    LeController.INSTANCE.disconnect();
                    ((Home) getBaseActivity()).braceletController.onDestroy();
                }
                ((Home) getBaseActivity()).sessionDao.clear();
                dialogHelper.dismissLoading();
                logoutButton.getBackground().setAlpha(255);
                logoutButton.setClickable(true);
                EHApplication.getInstance().setLoggedIn(false);
                PreferenceUtils.put(getHostActivity(), "account", "");
                PreferenceUtils.put(getHostActivity(), "password", "");
                PreferenceUtils.put(getHostActivity(), "isLogoutBack", true);
                PreferenceUtils.put(getHostActivity(), "AccessToken", "");

                PreferenceUtils.put(getHostActivity(), "HasKey", false);
                PreferenceUtils.put(getHostActivity(), "KeyHasLogin", false);
                PreferenceUtils.put(getHostActivity(), "KeyType", "");
                PreferenceUtils.put(getHostActivity(), "KeySN", "");
                // 清理XMPP资源相关变量
                XmppSessionManager.getInstance(getHostActivity()).onDestroy();

                // The password login screen is started only when the application is not marked as
                // initialized; the current activity is finished either way.
                if (!getBaseActivity().application.isInitialized) {
                    Intent resultIntent = new Intent(getHostActivity(), PswdLogin.class);
                    startActivity(resultIntent);
                }
                getBaseActivity().finish();
                getBaseActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;

            case 1:
                message = (String) msg.obj;
                // The response is expected in the form "knoxCode,enterpriseCode": the part before
                // the first comma becomes the Knox license code, the part after it the enterprise
                // license code.
                knoxLicenseCode = message.split(",")[0];
                enterpriseLicenseCode = message.split(",")[1];
                knoxManager.prepare();

                // Knox license activation waits 500 ms after prepare; the enterprise code is kept
                // for onEnterpriseLicenseResult.
                knoxHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialogHelper.loadingDialog.setMessage(getString(R.string.active_knox_license));
                        knoxManager.activateKnoxLicense(knoxLicenseCode);
                    }
                }, 500);

                break;

            // Shows the server's failure text, or the default certificate-failure string when it
            // is null or empty.
            case 2:
                message = (String) msg.obj;
                if (TextUtils.isEmpty(message))
                    message = getString(R.string.get_knox_certificate_failure);
                dialogHelper.showAlert(getHostActivity(), message, null);
                break;
            }
        }
    };

    /**
     * Receives the device unbind result; success continues into the same logoutTask path as a
     * normal logout.
     */
    Handler unbindHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getHostActivity() == null)
                return;

            String message;
            switch (msg.what) {
            // Marks the device as unbound and clears the user id, credentials, phone binding flags
            // and the local org and roster data before the logout task runs.
            case 1:
                dialogHelper.loadingDialog.setMessage("设备已解除绑定，注销中...");
                logoutButton.getBackground().setAlpha(128);
                logoutButton.setClickable(false);
                PreferenceUtils.put(getHostActivity(), "UnBindDevice", true);
                PreferenceUtils.put(getHostActivity(), "UserId", "");
                PreferenceUtils.put(getHostActivity(), "Account", "");
                PreferenceUtils.put(getHostActivity(), "Password", "");
                PreferenceUtils.put(getHostActivity(), "IsBindPhoneNumber", false);
                PreferenceUtils.put(getHostActivity(), "IsBindNewPhoneNumber", false);
                PreferenceUtils.put(getHostActivity(), "PhoneNumber", "");
                userDatabase.clear();
                ((Home) getBaseActivity()).rosterDao.clear();
                // logoutTask posts message 0 to knoxHandler when done, which clears the remaining
                // login state and finishes the activity.
                getHostActivity().executor.submit(logoutTask);
                break;

            // On failure the UnBindDevice flag is reset to false and the server text, or a default
            // text when it is empty, is shown.
            case -1:
                PreferenceUtils.put(getHostActivity(), "UnBindDevice", false);
                message = (String) msg.obj;
                if (TextUtils.isEmpty(message))
                    message = "设备解除绑定失败";
                dialogHelper.showAlert(getHostActivity(), message, null);
                break;

            }
        }
    };

}
