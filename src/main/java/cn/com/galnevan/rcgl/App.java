package cn.com.galnevan.rcgl;

import android.provider.Settings;

import galnevan.ydpt.base.frame.BaseApplication;

/**
 * The calendar program's Application: it names the device that the requests report.
 */
public class App extends BaseApplication {
    /**
     * True when each person sets their own alerts: only events with an alert of their own go into the
     * phone's calendar. Otherwise the notice decides, and events that need no alert are left out.
     */
    public static boolean isPersonReminder;

    @Override
    public void onCreate() {
        super.onCreate();
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceType = "Android";
    }
}
