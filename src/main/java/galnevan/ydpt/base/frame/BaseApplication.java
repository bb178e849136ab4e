package galnevan.ydpt.base.frame;

import android.app.Application;

/**
 * Base of the platform's Application classes: keeps the running instance and the device identity
 * that the request helpers send with each call.
 */
public class BaseApplication extends Application {

    private static BaseApplication sApplication;

    public String deviceId;

    public String deviceType;

    public static BaseApplication getApplication() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
    }
}
