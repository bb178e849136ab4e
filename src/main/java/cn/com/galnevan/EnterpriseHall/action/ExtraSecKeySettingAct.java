/*
 * Shows the entry screen for signing in with a security key before opening a main app, a paired
 * second app, or neither. The bundle ids in the launching intent are looked up in the local app
 * table, and what is found decides which icons, names and arrow animation appear. Shortly after
 * layout, and again when an app row is tapped, checkKeyState starts a login by saved key, TF card
 * or bracelet through HomeController. A login-success broadcast then opens the main app, or the
 * second app with encrypted account parameters, and closes this screen.
 */
package cn.com.galnevan.EnterpriseHall.action;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.constant.BindConstants;
import cn.com.galnevan.EnterpriseHall.constant.KeyConstants;
import cn.com.galnevan.EnterpriseHall.core.BaseBackActivity;
import cn.com.galnevan.EnterpriseHall.core.BraceletController;
import cn.com.galnevan.EnterpriseHall.core.HomeController;
import cn.com.galnevan.EnterpriseHall.db.AppAuthDao;
import cn.com.galnevan.EnterpriseHall.db.AppDao;
import cn.com.galnevan.EnterpriseHall.db.EncryptDao;
import cn.com.galnevan.EnterpriseHall.model.AppInfo;
import cn.com.galnevan.EnterpriseHall.util.AppManager;
import cn.com.galnevan.EnterpriseHall.util.IntentHelper;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.view.ArrowProgressView;
import cn.com.galnevan.EnterpriseHall.view.dialog.ViewConfig;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.smartteam.ble.bluetooth.LeController;

import java.util.HashMap;
import java.util.Map;

/**
 * Secure key login screen shown before opening the main or second app.
 */
public class ExtraSecKeySettingAct extends BaseBackActivity implements View.OnClickListener, CommonTopBar.OnRightClickListener {

    private LinearLayout firstAppLayout, secondAppLayout;
    private ImageView firstAppIcon, secondAppIcon;
    private TextView firstAppName, secondAppName;
    private ArrowProgressView progressView;

    /**
     * Main-thread handler given to the bracelet controller and to the arrow animation, and used to
     * post the delayed first login, which onDestroy removes again.
     */
    private Handler mHandler  = new Handler();
    private AppDao appDao;
    private AppManager serverApi;
    public BraceletController braceletController;
    private HomeController secKeyManager;
    private ImageLoader imageLoader;
    /**
     * Kept so onDestroy can cancel the first login when the screen closes within its 400 ms delay.
     */
    private Runnable firstLoginRunnable;

    private String mainBundleId;//主应用bundleId
    private String secondBundleId;//队友应用bundleId
    private AppInfo mainAppInfo;//主应用
    private AppInfo secondAppInfo;//队友应用

    /** 消息通知类型 */
    private String notificationType;
    /** 自定义数据 */
    private String customData;

    @Override
    public int getContentLayoutId() {
        return R.layout.extra_sec_key_setting;
    }

    @Override
    public void initViews() {
        appDao = new AppDao(this);
        serverApi = AppManager.getInstance(this);
        imageLoader = ImageLoader.getInstance();
        // The bracelet controller and HomeController both come from getInstance, and the bracelet
        // controller is handed this screen's handler.
        braceletController = BraceletController.getInstance(application);
        braceletController.setHandler(mHandler);

        secKeyManager = HomeController.getInstance(this);

        // Each bundle id is looked up only when its extra is present and non-empty; a missing
        // extra or an id with no row in the app table leaves that AppInfo null, which setListeners
        // and onActionReceived treat as the app being absent.
        if (getIntent() != null) {
            if (getIntent().hasExtra("MainBundleId")) {
                mainBundleId = getIntent().getStringExtra("MainBundleId");
                if (!TextUtils.isEmpty(mainBundleId)) {
                    mainAppInfo = appDao.findByBundleId(mainBundleId);
                }
            }
            if (getIntent().hasExtra("SecondBundleId")) {
                secondBundleId = getIntent().getStringExtra("SecondBundleId");
                if (!TextUtils.isEmpty(secondBundleId)) {
                    secondAppInfo = appDao.findByBundleId(secondBundleId);
                }
            }
            // Notification type and custom data are used only when the second app is opened after
            // a successful login.
            if (getIntent().hasExtra("NOTIFICATION_TYPE")) {
                notificationType = getIntent().getStringExtra("NOTIFICATION_TYPE");
            }
            if (getIntent().hasExtra("CUSTOM_DATA")) {
                customData = getIntent().getStringExtra("CUSTOM_DATA");
            }
        }

        // Registers both key-login outcome actions, though onActionReceived acts only on the
        // success one.
        registerActions(new String[]{"cn.com.galnevan.key.login_success", "cn.com.galnevan.key.login_failure"});
    }

    @Override
    public void initData() {
        // The right-hand top bar text opens bracelet configuration through onRightClick; the view
        // with id commonTopBar is hidden just after.
        topBar.setTitle(R.string.sec_key_access_in);
        topBar.setRightTextId(R.string.config_bracelet);
        topBar.setOnRightClickListener(this);
        CommonTopBar bar = (CommonTopBar) findViewById(R.id.commonTopBar);
        bar.setVisibility(View.GONE);


        firstAppLayout = (LinearLayout) findViewById(R.id.line_app_1);
        firstAppLayout.setOnClickListener(this);
        firstAppIcon = (ImageView) findViewById(R.id.iv_icon_1);
        firstAppName = (TextView) findViewById(R.id.tv_name_1);

        secondAppLayout = (LinearLayout) findViewById(R.id.line_app_2);
        secondAppLayout.setOnClickListener(this);
        secondAppIcon = (ImageView) findViewById(R.id.iv_icon_2);
        secondAppName = (TextView) findViewById(R.id.tv_name_2);

        progressView = (ArrowProgressView) findViewById(R.id.arrowProgressView);
    }

    /**
     * Lays out the rows from which apps were found, then schedules the first login; it uses the
     * views looked up in initData, so it must run after that. No app: only this app's own icon and
     * name. Only a second app: own icon, arrow, second app. Only a main app: own icon, arrow, main
     * app in the second slot. Both: main app first, second app second.
     */
    @Override
    public void setListeners() {
        if (mainAppInfo == null) {
            //暂无可用应用访问
            if (secondAppInfo == null) {
                firstAppLayout.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                secondAppLayout.setVisibility(View.GONE);

                firstAppIcon.setBackgroundResource(R.mipmap.icon);
                firstAppName.setText(R.string.app_name);
            } else {
                firstAppLayout.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                secondAppLayout.setVisibility(View.VISIBLE);
                progressView.startAnimation(mHandler);

                firstAppIcon.setBackgroundResource(R.mipmap.icon);
                firstAppName.setText(R.string.app_name);

                // Icon URL is the API base from the eh.api.url system property, falling back to a
                // built-in default, plus the resource download path with the app version id and
                // the APPICON resource type name.
                String url = System.getProperty("eh.api.url", "https://mdm.example/ZEMMInterfaceExt/api/") + "App/DownloadAppResource?AppVerId="
                        + secondAppInfo.getAppVerId() + "&ResourceType=" + AppInfo.ResourceType.APPICON.getName();
                imageLoader.displayImage(url, secondAppIcon, application.picOptions);
                secondAppName.setText("" + secondAppInfo.getAppName());
            }
        } else {
            firstAppLayout.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            secondAppLayout.setVisibility(View.VISIBLE);
            progressView.startAnimation(mHandler);

            // With a main app but no second app, the main app's icon and name go into the second
            // slot, so the arrow leads from this app to it.
            if (secondAppInfo == null) {
                firstAppIcon.setBackgroundResource(R.mipmap.icon);
                firstAppName.setText(R.string.app_name);

                String url = System.getProperty("eh.api.url", "https://mdm.example/ZEMMInterfaceExt/api/") + "App/DownloadAppResource?AppVerId="
                        + mainAppInfo.getAppVerId() + "&ResourceType=" + AppInfo.ResourceType.APPICON.getName();
                imageLoader.displayImage(url, secondAppIcon, application.picOptions);
                secondAppName.setText("" + mainAppInfo.getAppName());
            } else {
                //应用搭配队友应用
                String url = System.getProperty("eh.api.url", "https://mdm.example/ZEMMInterfaceExt/api/") + "App/DownloadAppResource?AppVerId="
                        + mainAppInfo.getAppVerId() + "&ResourceType=" + AppInfo.ResourceType.APPICON.getName();
                imageLoader.displayImage(url, firstAppIcon, application.picOptions);
                firstAppName.setText("" + mainAppInfo.getAppName());

                String secondUrl = System.getProperty("eh.api.url", "https://mdm.example/ZEMMInterfaceExt/api/") + "App/DownloadAppResource?AppVerId="
                        + secondAppInfo.getAppVerId() + "&ResourceType=" + AppInfo.ResourceType.APPICON.getName();
                imageLoader.displayImage(secondUrl, secondAppIcon, application.picOptions);
                secondAppName.setText("" + secondAppInfo.getAppName());
            }
        }

        // The first login runs 400 ms after layout rather than at once; the runnable is kept so
        // onDestroy can cancel it.
        mHandler.postDelayed(firstLoginRunnable = new Runnable() {
            @Override
            public void run() {
                checkKeyState();
            }
        }, 400);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending first login stops checkKeyState from running after the screen is
        // gone; the animation and the login manager are released before the base teardown.
        mHandler.removeCallbacks(firstLoginRunnable);
        progressView.stopAnimation();
        secKeyManager.release();
        super.onDestroy();
    }

    @Override
    public void onRightClick() {
        IntentHelper.startActivity(this, BraceletConfigurationAct.class);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    protected void onActionReceived(Context context, Intent intent) {
        // Only the success action is handled. With a main app, it is opened with SecondBundleId,
        // which may be null, and the screen closes. Otherwise the second app is opened only when
        // AppAuthDao has no TRUE bind flag for it; when that flag is set a message is shown and
        // the screen stays open. With neither app found nothing happens.
        String action = intent.getAction();

        if (action.equals("cn.com.galnevan.key.login_success")) {
            if (mainAppInfo != null) {
                Map<String,String> params = new HashMap<>();
                params.put("SecondBundleId", secondBundleId);
                serverApi.openApp(mainBundleId, params, null);
                finish();
            } else {
                if (secondBundleId != null) {
                    //非主应用访问（队友应用）
                    //判断secondBundleId的端口是否开启
                    AppAuthDao appAuthDao = new AppAuthDao(application);
                    if (!appAuthDao.hasFlag(BindConstants.BindFlag.TRUE.ordinal(), secondBundleId)) {
                        EncryptDao secDao = new EncryptDao(application);
                        // The saved UserId picks the encrypted parameters sent to the second app;
                        // an empty notification type or custom data is left out of the map.
                        String account = PreferenceUtils.getString(application, "UserId");
                        String encryptParams = secDao.getEncryptParams(account);
                        Map<String,String> params = new HashMap<>();
                        params.put("EncryptParams", encryptParams);
                        if (!TextUtils.isEmpty(notificationType)) {
                            params.put("NotificationType", notificationType);
                        }
                        if (!TextUtils.isEmpty(customData)) {
                            params.put("CustomData", customData);
                        }
                        serverApi.openApp(secondBundleId, params, null);
                        finish();
                    } else {
                        dialogManager.showMessage(this, this.getString(R.string.error_app_listen_port_is_no_start), null);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The first row retries login only when no app was found, the case where it is the only
        // row shown; the second row always retries.
        switch (v.getId()) {
            case R.id.line_app_1:
                if (mainAppInfo == null && secondAppInfo == null) {
                    //重新登录
                    checkKeyState();
                }
                break;
            case R.id.line_app_2:
                //重新登录
                checkKeyState();
                break;
        }
    }

    /**
     * check key state to login
     */
    private void checkKeyState(){
        // With HasKey set and a stored KeySN, loginMode 1 prepares and logs in by key, and any
        // other mode reuses the saved key. Without HasKey, or with HasKey but an empty KeySN,
        // login is prepared and then goes by TF card when KeyType matches TF, else by bracelet
        // only when the bracelet is config-succeeded or connected or the LE controller reports a
        // connection; with none of these, prepareLogin runs but no login starts.
        if (PreferenceUtils.getBoolean(application, "HasKey")) {
            if (!TextUtils.isEmpty(PreferenceUtils.getString(application, "KeySN"))) {
                if (ViewConfig.loginMode == 1) {
                    secKeyManager.prepareLogin();
                    secKeyManager.loginHandler.loginByKey();
                } else {
                    secKeyManager.loginWithSavedKey();
                }
            } else {
                // Same TF-card-or-bracelet route as the branch for a missing HasKey below.
                secKeyManager.prepareLogin();

                String keyType = PreferenceUtils.getString(application, "KeyType");
                if (KeyConstants.KeyType.TF.getValue().equals(keyType)) {
                    secKeyManager.loginHandler.loginByTfCard();
                } else {
                    if (braceletController.connectionState == BraceletController.ConnectionState.CONFIG_SUCCESS
                            || braceletController.connectionState == BraceletController.ConnectionState.CONNECTED || LeController.INSTANCE.connectState) {
                        secKeyManager.loginHandler.loginByBracelet();
                    }
                }
            }
        } else {
            //没有访问秘钥
            secKeyManager.prepareLogin();

            String keyType = PreferenceUtils.getString(application, "KeyType");
            if (KeyConstants.KeyType.TF.getValue().equals(keyType)) {
                secKeyManager.loginHandler.loginByTfCard();
            } else {
                if (braceletController.connectionState == BraceletController.ConnectionState.CONFIG_SUCCESS
                        || braceletController.connectionState == BraceletController.ConnectionState.CONNECTED || LeController.INSTANCE.connectState) {
                    secKeyManager.loginHandler.loginByBracelet();
                }
            }
        }
    }
}
