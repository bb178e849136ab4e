package cn.com.galnevan.EnterpriseHall.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.core.HomeController;
import cn.com.galnevan.EnterpriseHall.db.EncryptDao;
import cn.com.galnevan.EnterpriseHall.util.AppManager;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The pad's key check before a key-guarded app opens (a phone uses ExtraSecKeySettingAct): it starts the
 * key login, and once the key has logged in ("cn.com.galnevan.key.login_success") opens the app with the
 * user's encrypted parameters (and a tapped notification's data).
 */
public class KeyUnlockDialog extends Dialog implements View.OnClickListener {

    private final Activity activity;
    private final String mainBundleId;
    private final String secondBundleId;
    private String notificationType;
    private String customData;

    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            openApp();
            dismiss();
        }
    };

    public KeyUnlockDialog(Activity activity, int themeResId, String mainBundleId, String secondBundleId) {
        super(activity, themeResId);
        this.activity = activity;
        this.mainBundleId = mainBundleId;
        this.secondBundleId = secondBundleId;
    }

    public void setNotificationData(String notificationType, String customData) {
        this.notificationType = notificationType;
        this.customData = customData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.key_unlock_dialog);
        findViewById(R.id.btn_unlock_key).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("cn.com.galnevan.key.login_success");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(loginReceiver, filter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            activity.unregisterReceiver(loginReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onClick(View v) {
        HomeController.getInstance(activity).loginHandler.loginByKey();
    }

    /** The main app when one asked for the second, else the second. */
    private void openApp() {
        String userId = PreferenceUtils.getString(activity, "UserId");
        Map<String, String> params = new HashMap<String, String>();
        params.put("EncryptParams", new EncryptDao(activity).getEncryptParams(userId));
        if (notificationType != null) {
            params.put("NotificationType", notificationType);
            params.put("CustomData", customData);
        }
        String bundleId = TextUtils.isEmpty(mainBundleId) ? secondBundleId : mainBundleId;
        if (!TextUtils.isEmpty(mainBundleId)) {
            params.put("SecondBundleId", secondBundleId);
        }
        AppManager.getInstance(activity).openApp(bundleId, params, null);
    }
}
