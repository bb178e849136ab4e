package cn.com.galnevan.EnterpriseHall.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;

import java.util.List;

/**
 * Device facts the base classes ask for: silent mode and whether a service runs.
 */
public class AppManager {

    private static AppManager instance;

    private final Context context;

    private AppManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppManager(context);
        }
        return instance;
    }

    /** The ringer is silent or vibrate-only. */
    public boolean isSilentMode() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio != null && audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /** className: the service's full class name. */
    public boolean isServiceRunning(String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am == null ? null : am.getRunningServices(200);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }
}
