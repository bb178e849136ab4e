/*
 * Base for the app's fragments. It inflates getLayoutId and hands the view to initContentView,
 * passes enter data to onArgsReceived, and hides the keyboard on leave. It can bind the XMPP
 * service XXService: on connect it registers itself as a connection listener and, if the service
 * is not yet authenticated, asks for a reconnect or starts the service. It then waits for
 * onLoginResult with code 0 before calling onAuthenticated. It also swaps child fragments into a
 * container and remembers the last one in currentFragment.
 */
package cn.com.galnevan.EnterpriseHall.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.util.AppManager;
import cn.com.galnevan.EnterpriseHall.xmpp.service.ConnectionListener;
import cn.com.galnevan.EnterpriseHall.xmpp.service.XXService;

import in.srain.cube.app.CubeFragment;

public abstract class BaseFragment extends CubeFragment implements
        ConnectionListener {

    /**
     * Set while the service is bound and connected; cleared on disconnect and in onDestroy.
     */
    public XXService xxService;
    /**
     * True from a requested login until the first successful onLoginResult, so onAuthenticated
     * fires once per request.
     */
    public boolean authPending;

    public BaseActivity getBaseActivity() {
        // Null when the fragment is not attached; the cast assumes the host is a BaseActivity.
        return (BaseActivity) getContext();
    }

    @Override
    public void onLeave() {
        super.onLeave();
        if (getBaseActivity() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getBaseActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The focused view supplies the window token; with no focus there is nothing to hide.
            if (getBaseActivity().getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(getBaseActivity().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState) {
        // Inflated with no parent, so the container argument goes unused here.
        View view = inflater.inflate(getLayoutId(), null);
        if (view != null) {
            initContentView(view);
        }
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (xxService != null) {
            // Stops the service from calling back into a destroyed fragment.
            xxService.removeConnectionListener(this);
            xxService = null;
        }
    }

    /** The data the fragment was opened with (the host's intent). */
    @Override
    public void onEnter(Object data) {
        super.onEnter(data);
        onArgsReceived(data);
    }

    public void onArgsReceived(Object args) {
    }

    public BaseActivity getHostActivity() {
        return getBaseActivity();
    }

    public BaseActivity getAttachedActivity() {
        return getBaseActivity();
    }

    public BaseActivity getFragmentContext() {
        return getBaseActivity();
    }

    public BaseActivity getAppContext() {
        return getBaseActivity();
    }

    /** The child fragment shown last by switchFragment. */
    public BaseFragment currentFragment;

    /**
     * Shows a new child fragment of the class in the container (a pad's detail pane), handing it the
     * intent through onArgsReceived.
     */
    public void switchFragment(int containerId, Class<?> cls, Intent intent) {
        try {
            // Needs a public no-argument constructor. Any failure, including the casts below, is
            // only logged, and the shown child stays as it was.
            Object instance = cls.newInstance();
            // A BaseFragment gets the intent right away, before it is attached. Other fragments
            // get the intent's extras as arguments, and a null intent leaves them none.
            if (instance instanceof BaseFragment) {
                ((BaseFragment) instance).onArgsReceived(intent);
            } else if (intent != null) {
                ((android.support.v4.app.Fragment) instance).setArguments(intent.getExtras());
            }
            // commitAllowingStateLoss lets the swap run after state is saved, but such a change
            // can be lost if the activity is restored.
            getChildFragmentManager().beginTransaction().replace(containerId,
                    (android.support.v4.app.Fragment) instance).commitAllowingStateLoss();
            currentFragment = instance instanceof BaseFragment ? (BaseFragment) instance : null;
        } catch (Exception e) {
            in.srain.cube.util.CLog.d("BaseFragment", "switchFragment " + cls + ": " + e);
        }
    }

    /** The child fragment of that class, or null. */
    public BaseFragment findFragment(Class<? extends BaseFragment> cls) {
        // Returns the first match; null entries in the list fail isInstance and are skipped.
        for (android.support.v4.app.Fragment f : getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (BaseFragment) f;
            }
        }
        return null;
    }

    public void replaceFragment(int containerId, Class<?> cls, Intent intent) {
        switchFragment(containerId, cls, intent);
    }

    public void showFragment(int containerId, Class<?> cls, Intent intent) {
        switchFragment(containerId, cls, intent);
    }

    public void switchContent(int containerId, Class<?> cls, Intent intent) {
        switchFragment(containerId, cls, intent);
    }

    public void showContent(int containerId, Class<?> cls, Intent intent) {
        switchFragment(containerId, cls, intent);
    }

    public abstract int getLayoutId();

    public abstract void initContentView(View view);

    public void onAuthenticated() {
    }

    //unbind XMPPService
    public void unbindXmppService() {
        try {
            // Unbinds whether or not a connection has been made. IllegalArgumentException, thrown for
            // a connection that is not bound, is logged and ignored.
            if (serviceConnection != null) {
                getContext().unbindService(serviceConnection);
            }
        } catch (IllegalArgumentException e) {
            in.srain.cube.util.CLog.d(
                    "BaseFragment",
                    "unbindXMPPService exception : "
                            + e.getLocalizedMessage());
        }
    }

    //bind XMPPService
    public void bindXmppService() {
        Intent mServiceIntent = new Intent(getContext(), XXService.class);
        // BIND_AUTO_CREATE creates the service if needed, and the result arrives in
        // serviceConnection, which stores xxService.
        getContext().bindService(mServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onLoginResult(int code, String message) {
        // Only code 0 counts as success, and only while a login is pending.
        if (authPending && code == 0) {//auth successfully
            authPending = false;
            onAuthenticated();
        }
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            in.srain.cube.util.CLog.d("BaseFragment", "BaseFragment onServiceConnected...");
            // LocalBinder hands back the service object itself, which works only for a service in
            // the same process.
            xxService = ((XXService.LocalBinder) service).getService();
            xxService.addConnectionListener(BaseFragment.this);

            // If the service is already authenticated, onAuthenticated runs now. Otherwise, when
            // the qx().ac check passes, a login is marked pending and triggered by the reconnect
            // broadcast to a running service or by starting the service; when the check fails, the
            // no-network tip is shown.
            if (!(xxService.isAuthenticated())) {
                if (in.srain.cube.f.f.qx().ac(getContext())) {
                    authPending = true;
                    if (AppManager.getInstance(getContext()).isServiceRunning(XXService.class
                            .getCanonicalName())) {
                        getContext().sendBroadcast(new Intent(
                                "cn.com.galnevan.AppHall2016.RECONNECT_ALARM"));
                    } else {
                        getContext().startService(
                                new Intent(getContext(), XXService.class));
                    }
                } else
                    getBaseActivity().showToast(R.string.im_no_network_tip);
            } else
                onAuthenticated();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            in.srain.cube.util.CLog.d("BaseFragment", "BaseFragment onServiceDisconnected...");
            // Drops the listener and the reference, so later calls see no service until the next
            // connect.
            xxService.removeConnectionListener(BaseFragment.this);
            xxService = null;
        }
    };
}
