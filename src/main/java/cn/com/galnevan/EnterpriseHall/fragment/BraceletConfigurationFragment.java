/*
 * Shows a four-entry bracelet menu and keeps its first row's pairing label and serial number in
 * step with the bracelet's bond and connection state. On entry, checkBoundStatus either marks the
 * bracelet unbound after an unpairing or calls listenConnectState. That method installs an LE
 * connect-state listener when nothing is connected, or reads the current serial number directly
 * when a connection is live. Listener results pass through the Handler, which updates bound,
 * scanning and serialNumber, starts a scan once bound, and calls listenConnectState again once
 * connected. Leaving the screen, or a tab-change broadcast for any index but 3, stops the scan,
 * detaches the listeners and resets an unfinished controller state to NONE.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.BraceletStatusAct;
import cn.com.galnevan.EnterpriseHall.action.ConfigNewBraceletAct;
import cn.com.galnevan.EnterpriseHall.action.SearchBraceletAct;
import cn.com.galnevan.EnterpriseHall.action.UnPairingBraceletAct;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BraceletController;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;

import com.smartteam.ble.bluetooth.LeController;
import com.smartteam.ble.bluetooth.impl.ConnState;
import com.smartteam.ble.bluetooth.impl.OnConnectStateListener;

import in.srain.cube.util.CLog;

/**
 * Des: 手环配置界面
 */
public class BraceletConfigurationFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, BraceletController.ConnectionListener, CommonTopBar.OnLeftClickListener {
    private CommonTopBar topBar;
    private ListView listView;
    private BraceletAdapter adapter;
    private BraceletController connection;
    /**
     * The order here fixes the meaning of each list position: onItemClick maps positions 0 to 3 in
     * this order, and the adapter gives only position 0 the pairing and serial status.
     */
    private int[] itemNames = {
            R.string.config_new_bracelet, R.string.bracelet_status, R.string.find_bracelet, R.string.cancel_pairing
    };
    /**
     * Empty or null hides the serial on row 0. It is filled only from LeController while a
     * connection is live, and is reset to "" by message -1.
     */
    private String serialNumber;
    private boolean bound;
    private boolean scanning;
    /**
     * Moves results from the LE callback and the controller onto the handler's thread before the
     * adapter is refreshed. Message 0 sets scanning before startScan so row 0 shows the scanning
     * text at once. Message 1 clears it and calls listenConnectState, which by then takes its else
     * branch and loads the serial.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1: //未绑定
                    serialNumber = "";
                    adapter.notifyDataSetChanged();
                    break;
                case 0: //已绑定
                    scanning = true;
                    adapter.notifyDataSetChanged();
                    connection.startScan();
                    break;
                case 1: //已连上
                    scanning = false;
                    listenConnectState();
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.config_bracelet;
    }

    @Override
    public void onEnter(Object params) {
        super.onEnter(params);
        // connection is still null on the first entry, before initContentView. Later entries add
        // back the listener that onLeave removed and refresh the bound state.
        if (null != connection) {
            connection.addConnectionListener(this);
            checkBoundStatus();
        }
    }

    public void initConnection() {
        //初始化手环连接管理类
        connection = BraceletController.getInstance(getBaseActivity().app);
        connection.addConnectionListener(this);
        // Registered each time the view is built, and unregistered in onDestroyView, so the
        // registrations stay paired one to one.
        getBaseActivity().registerReceiver(statusReceiver, new IntentFilter("ACTION_STATUS_CHANGED"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != statusReceiver) {
            getBaseActivity().unregisterReceiver(statusReceiver);
        }
    }

    @Override
    public void initContentView(View contentView) {
        initConnection();
        topBar = (CommonTopBar) contentView.findViewById(R.id.commonTopBar);
        topBar.setTitle(R.string.config_bracelet);
        listView = (ListView) contentView.findViewById(R.id.listView);
        adapter = new BraceletAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // On pad, onResume skips the check, so it runs here once the list exists. On phone,
        // onResume does the check, and the top bar gets a back arrow instead.
        if (getBaseActivity().app.isPad) {
            checkBoundStatus();
        } else {
            topBar.setLeftImage(R.mipmap.back);
            topBar.setOnLeftClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!getBaseActivity().app.isPad) {
            checkBoundStatus();
        }
    }

    @Override
    public void onLeave() {
        super.onLeave();
        connection.stopScan();
        connection.removeConnectionListener(this);
        // Only this screen's LE listener is removed; once connected, the controller's own
        // listener watches for the drop and stays.
        if (screenListensForLe()) {
            LeController.INSTANCE.setOnConnectStateListener(null);
        }
        // Any unfinished state, such as CONNECTING or UNPAIR_SUCCESSED, is reset to NONE so the
        // next entry starts fresh. Because of this reset, a later checkBoundStatus no longer takes
        // the unpaired branch. CONNECTED and CONFIG_SUCCESS are kept.
        if (connection.connectionState != BraceletController.ConnectionState.CONNECTED
                && connection.connectionState != BraceletController.ConnectionState.CONFIG_SUCCESS) {
            connection.connectionState = BraceletController.ConnectionState.NONE;
        }
        scanning = false;
    }

    /**
     * On pad onResume skips the check, so the listener removed by onLeave is installed again here.
     */
    @Override
    public void onBack() {
        super.onBack();
        if (getBaseActivity().app.isPad) {
            checkBoundStatus();
        }
    }

    /**
     * scanning is cleared first so row 0 drops any scanning text left from an earlier pass. After
     * an unpairing, both the bound flag and the persisted BOUND_STATUS preference are cleared and
     * no scan is started. Every other state goes through listenConnectState.
     */
    public void checkBoundStatus() {
        scanning = false;
        if (connection.connectionState == BraceletController.ConnectionState.UNPAIR_SUCCESSED) { //解绑成功后不扫描新的手环
            bound = false;
            PreferenceUtils.putBoolean(getHostActivity(), "BOUND_STATUS", false);
            handler.sendEmptyMessage(-1);
        } else {
            listenConnectState();
        }
    }

    /** True with no live connection, when the LE callback is this screen's. */
    private boolean screenListensForLe() {
        // Both the LE library's own connectState flag and the controller's state must show no
        // connection.
        return !LeController.INSTANCE.connectState
                && connection.connectionState != BraceletController.ConnectionState.CONFIG_SUCCESS
                && connection.connectionState != BraceletController.ConnectionState.CONNECTED;
    }

    private void listenConnectState() {
        if (screenListensForLe()) {
            // The callback changes fields and the preference directly but leaves all list updates
            // and scanning to handler.
            LeController.INSTANCE.setOnConnectStateListener(new OnConnectStateListener() {
                @Override
                public void onConnect(ConnState state) {
                    if (state == ConnState.BOUND) {
                        CLog.d("BaseFragment", "已绑定手环");
                        bound = true;
                        PreferenceUtils.putBoolean(getHostActivity(), "BOUND_STATUS", true);
                        handler.sendEmptyMessage(0);
                    } else if (state == ConnState.UNBOUND) {
                        CLog.d("BaseFragment", "未绑定手环");
                        bound = false;
                        PreferenceUtils.putBoolean(getHostActivity(), "BOUND_STATUS", false);
                        handler.sendEmptyMessage(-1);
                    } else if (state == ConnState.CONNECTED || state == ConnState.CONNECTED_SE) {
                        CLog.d("BaseFragment", "已连上手环");
                        // The controller is set to CONNECTED before message 1 is posted. This
                        // makes the handler's call to listenConnectState see a live connection, so
                        // it reads the serial number instead of installing this listener again.
                        connection.connectionState = BraceletController.ConnectionState.CONNECTED;
                        handler.sendEmptyMessage(1);
                    }
                }
            });
        } else {
            // A live connection implies a bond, so bound is set without waiting for an LE
            // callback.
            bound = true;
            serialNumber = LeController.INSTANCE.getCurrentSerialNum();
            CLog.d("BaseFragment", "serialNum = " + serialNumber);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the itemNames order. On pad, the parent fragment swaps the sub-screen
        // into R.id.fl_base_container. On phone, a separate activity opens with a slide-in
        // animation.
        switch (position) {
            case 0: //配置新手环
                if (getBaseActivity().app.isPad) {
                    ((BaseFragment)getParentFragment()).switchFragment(R.id.fl_base_container, ConfigNewBraceletFragment.class, null);
                } else {
                    startActivity(new Intent(getHostActivity(), ConfigNewBraceletAct.class));
                    getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            case 1: //手环状态
                if (getBaseActivity().app.isPad) {
                    ((BaseFragment)getParentFragment()).switchFragment(R.id.fl_base_container, BraceletStatusFragment.class, null);
                } else {
                    startActivity(new Intent(getHostActivity(), BraceletStatusAct.class));
                    getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            case 2: //查找手环
                if (getBaseActivity().app.isPad) {
                    ((BaseFragment)getParentFragment()).switchFragment(R.id.fl_base_container, SearchBraceletFragment.class, null);
                } else {
                    startActivity(new Intent(getHostActivity(), SearchBraceletAct.class));
                    getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            case 3: //解绑手环
                if (getBaseActivity().app.isPad) {
                    ((BaseFragment)getParentFragment()).switchFragment(R.id.fl_base_container, UnPairingBraceletFragment.class, null);
                } else {
                    startActivity(new Intent(getHostActivity(), UnPairingBraceletAct.class));
                    getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
        }
    }

    /**
     * Supplies one row per itemNames entry. getItem and getItemId both return the position itself.
     */
    private class BraceletAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return itemNames.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = getHostActivity().getLayoutInflater().inflate(R.layout.config_bracelet_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.notPairingView = (TextView) convertView.findViewById(R.id.tv_not_pairing);
                holder.keyNoView = (TextView) convertView.findViewById(R.id.tv_keyNo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(itemNames[position]);
            // Example: with bound true, serialNumber "" and scanning true, row 0 shows the pairing
            // text plus the scanning text. Once a serial is set, the serial replaces the scanning
            // text. With neither a serial nor scanning, the key view turns INVISIBLE.
            if (position == 0) {
                holder.notPairingView.setVisibility(View.VISIBLE);
                if (bound) {
                    holder.notPairingView.setText(R.string.is_pairing);
                } else {
                    holder.notPairingView.setText(R.string.not_pairing);
                }
                holder.keyNoView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(serialNumber)) {
                    holder.keyNoView.setText(serialNumber);
                } else if (scanning) {
                    holder.keyNoView.setText(R.string.scanning);
                } else {
                    holder.keyNoView.setVisibility(View.INVISIBLE);
                }
            } else {
                // Rows are recycled, so a view that last showed row 0 must have its status views
                // hidden explicitly when it is reused for another row.
                holder.notPairingView.setVisibility(View.INVISIBLE);
                holder.keyNoView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    @Override
    public void onScanStart() {

    }

    @Override
    public void onConnectFailed() {
        // A failed connection ends the scan, so the scanning text is removed from row 0.
        scanning = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConnecting() {

    }

    @Override
    public void onConnectError() {

    }

    @Override
    public void onBindCodePairFailed() {

    }

    @Override
    public void onReconnecting() {

    }

    @Override
    public void onConnected() {
        // Uses the same message as the LE CONNECTED callback, so both routes end in
        // listenConnectState.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onNeedUnbind() {

    }

    @Override
    public void onBindTimeout() {

    }

    @Override
    public void onConfigRemind() {

    }

    @Override
    public void onBraceletNotFound() {

    }

    @Override
    public void onConfigSuccess() {

    }

    /**
     * Caches the three row views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView nameView;
        TextView notPairingView;
        TextView keyNoView;
    }

    /**
     * 当前选项发送变化时
     */
    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields 0, which also falls through to onLeave.
            int currentIndex = intent.getIntExtra("currentIndex", 0);
            if (currentIndex != 3) {//解绑手环时不处理
                // Stops the scan and detaches listeners while this view stays in place, because
                // the host switched to another tab.
                onLeave();
            }
        }
    };

    @Override
    public void onLeftClick() {
        // On pad this button does nothing here. On phone it goes through the activity's back
        // handling.
        if (!getBaseActivity().app.isPad) {
            getBaseActivity().handleBackPress();
        }
    }
}
