/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): runs work on the main thread or on one worker thread. */
package com.yuntongxun.ecsdk.platformtools;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ECHandlerHelper {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ECHandlerHelper");
        t.setDaemon(true);
        return t;
    });

    public static void postRunnOnUI(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void postDelayedRunnOnUI(Runnable r, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }

    public static void postRunnOnThead(Runnable r) {
        WORKER.execute(r);
    }
}
