/*
 * Wraps FIDO SDK initialisation and support checks as RxJava observables. These do the SDK work on
 * the io scheduler and deliver results on the Android main thread. It also holds one shared
 * semaphore gate with a cancel flag: a thread waits in acquireLock until another calls
 * releaseLock, which writes isCancelQRLogin before releasing so the woken thread can read it.
 */
package galnevan.ydpt.fido.control;

import android.app.Activity;

import com.gmrz.appsdk.FIDOReInfo;
import com.gmrz.appsdk.FidoAppSDK;
import com.gmrz.appsdk.commlib.api.FidoParam;
import com.gmrz.appsdk.commlib.api.FidoStatus;
import com.gmrz.appsdk.commlib.api.FidoType;
import com.gmrz.appsdk.commlib.api.IGmrzAdapter;
import com.gmrz.appsdk.commlib.api.UACPlugin;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import galnevan.ydpt.fido.plugin.Faceplugins;

public class FidoControl {

    /**
     * Written by releaseLock, or forced to true when a wait in acquireLock is interrupted.
     */
    public boolean isCancelQRLogin;
    private FidoControl(){}

    public static FidoControl getInstance(){
        return FidoControlHolder.instance;
    }

    /**
     * The instance is created when this nested class is first loaded on the first getInstance
     * call, and class initialisation runs once even under concurrent calls.
     */
    private static class FidoControlHolder{
        private static final FidoControl instance= new FidoControl();
    }

    public Observable<FIDOReInfo> initFido(final Activity activity, final FidoParam param){
        return Observable.just(activity)
                .map(new Function<Activity, FIDOReInfo>() {
                    @Override
                    public FIDOReInfo apply(Activity activity) throws Exception {
                        return FidoAppSDK.getInstance().initFido(activity, param, getRemoteAdapter());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> checkLocalSupportType(final Activity aCtx, FidoType type) {
        return Observable.just(type)
                .map(new Function<FidoType, FIDOReInfo>() {
                    @Override
                    public FIDOReInfo apply(FidoType type) throws Exception {
                        return FidoAppSDK.getInstance().checkSupport(aCtx, type);
                    }
                })
                .map(new Function<FIDOReInfo, Boolean>() {
                    @Override
                    public Boolean apply(FIDOReInfo ic) throws Exception {
                        // Any status other than SUCCESS maps to false.
                        return ic.getStatus() == FidoStatus.SUCCESS;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds a new map on each call, registering a Faceplugins instance as the adapter for the
     * remote face plugin.
     */
    private Map<UACPlugin, IGmrzAdapter> getRemoteAdapter() {
        Map<UACPlugin, IGmrzAdapter> map = new HashMap<>();
        map.put(UACPlugin.REMOTEFACEPLUGIN, new Faceplugins());
        return map;
    }

    /**
     * Starts with zero permits, so acquireLock blocks until releaseLock. A release that comes
     * first leaves a permit, and the next acquire then returns at once.
     */
    private Semaphore semLock = new Semaphore(0, true);

    public void acquireLock() {
        try {
            semLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            isCancelQRLogin = true;
            // Restores the interrupt status that the thrown exception cleared, so code further up
            // can still see it.
            Thread.currentThread().interrupt();
        }
    }

    public void releaseLock(boolean isCancel) {
        isCancelQRLogin = isCancel;
        semLock.release();
    }
}
