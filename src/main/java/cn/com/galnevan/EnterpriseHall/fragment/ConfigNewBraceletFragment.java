/*
 * Runs pairing of a new bracelet as a three-step screen: initial, configuring and success. The
 * three show methods each set step and the shared controller's connectionState together. onResume
 * picks one of them from the current connectionState, so returning to the screen shows a
 * configuration that is in progress or finished. The button starts configuration at step 1, is
 * disabled at step 2, and goes back at step 3. Controller callbacks do their UI work through
 * runOnUiThread: failures show a toast and mostly return to step 1, while success saves
 * BOUND_STATUS and shows step 3.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BraceletController;
import cn.com.galnevan.EnterpriseHall.util.DensityUtils;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.view.dialog.ConfirmDialog;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;

import com.smartteam.ble.bluetooth.LeController;

/**
 * Des: 配置新手环界面
 */
public class ConfigNewBraceletFragment extends BaseFragment
        implements View.OnClickListener, BraceletController.ConnectionListener, CommonTopBar.OnLeftClickListener {
    private CommonTopBar topBar;
    private TextView descriptionView;
    private Button actionButton;
    private BraceletController connection;
    /** 1：初始状态；2：配置中；3：配置成功 */
    private int step = 1;

    @Override
    public void onEnter(Object params) {
        super.onEnter(params);
        if (null != connection) {
            connection.addConnectionListener(this);
            // onResume is called directly to rebuild the UI from the controller state on re-entry.
            // connection is null on the first entry.
            onResume();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.config_new_bracelet;
    }

    @Override
    public void initContentView(View contentView) {
        //初始化手环连接管理类
        connection = BraceletController.getInstance(getBaseActivity().app);
        connection.addConnectionListener(this);
        topBar = (CommonTopBar) contentView.findViewById(R.id.commonTopBar);
        topBar.setTitle(R.string.config_new_bracelet);
        descriptionView = (TextView) contentView.findViewById(R.id.tv_config_bracelet_description);
        actionButton = (Button) contentView.findViewById(R.id.btn_config);
        if (getBaseActivity().app.isPad) {
            topBar.setLeftImage(R.drawable.back_pad);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dip2px(getHostActivity(), 320.0F), DensityUtils.dip2px(getHostActivity(), 40.0F));
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            actionButton.setLayoutParams(lp);
        } else {
            topBar.setLeftImage(R.mipmap.back);
        }
        topBar.setOnLeftClickListener(this);
        actionButton.setOnClickListener(this);
        actionButton.getBackground().setAlpha(255);
    }

    @Override
    public void onResume() {
        super.onResume();
        // RECONNECT and FIND_BRACELET both show as configuring, and showConfiguring rewrites them
        // to CONNECTING. CONNECTED becomes CONFIG_SUCCESS. Any other state, such as NONE or an
        // UNPAIR_SUCCESSED left from unpairing, ends up as NONE through showInitialState.
        if (connection.connectionState == BraceletController.ConnectionState.CONNECTING
                || connection.connectionState == BraceletController.ConnectionState.RECONNECT
                || connection.connectionState == BraceletController.ConnectionState.FIND_BRACELET) {
            showConfiguring();
        } else if (connection.connectionState == BraceletController.ConnectionState.CONNECTED
                || connection.connectionState == BraceletController.ConnectionState.CONFIG_SUCCESS) {
            showConfigSuccess();
        } else {
            showInitialState();
        }
    }

    @Override
    public void onLeave() {
        super.onLeave();
        connection.stopScan();
        connection.removeConnectionListener(this);
        // Same rule as the configuration menu: only a finished or live connection survives
        // leaving, and anything else resets to NONE.
        if (connection.connectionState != BraceletController.ConnectionState.CONNECTED
                && connection.connectionState != BraceletController.ConnectionState.CONFIG_SUCCESS) {
            connection.connectionState = BraceletController.ConnectionState.NONE;
        }
    }

    private void showConfigSuccess() {
        step = 3;
        // Writing the shared state lets onResume, and the configuration menu's screenListensForLe,
        // treat the bracelet as connected.
        connection.connectionState = BraceletController.ConnectionState.CONFIG_SUCCESS;
        descriptionView.setText(R.string.config_new_bracelet_success);
        actionButton.setText(R.string.ensure);
        actionButton.setClickable(true);
    }

    private void showConfiguring() {
        step = 2;
        connection.connectionState = BraceletController.ConnectionState.CONNECTING;
        descriptionView.setText(R.string.config_bracelet_description);
        actionButton.setText(R.string.configing);
        // Not clickable while configuring. onClick has no branch for step 2 either, so a click at
        // this step does nothing.
        actionButton.setClickable(false);
    }

    private void showInitialState() {
        step = 1;
        connection.connectionState = BraceletController.ConnectionState.NONE;
        descriptionView.setText(R.string.config_bracelet_description);
        actionButton.setText(R.string.config);
        actionButton.setClickable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_config:
                // Step 1 starts configuration on the controller first and then switches the UI to
                // configuring. Step 3 leaves like the back button.
                switch (step) {
                    case 1: //连接手环
                        connection.startConfig();
                        showConfiguring();
                        break;
                    case 3: //完成
                        onLeftClick();
                        break;
                }
                break;
        }
    }

    @Override
    public void onLeftClick() {
        if (!getBaseActivity().app.isPad) {
            getBaseActivity().handleBackPress();
        } else {
            ((SettingsPadFragment)getParentFragment()).switchFragment(R.id.fl_base_container, BraceletConfigurationFragment.class, null);
        }
    }

    public void showToast(int messageId) {
        // Builds a short toast with a custom layout, centered on the screen, showing the given
        // string resource.
        Toast noticeInfo = new Toast(getHostActivity());
        View view = getHostActivity().getLayoutInflater().inflate(R.layout.custom_toast, null);
        TextView tvInfo = (TextView) view.findViewById(R.id.tv_message);
        tvInfo.setText(messageId);
        noticeInfo.setView(view);
        noticeInfo.setGravity(Gravity.CENTER, 0, 0);
        noticeInfo.setDuration(Toast.LENGTH_SHORT);
        noticeInfo.show();
    }

    @Override
    public void onScanStart() {

    }

    @Override
    public void onConnectFailed() {
        // Callbacks switch to the UI thread before they touch views. A failed connection shows a
        // toast and returns to step 1 with state NONE.
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(R.string.connect_bracelet_error_alert);
                showInitialState();
            }
        });
    }

    @Override
    public void onConnecting() {
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showConfiguring();
            }
        });
    }

    @Override
    public void onConnectError() {
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a toast is shown here. The step and the controller state stay as they were.
                showToast(R.string.connect_error);
            }
        });
    }

    @Override
    public void onBindCodePairFailed() {
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(R.string.bindcode_pair_error);
                // A failed bind-code pairing also resets the screen to step 1 with state NONE.
                showInitialState();
            }
        });
    }

    @Override
    public void onReconnecting() {
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showConfiguring();
            }
        });
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onNeedUnbind() {
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(R.string.need_unbind2reconn);
                // The bracelet must be unbound before it can be reconnected, so the screen returns
                // to step 1 after the notice.
                showInitialState();
            }
        });
    }

    @Override
    public void onBindTimeout() {
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(R.string.bind_timeout);
                // A bind timeout ends the attempt, and the screen returns to step 1.
                showInitialState();
            }
        });
    }

    @Override
    public void onConfigRemind() {
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a reminder toast. Configuration continues in its current step.
                showToast(R.string.config_remind);
            }
        });
    }

    @Override
    public void onBraceletNotFound() {
        // The scan is stopped right away on the calling thread, before the dialog appears.
        // Confirming starts a new configuration, and cancelling returns the screen to step 1.
        LeController.INSTANCE.stopScanLe(); //没搜到就停止搜索
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getBaseActivity().dialogManager.showConfirm(getHostActivity(), getString(R.string.no_find_new_bracelet),
                        new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Confirming retries the configuration exactly like pressing the
                                // button at step 1.
                                connection.startConfig();
                                showConfiguring();
                            }

                            @Override
                            public void onCancel() {
                                showInitialState();

                            }
                        });
            }
        });
    }

    @Override
    public void onConfigSuccess() {
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(R.string.config_new_bracelet_success_toast);
                // Saved before showing success, using the same BOUND_STATUS key that the
                // configuration menu writes when it detects a bond.
                PreferenceUtils.putBoolean(getHostActivity(), "BOUND_STATUS", true);
                showConfigSuccess();
            }
        });
    }
}
