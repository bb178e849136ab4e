/*
 * Unpairs the bracelet through the shared BraceletController and reports the outcome in dialogs. A
 * tap shows a loading dialog, passes mHandler to unpair and starts a 15-second timeout. Either the
 * handler's reply or the timeout decides what the user sees. Any reply cancels the pending
 * timeout, and a success reply also clears the stored binding and key preferences. Leaving the
 * screen cancels the timeout as well.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BraceletController;
import cn.com.galnevan.EnterpriseHall.util.DensityUtils;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.view.dialog.ConfirmDialog;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;

import com.smartteam.ble.bluetooth.LeController;
import com.smartteam.ble.bluetooth.impl.ConnState;
import com.smartteam.ble.bluetooth.impl.OnConnectStateListener;

public class UnPairingBraceletFragment extends BaseFragment
        implements View.OnClickListener, CommonTopBar.OnLeftClickListener{
    private CommonTopBar topBar;
    /**
     * A single shared instance obtained from the application, so its connectionState is seen
     * elsewhere.
     */
    private BraceletController bindingController;

    @Override
    public int getLayoutId() {
        return R.layout.unpair_bracelet;
    }

    @Override
    public void initContentView(View contentView) {
        bindingController = BraceletController.getInstance(getBaseActivity().application);

        topBar = (CommonTopBar) contentView.findViewById(R.id.commonTopBar);
        topBar.setTitle(R.string.unpair);

        Button ensureBtn = (Button) contentView.findViewById(R.id.btn_ensure);
        // On a pad the button is sized to 320 × 40 dp and centred horizontally; 0x01 is
        // Gravity.CENTER_HORIZONTAL.
        if (getBaseActivity().application.isPad) {
            topBar.setLeftImage(R.drawable.back_pad);
            LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
                    DensityUtils.dp2px(getAttachedActivity(), 320),
                    DensityUtils.dp2px(getAttachedActivity(), 40));
            btnLayoutParams.gravity = 0x01;
            ensureBtn.setLayoutParams(btnLayoutParams);
        } else {
            topBar.setLeftImage(R.mipmap.back);
        }
        topBar.setOnLeftClickListener(this);

        ensureBtn.setOnClickListener(this);
        ensureBtn.getBackground().setAlpha(0xff);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ensure:
                getBaseActivity().dialogManager.showLoading(getAttachedActivity(), "取消配对中...");
                bindingController.unpair(mHandler);
                // The earlier timeout is removed before a new one is posted, so repeated taps
                // leave only one pending and restart the 15000 ms window.
                if (unpairTimeoutTask != null)
                    mHandler.removeCallbacks(unpairTimeoutTask);
                mHandler.postDelayed(unpairTimeoutTask, 15 * 1000);
                break;

            default:
                break;
        }
    }

    @Override
    public void onLeftClick() {
        // The phone goes back; the pad swaps BraceletConfigurationFragment back into
        // SettingsPadFragment.
        if (!getBaseActivity().application.isPad) {
            getBaseActivity().handleBackPress();
        } else {
            ((SettingsPadFragment)getParentFragment()).switchFragment(R.id.fl_base_container,
                    BraceletConfigurationFragment.class, null);
        }
    }

    @Override
    public void onLeave() {
        super.onLeave();
        // Stops the timeout from firing and showing a dialog after the screen has been left.
        if (unpairTimeoutTask != null)
            mHandler.removeCallbacks(unpairTimeoutTask);
    }

    private void showToast(String msg){
        try {
            // Shown as an alert whose confirm button navigates back through onLeftClick; anything
            // thrown while showing it is only printed.
            getBaseActivity().dialogManager.showAlert(getAttachedActivity(), msg, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel() { }

                @Override
                public void onConfirm() {
                    // 跳转到手环管理界面
                    onLeftClick();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On timeout the loading is taken down and failure is reported. A listener is installed too,
     * and any later connect state other than UNBOUND reports failure while the screen is shown.
     */
    Runnable unpairTimeoutTask = new Runnable() {
        @Override
        public void run() {
            showToast(getString(R.string.unpair_failure_tip));
            LeController.INSTANCE.setOnConnectStateListener(new OnConnectStateListener() {
                @Override
                public void onConnect(ConnState state) {
                    // isAdded guards getString, which throws once the fragment is detached.
                    if (state != ConnState.UNBOUND && isAdded()) {
                        showToast(getString(R.string.unpair_failure_tip));
                    }
                }
            });
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The unpair has answered, so its timeout is no longer due.
            removeCallbacks(unpairTimeoutTask);
            switch (msg.what) {
                // 断开连接
                case -2: {
                    // A disconnect alert has no listener, so the user stays on this screen.
                    getBaseActivity().dialogManager.showAlert(getAttachedActivity(),
                            getString(R.string.bracelet_disconnect), null);
                } break;

                // 取消配对异常
                case -1: {
                    // The user is told to retry, and confirming the alert goes back.
                    showToast(getString(R.string.unpair_error_retry));
                }
                break;

                // 取消配对成功
                case 1: {
                    showToast(getString(R.string.unpair_success));
                    // These preference writes run right after the alert is shown, without waiting
                    // for the user to answer it.
                    PreferenceUtils.putBoolean(getAttachedActivity(), "BOUND_STATUS", false);
                    bindingController.connectionState = BraceletController.ConnectionState.NONE;

                    // 销毁手环加密密钥
                    PreferenceUtils.putBoolean(getAttachedActivity(), "KeyHasLogin", false);
                    PreferenceUtils.putBoolean(getAttachedActivity(), "HasKey", false);
                    PreferenceUtils.putString(getAttachedActivity(), "KeyType", "");
                }
                break;

                // Other codes only cancel the timeout.
                default:
                    break;
            }
        }
    };
}
