/*
 * Holds process-wide state as one Application object that other code reaches through the static
 * instance or getInstance(). onCreate runs startup in a fixed order: device facts and the
 * executor, environment, image loader and display presets, SDK setup, log levels, the request
 * cache, and a lifecycle hook that styles each new activity's status bar for tablet or phone.
 * Login state lives in preferences under IsLogin, so it outlives the process. quit() undoes a
 * session: it disconnects messaging, resets login preferences and flags, stops services, clears
 * caches and stored app data, finishes the tracked activities and queues both SDK logouts on the
 * single-thread executor.
 */
package cn.com.galnevan.EnterpriseHall;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.com.galnevan.EnterpriseHall.core.AppStateManager;
import cn.com.galnevan.EnterpriseHall.core.CustomImageDownloader;
import cn.com.galnevan.EnterpriseHall.db.AppAuthDao;
import cn.com.galnevan.EnterpriseHall.mqtt.MqttClient;
import cn.com.galnevan.EnterpriseHall.mqtt.MqttConnector;
import cn.com.galnevan.EnterpriseHall.plugin.PluginManager;
import cn.com.galnevan.EnterpriseHall.service.DownloadService;
import cn.com.galnevan.EnterpriseHall.util.ActivityHelper;
import cn.com.galnevan.EnterpriseHall.util.AppEnvironment;
import cn.com.galnevan.EnterpriseHall.util.DensityUtils;
import cn.com.galnevan.EnterpriseHall.util.DeviceIdUtils;
import cn.com.galnevan.EnterpriseHall.util.DeviceUtils;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.util.SdkManager;
import cn.com.galnevan.EnterpriseHall.xmpp.config.XmppConfig2;
import cn.com.galnevan.EnterpriseHall.xmpp.service.XXService;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import in.srain.cube.request.RequestCacheManager;
import in.srain.cube.util.CLog;
import in.srain.cube.views.ptr.util.PtrCLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.meldatec.sdk.SDK;

import org.apache.cordova.LOG;

public class EHApplication extends Application {

    public static final String TAG = EHApplication.class.getSimpleName();

    /**
     * Set at the very start of onCreate, so every later startup step can already call
     * getInstance(); it is null before that.
     */
    public static EHApplication instance = null;

    /**
     * Single-thread executor created in initDeviceInfo; submitted tasks, such as the SDK logouts
     * in quit(), run one at a time in the order they were submitted.
     */
    public ExecutorService executor;

    /** The login screen is open (from its first showing until it is destroyed). */
    public boolean isInitialized = false;

    /** The gateway SDK of the password login (SdkManager makes it). */
    public SDK loginConfig;

    /**
     * ChattingAct reads this on each resume; when it is false the chat screen opens Welcome and
     * finishes.
     */
    public boolean chatEnabled = false;

    /**
     * BindPhoneNumberAct sets this true on resume and false on destroy; quit() also resets it.
     */
    public boolean bindPhoneVisible = false;

    /**
     * quit() clears this together with the KeyHasLogin preference.
     */
    public boolean keyLoggedIn = false;

    /**
     * 加密SDK
     */
    public SDK secSdk;
    /**
     * Second SDK instance; quit() logs out both this one and secSdk on the executor thread.
     */
    public SDK secSdkSecondary;

    /**
     * Upper-cased id from DeviceIdUtils, also copied to XmppConfig2.deviceId and saved under
     * DeviceSN, so all three hold the same value.
     */
    public String deviceId;
    public String deviceType;
    public boolean isTablet;
    /** The same as isTablet, under the name most screens use. */
    public boolean isPad;
    /** True while the contacts tab shows the organisation beside the list (tablets). */
    public boolean isContactsPage;

    /**
     * Rounded-corner preset with the raw_pic placeholder, also reachable as displayOptions;
     * AppDescriptionAct uses it for the app icon.
     */
    public DisplayImageOptions picOptions;

    /**
     * Square preset with the pic_thumb_bg placeholder; AppDescriptionAct uses it for promotional
     * images.
     */
    public DisplayImageOptions thumbOptions;

    /** The same as picOptions. */
    public DisplayImageOptions displayOptions;

    /** The same single-thread executor as executor. */
    public ExecutorService threadPool;

    /**
     * quit() finishes every non-null entry here and then empties the list, so it only closes
     * activities that other code has added.
     */
    public List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // Runs first so that isTablet, deviceId and the executor exist before the lifecycle
        // callback and the later startup steps read them.
        initDeviceInfo();

        AppEnvironment.init();

        initImageLoader();

        SdkManager.getInstance().init(this);

        // Writes the fixed value Product under the Version key on every start, replacing any
        // earlier value.
        PreferenceUtils.put(this, "Version", "Product");

        // Leaves only fatal or error output from the Cube, pull-to-refresh and Cordova loggers.
        CLog.setLogLevel(CLog.LEVEL_FATAL);
        PtrCLog.setLogLevel(PtrCLog.LEVEL_FATAL);
        LOG.setLogLevel(LOG.ERROR);

        // 网络缓存
        int networkCacheActiveSize = 10 * 1024;
        // Both sizes work out to 10 * 1024 = 10240 and are passed as the active and maximum sizes
        // of the request-cache store.
        int networkCacheMaxSize = 10 * 1024;
        RequestCacheManager.init(this, "request-cache", networkCacheActiveSize, networkCacheMaxSize);

        in.srain.cube.Cube.onCreate(this);

        // Only onActivityCreated does any work; the other callbacks are empty.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
                // Tablets get the two-argument applyStatusBar with true and phones get the
                // one-argument form; isTablet is already set because initDeviceInfo ran earlier in
                // onCreate.
                if (!isTablet)
                    ActivityHelper.applyStatusBar(activity);
                else
                    ActivityHelper.applyStatusBar(activity, true);
            }
        });
    }

    private void initDeviceInfo() {

        isTablet = DeviceUtils.isTablet(this);
        isPad = isTablet;

        deviceId = DeviceIdUtils.getDeviceId(this, isTablet).toUpperCase();
        XmppConfig2.deviceId = deviceId;

        deviceType = DeviceUtils.getDeviceType(this);

        PreferenceUtils.put(this, "DeviceSN", deviceId);
        PreferenceUtils.put(this, "DeviceType", deviceType);

        // Each default is written only when its key is absent, so a stored value survives
        // restarts: isShowKnoxDialog starts as false and VOICE_SPEAKER as true.
        if (!PreferenceUtils.getPrefs(this).contains("isShowKnoxDialog")) {
            PreferenceUtils.put(this, "isShowKnoxDialog", false);
        }

        if (!PreferenceUtils.getPrefs(this).contains("VOICE_SPEAKER")) {
            PreferenceUtils.put(this, "VOICE_SPEAKER", true);
        }

        // A new executor is made only if none exists or the old one is shut down or terminated;
        // threadPool then points at the same object, so the two fields always share one executor.
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newSingleThreadExecutor();
        }
        threadPool = executor;

        // Stops any DownloadService that is still running when the application starts.
        stopService(new Intent(this, DownloadService.class));
    }

    /**
     * 获取EHApplication
     */
    public static EHApplication getInstance() {
        return instance;
    }

    // 初始化图片加载器
    private void initImageLoader() {
        // Disk cache directory for images, at the AppHall2017/Pic path inside the app's own cache
        // storage.
        File cacheDir = StorageUtils.getOwnCacheDirectory(this, "/./AppHall2017/Pic");

        Md5FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();
        // Decoded images in memory are capped at 320x480 and are loaded by three
        // below-normal-priority threads in FIFO order. The memory cache is frequency-limited to 16
        // * 1024 * 1024 bytes (16 MB), and the unlimited disk cache names its files by MD5 hash.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(320, 480)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCache(
                        new UsingFreqLimitedMemoryCache(16 * 1024 * 1024))
                .diskCacheFileNameGenerator(md5FileNameGenerator)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new CustomImageDownloader(this))
                .writeDebugLogs()
                .build();
        // The loader has to be initialised before any displayImage call, which is why this happens
        // in onCreate before any screen opens.
        ImageLoader.getInstance().init(config);

        initDisplayOptions();
    }

    private void initDisplayOptions() {
        // Both presets cache in memory and on disk, scale to exactly the view size and decode as
        // RGB_565; only this one rounds its corners, with a 6 dp radius converted to pixels.
        picOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.raw_pic)
                .showImageForEmptyUri(R.mipmap.raw_pic)
                .showImageOnFail(R.mipmap.raw_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(
                        DensityUtils.dpToPx(this, 6.0F)))
                .build();
        // displayOptions and picOptions refer to the same object.
        displayOptions = picOptions;

        thumbOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic_thumb_bg)
                .showImageForEmptyUri(R.drawable.pic_thumb_bg)
                .showImageOnFail(R.drawable.pic_thumb_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public boolean isLogin() {
        // setLoggedIn writes the same IsLogin key.
        return PreferenceUtils.getBoolean(this, "IsLogin");
    }

    public void setLoggedIn(boolean loggedIn) {
        PreferenceUtils.put(this, "IsLogin", loggedIn);
    }

    /**
     * 安全退出
     */
    public void quit() {

        // MqttClient is disconnected before any state is reset, while MqttConnector is
        // disconnected later, after both services have stopped.
        MqttClient.getInstance(instance).disconnect();

        setLoggedIn(false);
        PreferenceUtils.put(instance, "HasKey", false);
        PreferenceUtils.put(instance, "KeyHasLogin", false);
        PreferenceUtils.put(instance, "PswdHasLogin", false);

        // Key and session preferences are blanked and the apps page index goes back to 0, so the
        // next login starts on the first page.
        PreferenceUtils.put(instance, "KeyType", "");
        PreferenceUtils.put(instance, "KeyNOs", "");
        PreferenceUtils.put(instance, "KeySN", "");
        PreferenceUtils.put(instance, "AppsPageIndex", 0);
        PreferenceUtils.put(instance, "SessionId", "");

        keyLoggedIn = false;
        bindPhoneVisible = false;

        stopService(new Intent(this, DownloadService.class));

        stopService(new Intent(this, XXService.class));

        MqttConnector.getInstance(instance).disconnect();

        ImageLoader.getInstance().clearMemoryCache();

        AppStateManager.getInstance().onDestroy();

        // 清除插件资源
        PluginManager.getInstance().onDestroy();

        // 清空存储的应用信息
        new AppAuthDao(instance).clearAll();

        // Null entries are skipped, and the list is cleared afterwards so it holds no finished
        // activities.
        for (Activity activity : activities) {
            if (activity != null) {
                activity.finish();
            }
        }
        activities.clear();
        // Both secLogout calls run on the executor thread rather than the caller's; a failure to
        // submit, such as a rejection from a shut-down executor, is caught and printed.
        try {
            executor.submit(new Runnable() {

                @Override
                public void run() {
                    instance.secSdk.secLogout();
                    instance.secSdkSecondary.secLogout();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener type held by the public stateListeners list.
     */
    public interface OnStateChangeListener {
        void onStateChanged();
    }

    public ArrayList<OnStateChangeListener> stateListeners = new ArrayList<OnStateChangeListener>();

}
