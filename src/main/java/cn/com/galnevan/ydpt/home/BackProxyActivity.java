package cn.com.galnevan.ydpt.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.com.galnevan.ydpt.home.dao.DBManager;
import cn.com.galnevan.ydpt.home.dao.DeviceLoginUser;

import galnevan.ydpt.base.frame.base.BaseActivity;
import galnevan.ydpt.base.frame.utils.CustomDialogManager;
import galnevan.ydpt.base.frame.view.titlebar.TitleBar;

/**
 * Base of the platform home's native screens that sit behind the React Native home: a title bar
 * with a back button above the content; setContentView binds the views and runs
 * beforeInitView, initView and afterInitView in that order.
 */
public class BackProxyActivity extends BaseActivity {

    protected final String TAG = getClass().getSimpleName();

    protected MPApplication mApplication;
    protected DeviceLoginUser deviceLoginUser;
    protected CustomDialogManager customDialogManager;

    private TitleBar mTitleBar;
    private Unbinder mUnbinder;
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = MPApplication.getApplication();
        customDialogManager = CustomDialogManager.getInstance();
        deviceLoginUser = DBManager.getInstance().queryDeviceLoginUser(mApplication.deviceId);
    }

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mTitleBar = new TitleBar(this);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        root.addView(mTitleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        View content = LayoutInflater.from(this).inflate(layoutResID, root, false);
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(root);
        mUnbinder = ButterKnife.bind(this);
        beforeInitView();
        initView();
        afterInitView();
    }

    protected void beforeInitView() {
    }

    protected void initView() {
    }

    protected void afterInitView() {
    }

    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    protected boolean isSetStatusBarLightMode() {
        return true;
    }

    public void hideRefreshView() {
    }

    public void showHint(String hint) {
        Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
    }

    /** Registers one receiver for the given actions; each broadcast goes to handleReceiver. */
    protected final void registerReceiver(String[] actions) {
        if (actions == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null || intent.getAction() == null) {
                        return;
                    }
                    handleReceiver(context, intent);
                }
            };
        }
        registerReceiver(mReceiver, filter);
    }

    protected void handleReceiver(Context context, Intent intent) {
    }

    @Override
    protected void onDestroy() {
        if (mReceiver != null) {
            try {
                unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            mReceiver = null;
        }
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
        super.onDestroy();
    }
}
