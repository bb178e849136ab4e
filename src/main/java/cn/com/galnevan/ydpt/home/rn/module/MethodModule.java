package cn.com.galnevan.ydpt.home.rn.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.action.HomeReactAction;
import cn.com.galnevan.ydpt.home.rn.async.AsyncCallback;

/**
 * The home page's account calls: log in to the hall and log out.
 */
public class MethodModule extends ReactContextBaseJavaModule {

    public MethodModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "MethodModule";
    }

    public void login(String account, String password, AsyncCallback<String> callback) {
        HomeReactAction action = MPApplication.getApplication().getHomeReactAction();
        if (action == null) {
            if (callback != null) callback.onFailure("home not started");
            return;
        }
        action.login(account, password, callback);
    }

    /**
     * Logs the user out of the hall and of the secure sessions; the home returns to its logged-out state.
     */
    public void logout() {
        HomeReactAction action = MPApplication.getApplication().getHomeReactAction();
        if (action != null) action.logout();
    }
}
