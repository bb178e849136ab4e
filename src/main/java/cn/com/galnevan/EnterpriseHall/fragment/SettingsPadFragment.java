/*
 * Drives a tablet settings screen: a list of rows built from itemTitles and listValues, with a
 * side container (fl_base_container) whose detail fragment follows the selected row. A row click
 * updates selectedIndex, reports it through the SettingsController callback, and then either swaps
 * the detail fragment or opens a confirm dialog; confirming dispatches on the row position to
 * clear cache, place a call, unbind the device, change Knox state or log out. Unbinding goes
 * through ApiClient into unbindHandler, which on success wipes the stored account and chains into
 * logoutTask on the host executor, which then posts to logoutHandler for the UI-side teardown.
 * DeviceManager reports the cache size back into listValues[2]. Because the Knox row exists only
 * when Knox is supported, the positions of the unbind and Knox rows are counted from the end of
 * the list.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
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
import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.action.PswdLogin;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BraceletController;
import cn.com.galnevan.EnterpriseHall.core.BraceletController.ConnectionState;
import cn.com.galnevan.EnterpriseHall.core.CacheManager;
import cn.com.galnevan.EnterpriseHall.core.SettingsController;
import cn.com.galnevan.EnterpriseHall.db.OrgDao;
import cn.com.galnevan.EnterpriseHall.service.RequestTask;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.util.DeviceManager;
import cn.com.galnevan.EnterpriseHall.util.AppManager;
import cn.com.galnevan.EnterpriseHall.util.IntentHelper;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.view.dialog.ConfirmDialog;
import cn.com.galnevan.EnterpriseHall.view.widget.LinearLayoutForListView;
import cn.com.galnevan.EnterpriseHall.xmpp.group.XmppSessionManager;

import com.smartteam.ble.bluetooth.LeController;

public class SettingsPadFragment extends BaseFragment implements View.OnClickListener, DeviceManager.DeviceListener, LinearLayoutForListView.OnItemActionListener {

    private LinearLayoutForListView settingsList;// 列表
    private Button logoutButton;

    private SettingsAdapter adapter;
    /**
     * Default 11-row list whose last row (index 10) is the Knox switch; initSettings swaps in a
     * 10-row copy without it when Knox is unsupported, so index 9 is always the unbind row.
     */
    private String[] itemTitles = new String[] { "用户名称", "版本更新", "清理缓存", "服务热线", "版权所有", "手环设置", "修改PIN码", "头像设置",
            "更改手机号", "解绑设备", "开启Knox" };
    private String[] listValues;

    private OrgDao dbHelper;
    private ConfirmDialog dialogHelper;
    /**
     * Read once in initSettings and used by both getView and showConfirmDialog to decide whether
     * the last row is Knox or unbind.
     */
    private boolean isKnoxSupported;
    private boolean isKnoxOpened;

    private String userName;
    private String customerPhone;
    private String appVersion;
    private String copyright;
    private DeviceManager deviceManager;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings_pad;
    }

    /**
     * -1 means nothing is selected yet; set from arguments or row clicks, it picks the highlighted
     * row and the detail fragment in showSelectedFragment.
     */
    private int selectedIndex = -1;
    
    @Override
    public void onArgsReceived(Object args) {
        super.onArgsReceived(args);
        if ( args != null && (args instanceof Integer) ) {
            int newestIndex = (Integer)args;
            if (selectedIndex == -1) {
                selectedIndex = newestIndex;
            } else {
                if (newestIndex != selectedIndex) {
                    selectedIndex = newestIndex;
                    showSelectedFragment();
                }
            }
        }
    }

    public void initData() {
        dbHelper = new OrgDao(getHostActivity());
        dialogHelper = getHostActivity().dialogManager;

        userName = PreferenceUtils.getString(getHostActivity(), "UserName");

        AppManager appManager = AppManager.getInstance(getHostActivity());
        appVersion = appManager.getVersionName(getHostActivity().getPackageName());
        customerPhone = getHostActivity().getResources().getString(R.string.customer_phone);
        copyright = getHostActivity().getResources().getString(R.string.copyright);

    }

    @Override
    public void initContentView(View contentView) {
        // initData comes first so the values exist when initSettings builds listValues.
        initData();
        settingsList = (LinearLayoutForListView) contentView.findViewById(R.id.list_setting);
        logoutButton = (Button) contentView.findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(this);

        initSettings();
        // Shows the detail for any index that onArgsReceived stored before the view existed; with
        // selectedIndex still -1 this falls through to EmptyFragment.
        showSelectedFragment();
        refreshDevices();
    }

    public void initSettings() {
        // The Knox opened flag is read only when Knox is supported; otherwise isKnoxOpened keeps
        // its default of false.
        isKnoxSupported = PreferenceUtils.getBoolean(getHostActivity(), "isSupportKnox");
        
        if (! isKnoxSupported) {
            itemTitles = new String[] { "用户名称", "版本更新", "清理缓存", "服务热线", "版权所有", "手环设置", "修改PIN码", "头像设置",
                    "更改手机号", "解绑设备" };
        } else {
            isKnoxOpened = PreferenceUtils.getBoolean(getHostActivity(), "isKnoxOpened");
        }

        // The cache size starts as the text "0" until DeviceManager reports through
        // onCacheSizeChanged.
        listValues = new String[] { userName, "当前版本为：v" + appVersion, "0", customerPhone, copyright };

        adapter = new SettingsAdapter();
        settingsList.setAdapter(adapter);
        // The adapter is both set and passed to refreshAdapter, the same call used later whenever
        // row values or the highlighted row change.
        settingsList.refreshAdapter(adapter);
        settingsList.setOnLinearItemClickActionListener(this);
        
        deviceManager = DeviceManager.getInstance(getHostActivity());
        // Registers for cache-size callbacks; onDestroyView removes this listener again.
        deviceManager.setListener(this);
    }

    /**
     * Maps rows 5 to 8 to their detail fragments and everything else, including -1, to
     * EmptyFragment. Unlike onItemClick, row 6 here opens ModifyKeyPinFragment without checking
     * HasKey or the bracelet connection.
     */
    public void showSelectedFragment() {
        if (selectedIndex == 5) {
            replaceFragment(R.id.fl_base_container, BraceletConfigurationFragment.class, null);
        } else if (selectedIndex == 6) {
            replaceFragment(R.id.fl_base_container, ModifyKeyPinFragment.class, null);
        } else if (selectedIndex == 7) {
            replaceFragment(R.id.fl_base_container, AvatarChooseFragment.class, null);
        } else if (selectedIndex == 8) {
            replaceFragment(R.id.fl_base_container, ModifyPhoneNumberFragment.class, null);
        }  else {
            replaceFragment(R.id.fl_base_container, EmptyFragment.class, null);
        }
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        in.srain.cube.util.CLog.d("BaseFragment", "SettingsPadFragment onHiddenChanged...  hidden = " + hidden);
        if (! hidden) {
            refreshDevices();
        }
    }
    
    public void refreshDevices() {
        int delay = 0;
        // Tablets wait 200 ms before asking for the cache size, other devices post with no delay;
        // posting through settingsList runs the refresh on the UI thread.
        if (getBaseActivity().application.isTablet) {
            delay = 200;
        }
        settingsList.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                // Guards against a refresh posted before initSettings has assigned deviceManager.
                if (deviceManager != null) {
                    deviceManager.refreshCacheSize();
                }
            }
        }, delay);
    }

    @Override
    public void onLeave() {
        super.onLeave();
    }

    @Override
    public void onDestroyView() {
        // Stops the shared DeviceManager instance from calling onCacheSizeChanged on this fragment
        // after its views are gone.
        if (deviceManager != null) {
            deviceManager.removeDeviceListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_logout:
            // Position -1 matches none of the specific branches in showConfirmDialog, so
            // confirming falls into the logout branch.
            showConfirmDialog("确定要注销当前账户吗？", -1);
            break;
        default:
            break;
        }
    }

    @Override
    public void onCacheSizeChanged(long sizeLong, String sizeFormated) {
        // Skips updates that arrive before initSettings created the adapter; otherwise the
        // formatted size becomes the value text of row 2.
        if (adapter != null) {
            listValues[2] = sizeFormated;
            settingsList.refreshAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(View infoView, int position) {
        // Any in-range position moves the highlight and is reported to the settings callback
        // before the switch below picks the action.
        if (position <= adapter.getCount() - 1) {
            selectedIndex = position;
            settingsList.refreshAdapter(adapter);
            SettingsController.getInstance().getCallback().onSettingSelected(position);
        }

        switch (position) {
        // Runs a non-silent update check, so the result is shown to the user, and clears the
        // detail area.
        case 1: // 版本更新
            CacheManager cacheManager = CacheManager.getInstance();
            cacheManager.setSilent(false);
            cacheManager.checkUpdate(getHostActivity(), null);
            replaceFragment(R.id.fl_base_container, EmptyFragment.class, null);
            break;

        case 2: // 清理缓存
            showConfirmDialog("确定要清理全部缓存吗？", position);
            replaceFragment(R.id.fl_base_container, EmptyFragment.class, null);
            break;

        case 3:// 服务热线
            showConfirmDialog("确定要拨打电话 " + getString(R.string.call_customer_phone_value) + " 吗？", position);
            replaceFragment(R.id.fl_base_container, EmptyFragment.class, null);
            break;

        case 5: // 手环配置
            replaceFragment(R.id.fl_base_container, BraceletConfigurationFragment.class, null);
            break;

        case 6: // 修改PIN码
            // With a stored key the PIN screen opens directly; without one it needs BLE hardware
            // and a bracelet that is CONFIG_SUCCESS, CONNECTED or flagged connected by
            // LeController, otherwise an alert is shown and the detail area is cleared.
            boolean hasKey = PreferenceUtils.getBoolean(getHostActivity(), "HasKey");
            if (hasKey) {
                replaceFragment(R.id.fl_base_container, ModifyKeyPinFragment.class, null);
            } else {
                // 检查手机是否支持蓝牙
                if (getHostActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    ConnectionState connectionState = BraceletController.getInstance(getBaseActivity().application).connectionState;
                    if (connectionState == ConnectionState.CONFIG_SUCCESS || connectionState == ConnectionState.CONNECTED || LeController.INSTANCE.connectState) {
                        replaceFragment(R.id.fl_base_container, ModifyKeyPinFragment.class, null);
                    } else {
                        // 提示用户接入TF卡或者连接手环后才能修改密码
                        dialogHelper.showAlert(getHostActivity(), getString(R.string.access_tf_or_bracelet_key_alert), null);
                        replaceFragment(R.id.fl_base_container, EmptyFragment.class, null);
                    }
                } else {
                    dialogHelper.showAlert(getHostActivity(), getString(R.string.access_sec_key_alert), null);
                    replaceFragment(R.id.fl_base_container, EmptyFragment.class, null);
                }

            }
            break;
        case 7:
            replaceFragment(R.id.fl_base_container, AvatarChooseFragment.class, null);
            break;
        case 8:
            replaceFragment(R.id.fl_base_container, ModifyPhoneNumberFragment.class, null);
            break;
        case 9: // 解绑设备
            showConfirmDialog("确定要解除当前设备的绑定状态吗？", position);
            replaceFragment(R.id.fl_base_container, EmptyFragment.class, null);
            break;

        case 10:
            // Re-reads the stored Knox state so the dialog offers the opposite action; knoxAction
            // becomes -1 to close or 1 to open and is passed on in showConfirmDialog.
            isKnoxOpened = PreferenceUtils.getBoolean(getHostActivity(), "isKnoxOpened");
            if ( isKnoxOpened) {
                knoxAction = -1;
                showConfirmDialog("确定要关闭Knox功能吗？", position);
            } else {
                knoxAction = 1;
                showConfirmDialog("确定要开启Knox功能吗？", position);
            }
            replaceFragment(R.id.fl_base_container, EmptyFragment.class, null);
            break;

        default:
            replaceFragment(R.id.fl_base_container, EmptyFragment.class, null);
            break;
        }
    }

    /**
     * Stays 0 until the Knox row is clicked; only the Knox branch of showConfirmDialog reads it.
     */
    private int knoxAction = 0;

    @Override
    public void onItemLongClick(View infoView, int position) {

    }

    /**
     * Row count follows itemTitles, so it is 11 with Knox and 10 without, and getView picks each
     * row's widgets by position.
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycles rows through a ViewHolder kept in the view tag, so every widget's
            // visibility must be set again on each bind.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getHostActivity()).inflate(R.layout.setting_list_item_pad, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.valueView = (TextView) convertView.findViewById(R.id.tv_data);
                holder.toggleSwitch = (ToggleButton) convertView.findViewById(R.id.toggleButton);
                holder.arrowIcon = (ImageView) convertView.findViewById(R.id.iv_open);
                holder.dividerLine = convertView.findViewById(R.id.view_horizontal_line);
                holder.spaceView = convertView.findViewById(R.id.view_space);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Reset first because a recycled view may have been hidden for row 5 or row 7 further
            // down.
            convertView.setVisibility(View.VISIBLE);
            if (selectedIndex == position) {
                convertView.setBackgroundResource(R.drawable.setting_item_selected);
            } else {
                convertView.setBackgroundResource(R.drawable.transparent_bg);
            }
            
            // The spacer is hidden by default and shown only for rows 1 and 4; the divider line is
            // hidden on tablets.
            holder.spaceView.setVisibility(View.GONE);
            if ( getBaseActivity().application.isTablet ) {
                holder.dividerLine.setVisibility(View.GONE);
            } else {
                holder.dividerLine.setVisibility(View.VISIBLE);
            }
            
            if (position == 1  || position == 4) {
                holder.spaceView.setVisibility(View.VISIBLE);
            }

            holder.titleView.setText(itemTitles[position]);

            // With Knox (count 11): row 10 is the toggle, row 9 shows the device id, rows 5 to 8
            // show an arrow, and rows 0 to 4 show listValues.
            if (isKnoxSupported) {
                if (position == getCount() - 1) {
                    holder.valueView.setVisibility(View.GONE);
                    holder.arrowIcon.setVisibility(View.GONE);

                    holder.toggleSwitch.setVisibility(View.VISIBLE);
                    holder.toggleSwitch.setChecked(isKnoxOpened);
                    
                    final View rowView = convertView;
                    // The listener is set again on each bind; toggling goes through onItemClick
                    // with this row's position, so it opens the same confirm dialog as tapping the
                    // row.
                    holder.toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                onItemClick(rowView, position);
                        }
                    });
                    
                    // The title shows the action the toggle would perform, based on the state read
                    // in initSettings or on the last Knox click.
                    if ( isKnoxOpened ) {
                        holder.titleView.setText("关闭Knox");
                    } else {
                        holder.titleView.setText("开启Knox");
                    }

                } else if (position == getCount() - 2) {
                    holder.toggleSwitch.setVisibility(View.GONE);
                    holder.arrowIcon.setVisibility(View.GONE);

                    holder.valueView.setVisibility(View.VISIBLE);
                    holder.valueView.setText(getBaseActivity().application.deviceId);

                } else if (position >= getCount() - 6) {
                    holder.valueView.setVisibility(View.GONE);
                    holder.toggleSwitch.setVisibility(View.GONE);
                    holder.arrowIcon.setVisibility(View.VISIBLE);

                } else {
                    holder.valueView.setVisibility(View.VISIBLE);
                    holder.toggleSwitch.setVisibility(View.GONE);
                    holder.arrowIcon.setVisibility(View.GONE);

                    holder.valueView.setText(listValues[position]);

                }

            } else {
                // Without Knox (count 10): row 9 shows the device id, rows 5 to 8 (count - 5) show
                // an arrow, and rows 0 to 4 show listValues.
                if (position == getCount() - 1) {
                    holder.toggleSwitch.setVisibility(View.GONE);
                    holder.arrowIcon.setVisibility(View.GONE);
                    holder.valueView.setVisibility(View.VISIBLE);

                    holder.valueView.setText(getBaseActivity().application.deviceId);
                } else if (position >= getCount() - 5) {
                    holder.valueView.setVisibility(View.GONE);
                    holder.toggleSwitch.setVisibility(View.GONE);
                    holder.arrowIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.valueView.setVisibility(View.VISIBLE);
                    holder.toggleSwitch.setVisibility(View.GONE);
                    holder.arrowIcon.setVisibility(View.GONE);
                    holder.valueView.setText(listValues[position]);
                }
            }
            // 如果设备不支持蓝牙功能，则不显示 手环设置项
            if (!getHostActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                    && position == 5) {
                // Row 5 (bracelet settings) is hidden on devices without Bluetooth LE, but it
                // keeps its position in the list.
                convertView.setVisibility(View.GONE);
            }

            // When the stored IMAuth value is 0, row 7 (avatar settings) is hidden.
            if (PreferenceUtils.getInt(getHostActivity(), "IMAuth") == 0 && position == 7) {
                convertView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Caches each row's child views so getView avoids repeated findViewById calls on recycled
     * rows.
     */
    class ViewHolder {
        private View dividerLine, spaceView;
        private TextView titleView, valueView;
        private ImageView arrowIcon;
        private ToggleButton toggleSwitch;
    }

    // 注销
    Runnable logoutTask = new Runnable() {

        @Override
        public void run() {
            // Runs on the host executor, away from the UI thread; it signs out of both secSdk
            // instances and then hands the UI and state teardown to logoutHandler with what 1.
            EHApplication.getInstance().secSdk.secLogout();
            EHApplication.getInstance().secSdkSecondary.secLogout();
            logoutHandler.sendEmptyMessage(1);
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * handleMessage runs there and not on the executor.
     */
    Handler logoutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The fragment may already be detached when the message arrives; in that case the
            // teardown is skipped.
            if (getHostActivity() != null) {
                ((Home) getBaseActivity()).logoutXmpp();
                // The LE link is disconnected only when the Home activity holds a bracelet
                // controller.
                if (((Home) getBaseActivity()).braceletController != null) {
                    LeController.INSTANCE.disconnect();
                    ((Home) getBaseActivity()).braceletController.onDestroy();
                }

                ((Home) getBaseActivity()).sessionDao.clearAll();

                // Restores the logout button to full opacity and makes it clickable again, undoing
                // the dimming done before logout started.
                dialogHelper.dismissLoading();
                logoutButton.getBackground().setAlpha(255);
                logoutButton.setClickable(true);

                EHApplication.getInstance().setLoggedIn(false);

                // Clears the stored credentials, token and key state, and marks isLogoutBack so
                // the next screen can tell the user logged out.
                PreferenceUtils.putString(getHostActivity(), "account", "");
                PreferenceUtils.putString(getHostActivity(), "password", "");
                PreferenceUtils.putBoolean(getHostActivity(), "isLogoutBack", true);

                PreferenceUtils.putString(getHostActivity(), "AccessToken", "");

                PreferenceUtils.putBoolean(getHostActivity(), "HasKey", false);
                PreferenceUtils.putBoolean(getHostActivity(), "KeyHasLogin", false);
                PreferenceUtils.putString(getHostActivity(), "KeyType", "");
                PreferenceUtils.putString(getHostActivity(), "KeySN", "");

                XmppSessionManager sessionManager = XmppSessionManager.getInstance(getHostActivity());
                sessionManager.onDestroy();

                // The password login screen is started only when the application is not
                // initialized; in every case the host activity finishes with a slide animation.
                if (!getBaseActivity().application.isInitialized) {
                    Intent intent = new Intent(getHostActivity(), PswdLogin.class);
                    startActivity(intent);
                }
                getBaseActivity().finish();
                getBaseActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        }
    };

    // 解绑设备
    Handler unbindHandler = new Handler() {
        // Receives the codes 1 and -1 that showConfirmDialog hands to RequestTask; for -1, msg.obj
        // may carry an error text.
        @Override
        public void handleMessage(Message msg) {
            if (getHostActivity() != null) {
                switch (msg.what) {
                case 1:
                    // Reuses the loading dialog already shown by showConfirmDialog, changing its
                    // text because a logout follows.
                    dialogHelper.loadingDialog.setMessage("设备已解除绑定，注销中...");

                    logoutButton.getBackground().setAlpha(128);
                    logoutButton.setClickable(false);

                    // Marks the device as unbound and clears the stored user id, account, password
                    // and phone binding before the local databases are wiped.
                    PreferenceUtils.putBoolean(getHostActivity(), "UnBindDevice", true);

                    PreferenceUtils.putString(getHostActivity(), "UserId", "");
                    PreferenceUtils.putString(getHostActivity(), "Account", "");
                    PreferenceUtils.putString(getHostActivity(), "Password", "");
                    PreferenceUtils.putBoolean(getHostActivity(), "IsBindPhoneNumber", false);
                    PreferenceUtils.putBoolean(getHostActivity(), "IsBindNewPhoneNumber", false);
                    PreferenceUtils.putString(getHostActivity(), "PhoneNumber", "");
                    dbHelper.deleteAll();
                    ((Home) getBaseActivity()).rosterDao.clearAll();
                    // Chains straight into the normal logout path, which dismisses the loading
                    // dialog and finishes the activity.
                    getHostActivity().executor.submit(logoutTask);
                    break;

                case -1:
                    // Resets the unbind flag and falls back to a fixed message when the server
                    // gave no error text.
                    PreferenceUtils.putBoolean(getHostActivity(), "UnBindDevice", false);
                    String errorMessage = (String) msg.obj;
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = "设备解除绑定失败";
                    }
                    dialogHelper.showAlert(getHostActivity(), errorMessage, null);

                    break;
                default:
                    break;
                }
            }
        }
    };

    /**
     * Dispatches on the clicked row. With Knox, count - 1 (10) is Knox and count - 2 (9) is
     * unbind; without Knox, count - 1 (9) is unbind. Row 2 clears cache, row 3 calls the hotline,
     * and anything else, such as -1 from the logout button, logs out. Only the branch without Knox
     * also sends the ACTION_MESSAGE_DETELE broadcast with isClear set to true after clearing the
     * cache.
     */
    private void showConfirmDialog(String title, int position) {
        final int finalPosition = position;

        dialogHelper.showConfirm(getHostActivity(), title, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (isKnoxSupported) {
                    if (finalPosition == adapter.getCount() - 1) { // Knox
                        SettingsController.getInstance().getCallback().onKnoxStateChange(knoxAction);
                    } else if (finalPosition == adapter.getCount() - 2) { // 解绑设备
                        dialogHelper.showProgress(getHostActivity(), "设备解绑中...");
                        // Shows a progress dialog, then sends the unbind request whose result
                        // comes back to unbindHandler.
                        ApiClient.getInstance().execute(new RequestTask(unbindHandler, 1, -1));
                    } else if (finalPosition == 2) {
                        // 清理缓存
                        deviceManager.clearCache();
                    } else if (finalPosition == 3) {
                        // 服务热线
                        IntentHelper.callPhone(getHostActivity(), getString(R.string.call_customer_phone_value));
                    } else {
                        // 其他项目
                        dialogHelper.showProgress(getHostActivity(), "注销中...");

                        // Dims and disables the logout button so logout cannot be started twice;
                        // logoutHandler restores it.
                        logoutButton.getBackground().setAlpha(128);
                        logoutButton.setClickable(false);

                        getHostActivity().executor.submit(logoutTask);
                    }
                } else {
                    if (finalPosition == adapter.getCount() - 1) { // 解绑设备
                        dialogHelper.showProgress(getHostActivity(), "设备解绑中...");
                        ApiClient.getInstance().execute(new RequestTask(unbindHandler, 1, -1));
                    } else if (finalPosition == 2) {
                        // 清理缓存
                        deviceManager.clearCache();
                        Intent intent = new Intent("ACTION_MESSAGE_DETELE");
                        intent.putExtra("isClear", true);
                        getHostActivity().sendBroadcast(intent);
                    } else if (finalPosition == 3) {
                        // 服务热线
                        IntentHelper.callPhone(getHostActivity(), getString(R.string.call_customer_phone_value));
                    } else {
                        // 其他项目
                        dialogHelper.showProgress(getHostActivity(), "注销中...");

                        logoutButton.getBackground().setAlpha(128);
                        logoutButton.setClickable(false);

                        getHostActivity().executor.submit(logoutTask);
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

}
