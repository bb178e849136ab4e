/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location, not served). There is no positioning
 * service here: the device's position is the setting "baidu.location" ("longitude,latitude,altitude"); with
 * none set, a request reports a failed position. Results reach the listeners on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            requestLocation();
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            if (option.scanSpan >= 1000) {
                handler.postDelayed(scan, option.scanSpan);
            }
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    public boolean isStarted() {
        return started;
    }

    /** Takes one position and reports it. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        BDLocation location;
        try {
            String[] parts = System.getProperty("baidu.location", "").split(",");
            location = new BDLocation(BDLocation.TypeNetWorkLocation, Double.parseDouble(parts[0].trim()),
                    Double.parseDouble(parts[1].trim()), parts.length > 2 ? Double.parseDouble(parts[2].trim()) : 0, "");
        } catch (RuntimeException e) {
            location = new BDLocation(BDLocation.TypeServerError, 0, 0, 0, "");
        }
        final BDLocation result = location;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(result);
                }
            }
        });
        return 0;
    }
}
