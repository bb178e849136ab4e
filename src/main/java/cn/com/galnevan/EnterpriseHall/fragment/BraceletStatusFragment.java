/*
 * Shows the bracelet's remaining battery capacity and firmware version. requestStatus and the
 * button both ask the shared BraceletController for both values and pass the handler, with what
 * codes 1 and 2 for the replies. The handler writes the String in msg.obj into the matching
 * TextView, logs code -1, and shows a disconnect dialog for code -2.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BraceletController;
import cn.com.galnevan.EnterpriseHall.util.DensityUtils;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;

import in.srain.cube.util.CLog;

/**
 * Des: 手环状态界面
 */
public class BraceletStatusFragment extends BaseFragment implements View.OnClickListener, CommonTopBar.OnLeftClickListener {
    private CommonTopBar topBar;
    private TextView capacityView;
    private TextView firmwareView;
    private BraceletController connection;

    @Override
    public int getLayoutId() {
        return R.layout.bracelet_status;
    }

    @Override
    public void onEnter(Object params) {
        super.onEnter(params);
        // connection is null on the first entry; initContentView then makes its own request. Later
        // entries refresh both values.
        if (null != connection) {
            requestStatus();
        }
    }

    @Override
    public void initContentView(View contentView) {
        connection = BraceletController.getInstance(getBaseActivity().app);
        topBar = (CommonTopBar) contentView.findViewById(R.id.commonTopBar);
        topBar.setTitle(R.string.bracelet_status);
        Button getStatusButton = (Button) contentView.findViewById(R.id.btn_get_status);
        if (getBaseActivity().app.isPad) {
            topBar.setLeftImage(R.drawable.back_pad);
            // On pad, the button gets a fixed 320 by 40 dp size and is centered horizontally.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dip2px(getHostActivity(), 320.0F), DensityUtils.dip2px(getHostActivity(), 40.0F));
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            getStatusButton.setLayoutParams(lp);
        } else {
            topBar.setLeftImage(R.mipmap.back);
        }
        topBar.setOnLeftClickListener(this);
        capacityView = (TextView) contentView.findViewById(R.id.tv_remaining_capacity);
        firmwareView = (TextView) contentView.findViewById(R.id.tv_current_firmware_version);
        getStatusButton.setOnClickListener(this);
        getStatusButton.getBackground().setAlpha(255);

        requestStatus();
    }

    public void requestStatus() {
        // Both requests run 400 ms later on the handler's thread. They use connection, which
        // initContentView sets before its own call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connection.requestRemainingCapacity(handler, 1);
                connection.requestFirmwareVersion(handler, 2);
            }
        }, 400);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_status: //获取手环状态
                connection.requestRemainingCapacity(handler, 1);
                connection.requestFirmwareVersion(handler, 2);
                break;
        }
    }

    /**
     * Created with the fragment, before initContentView, so requestStatus can post to it. For
     * codes 1 and 2, msg.obj must be a String or the cast throws.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    CLog.d("BaseFragment", "获取数据失败");
                    break;
                case -2:
                    getBaseActivity().dialogManager.showConfirm(getHostActivity(), getString(R.string.bracelet_disconnect), null);
                    break;
                case 1:
                    capacityView.setText((String) msg.obj);
                    break;
                case 2:
                    firmwareView.setText((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onLeftClick() {
        // On phone this goes through the activity's back handling. On pad, the parent settings
        // fragment swaps the configuration menu back in.
        if (!getBaseActivity().app.isPad) {
            getBaseActivity().handleBackPress();
        } else {
            ((SettingsPadFragment)getParentFragment()).switchFragment(R.id.fl_base_container, BraceletConfigurationFragment.class, null);
        }
    }
}
