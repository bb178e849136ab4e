/*
 * Runs downloads requested through start intents, each one keyed by its download path.
 * onStartCommand reads a DownloadFile extra, shows a notification, starts a once-a-second timer
 * for that path and passes the file to downloader with a DownloadIdListener. That listener writes
 * each state change to DownloadDao, then posts to handler so the DownloadListener registered for
 * the same path is called. The notifications, progressTimers and static listeners maps all share
 * the download path as key, and the timer reads status back from the database to redraw the
 * notification. A connectivity broadcast, or onDestroy, calls downloader.w for every path that
 * still has a notification.
 */
package cn.com.galnevan.EnterpriseHall.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.model.DownloadFile;
import cn.com.galnevan.EnterpriseHall.db.DownloadDao;

import in.srain.cube.util.CLog;
import in.srain.cube.f.f;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DownloadService extends Service {

    /**
     * 全局TAG
     */
    public static final String TAG = DownloadService.class.getSimpleName();
    private NotificationManager mNotificationManager;
    private DownloadDao dbHelper;
    /**
     * Created once in onCreate through cn.a.a.a.f.u(this); everywhere else in this service,
     * downloader.w is called with a download path.
     */
    private cn.a.a.a.f downloader;
    /**
     * 是否下载中
     */
    private boolean downloading;

    /**
     * 通知栏
     */
    private Map<String, NotificationHolder> notifications;
    /**
     * 进度定时器
     */
    private Map<String, ScheduledExecutorService> progressTimers;

    /**
     * 下载回调
     */
    public static interface DownloadListener {
        /**
         * 开始下载前
         */
        void onPrepare();

        /**
         * 开始
         */
        void onStart(String fileName, String realUrl, int fileLength);

        /**
         * 更新下载进度
         *
         * @param progress 下载进度值
         */
        void onProgress(int progress);

        /**
         * 结束下载
         *
         * @param file 下载完成后的 File 类
         */
        void onFinish(File file);

        /**
         * 停止下载
         *
         * @param progress 停止时的下载进度
         */
        void onStop(int progress);

        /**
         * 发生错误
         */
        void onError(int status, String e);
    }

    /**
     * Static, so callers can register by download path without a service instance. Each path holds
     * at most one listener, and the entry is dropped after finish, stop or error.
     */
    public static ConcurrentHashMap<String, DownloadListener> listeners = new ConcurrentHashMap<String, DownloadListener>();

    /**
     * Replaced by a new empty Intent each time a notification is built or completes; only the
     * latest one is kept.
     */
    private Intent pendingIntent;

    /**
     * Created while the service is constructed, so posted work runs on that thread's looper; every
     * DownloadListener call and every timer-driven notification update goes through it.
     */
    private Handler handler = new Handler();

    /**
     * Registered in onCreate for connectivity-change broadcasts and unregistered in onDestroy.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // When f.qx().ac(context) returns false, the shared downloading flag is cleared and
            // downloader.w is called for each path that has a notification.
            if (!f.qx().ac(context)) {
                downloading = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (String key : notifications.keySet()) {
                            downloader.w(key);
                        }
                    }
                });
            }
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        downloader = cn.a.a.a.f.u(this);
        downloader.G(true);
        downloader.X(1);
        dbHelper = new DownloadDao(this);
        // Both maps are plain HashMaps created here, so any method that uses them must run after
        // onCreate.
        notifications = new HashMap<String, NotificationHolder>();
        progressTimers = new HashMap<String, ScheduledExecutorService>();
        // 注册监听
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null gives binding clients no binder; the service is driven only by start
        // intents.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without a "DownloadFile" extra yields null, and nothing starts.
        DownloadFile downloadFile = (DownloadFile) intent.getSerializableExtra("DownloadFile");
        if (downloadFile != null) {
            // 更新通知栏
            updateNotification(downloadFile);
            CLog.d(TAG, "开始下载...");
            CLog.d(TAG, "saveFilePath = " + downloadFile.getSaveUri() + "/" + downloadFile.getFileName());
            // 开始下载
            downloading = true;
            // 设置进度定时器
            startProgressTimer(downloadFile.getDownloadPath());
            // The DownloadIdListener built here is this download's only link back to the database
            // row, the notification and the registered DownloadListener.
            downloader.a(downloadFile.getFileName(), downloadFile.getDownloadPath(),
                    downloadFile.getSaveUri(), new DownloadIdListener(downloadFile));
        }
        // 服务被杀死后不会自动重启
        return START_NOT_STICKY;
    }


    /**
     * Adapts downloader callbacks for one DownloadFile. Each callback updates the in-memory
     * downloadFile and its database row on the calling thread, then posts the listener call to
     * handler. The listener is looked up by path only when the post runs, so one added or removed
     * in between is respected.
     */
    private class DownloadIdListener implements cn.a.a.b.a {

        private DownloadFile downloadFile;
        /**
         * Cached at construction; every map lookup in the callbacks uses this value.
         */
        private String downloadPath;

        public DownloadIdListener(DownloadFile downloadFile) {
            this.downloadFile = downloadFile;
            this.downloadPath = downloadFile.getDownloadPath();
            CLog.d(TAG, "MyIDListener------>>> " + downloadPath);
        }

        // 下载请求准备完成
        @Override
        public void onPrepare() {
            CLog.d(TAG, "IDListener onPrepare...");
            downloadFile.setStatus(DownloadFile.DownloadState.DOWNLOAD_START.ordinal());
            // exists decides between insert and update, so a path already stored is updated rather
            // than inserted a second time.
            if (!dbHelper.exists(downloadPath)) {
                // 保存下载数据
                dbHelper.insert(downloadFile);
            } else {
                // 更新下载数据进度
                dbHelper.update(downloadFile);
            }
            handler.post(new Runnable() {
                public void run() {
                    DownloadListener listener = listeners.get(downloadPath);
                    if (listener != null) {
                        listener.onPrepare();
                    }
                }
            });
        }

        // 开始下载
        @Override
        public void onStart(final String fileName, final String realUrl,
                            final int fileLength) {
            CLog.d(TAG, "IDListener onStart...");
            // The stored length is what onStop later checks before it records a cancel.
            downloadFile.setFileLength(fileLength);
            downloadFile.setStatus(DownloadFile.DownloadState.DOWNLOAD_START.ordinal());
            // 更新下载数据
            dbHelper.updateFileLength(downloadFile);
            handler.post(new Runnable() {
                public void run() {
                    DownloadListener listener = listeners.get(downloadPath);
                    if (listener != null) {
                        listener.onStart(fileName, realUrl, fileLength);
                    }
                }
            });
        }

        // 下载过程中
        @Override
        public void onProgress(final int progress) {
            CLog.d(TAG, "IDListener onProgress...   " + progress);
            downloadFile.setStatus(DownloadFile.DownloadState.DOWNLOAD_PROGRESS.ordinal());
            downloadFile.setProgress(progress);
            // 更新下载数据
            dbHelper.update(downloadFile);
            handler.post(new Runnable() {
                public void run() {
                    DownloadListener listener = listeners.get(downloadPath);
                    if (listener != null) {
                        listener.onProgress(progress);
                    }
                }
            });
        }

        // 下载完成
        @Override
        public void onFinish(final File file) {
            CLog.d(TAG, "IDListener onFinish...");
            // Stopping the timer before the completed status is written keeps later ticks from
            // redrawing this notification.
            stopProgressTimer(downloadPath);
            downloader.w(downloadPath);
            downloadFile.setStatus(DownloadFile.DownloadState.DOWNLOAD_COMPLETED.ordinal());
            // Forced to 100 because updateNotification shows the completed text for
            // DOWNLOAD_COMPLETED only when progress is exactly 100, and shows the failure text
            // otherwise.
            downloadFile.setProgress(100);
            dbHelper.update(downloadFile);
            updateNotification(downloadFile);
            handler.post(new Runnable() {
                public void run() {
                    DownloadListener listener = listeners.get(downloadPath);
                    if (listener != null) {
                        listener.onFinish(file);
                    }
                    // The listener is dropped once it has been called, so a later download of the
                    // same path needs addListener again.
                    removeListener(downloadPath);
                    // Removal waits 300 ms after the listener runs, so the completed notification
                    // shows briefly before it is cancelled and its entry leaves notifications.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 删除通知栏
                            removeNotification(downloadPath);
                        }
                    }, 300);
                }
            });
        }

        // 停止下载(手动)
        @Override
        public void onStop(final int bw) {
            CLog.d(TAG, "IDListener onStop...   " + bw);
            // Example: with fileLength 1000, bw 400 goes on to record a cancel, while bw 1000, or
            // any bw when fileLength is 0 or below, returns with nothing changed.
            if (downloadFile.getFileLength() <= 0 || bw >= downloadFile.getFileLength())
                return;
            stopProgressTimer(downloadPath);
            downloader.w(downloadPath);
            downloadFile.setStatus(DownloadFile.DownloadState.DOWNLOAD_CANCEL.ordinal());
            // 更新下载数据
            dbHelper.update(downloadFile);
            // The notification stays after a stop, showing the failure text; only onFinish
            // schedules its removal.
            updateNotification(downloadFile);
            handler.post(new Runnable() {
                public void run() {
                    DownloadListener listener = listeners.get(downloadPath);
                    if (listener != null) {
                        listener.onStop(bw);
                    }
                    removeListener(downloadPath);
                }
            });
        }

        // 下载过程中发生错误
        @Override
        public void onError(final int status, final String e) {
            CLog.d(TAG, "IDListener onError...");
            // Same teardown order as onStop, but with no length check, so every error is recorded
            // as DOWNLOAD_FAIL and its notification is kept.
            stopProgressTimer(downloadPath);
            downloader.w(downloadPath);
            downloadFile.setStatus(DownloadFile.DownloadState.DOWNLOAD_FAIL.ordinal());
            // 更新下载数据
            dbHelper.update(downloadFile);
            // 更新通知栏
            updateNotification(downloadFile);
            handler.post(new Runnable() {
                public void run() {
                    // 回调
                    DownloadListener listener = listeners.get(downloadPath);
                    if (listener != null) {
                        listener.onError(status, e);
                    }
                    removeListener(downloadPath);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // 注销监听
        unregisterReceiver(networkReceiver);
        // Clearing the flag lets any still-scheduled timer shut itself down on its next tick,
        // since clear() below only empties progressTimers without shutting its executors down.
        downloading = false;
        for (String key : notifications.keySet()) {
            downloader.w(key);
            // Every path that still holds a notification also has its database row deleted; paths
            // whose notification was already removed keep their rows.
            dbHelper.delete(key);
            mNotificationManager.cancel(notifications.get(key).notificationId);
        }
        // clear() also empties the static listeners map, so listeners registered for any path are
        // lost when the service is destroyed.
        clear();
        super.onDestroy();
    }

    /**
     * 开始定时器，定时更新通知上的内容
     */
    public void startProgressTimer(final String downloadPath) {
        // One timer per path: a second call for a path whose timer is still running does nothing.
        if (!progressTimers.containsKey(downloadPath) || progressTimers.get(downloadPath).isShutdown()) {
            // Each path gets its own single-thread scheduler, which first runs 1 second after
            // scheduling and then once every second.
            final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // The check reads the one service-wide flag, so once it is false every path's
                    // timer shuts itself down on its next tick.
                    if (downloading) {
                        // The row is read on the scheduler thread and only the notification update
                        // is posted to handler; rows in DOWNLOAD_WAIT are not drawn.
                        final DownloadFile downloadFile = dbHelper.query(downloadPath);
                        if (downloadFile.getStatus() != DownloadFile.DownloadState.DOWNLOAD_WAIT.ordinal()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips paths whose notification was removed between the read
                                    // and this post, so updateNotification does not rebuild a
                                    // notification for a finished download.
                                    if (notifications.containsKey(downloadPath)) {
                                        updateNotification(downloadFile);
                                    }
                                }
                            });
                        }
                    } else {
                        scheduler.shutdownNow();
                    }
                }
            }, 1, 1, TimeUnit.SECONDS);
            // put replaces any shut-down scheduler left under the same path.
            progressTimers.put(downloadPath, scheduler);
        }
    }

    /**
     * A path with no timer is ignored; otherwise the executor is shut down if it is still running
     * and its entry removed, so a later startProgressTimer creates a new one.
     */
    public void stopProgressTimer(String downloadPath) {
        if (progressTimers.containsKey(downloadPath)) {
            ScheduledExecutorService scheduler = progressTimers.get(downloadPath);
            try {
                if (!(scheduler.isShutdown() || scheduler.isTerminated())) {
                    scheduler.shutdownNow();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressTimers.remove(downloadPath);
        }
    }

    /**
     * Keyed by download path, the same key DownloadIdListener uses to look the listener up when
     * each callback is posted.
     */
    public static void addListener(String downloadPath, DownloadListener listener) {
        removeListener(downloadPath);
        listeners.put(downloadPath, listener);
    }

    public static void removeListener(String downloadPath) {
        if (listeners.containsKey(downloadPath)) {
            listeners.remove(downloadPath);
        }
    }

    /**
     * Static, so it empties listeners without a service instance; clear() also empties this
     * instance's maps.
     */
    public static void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * Only references are dropped: executors are not shut down and notifications are not cancelled
     * here, which is why onDestroy cancels notifications before calling this.
     */
    public void clear() {
        notifications.clear();
        listeners.clear();
        progressTimers.clear();
    }

    /**
     * Cancels by the stored id, then forgets the entry, so a later updateNotification for the same
     * path builds a new notification with a new id.
     */
    public void removeNotification(String downloadPath) {
        if (notifications.containsKey(downloadPath)) {
            mNotificationManager.cancel(notifications.get(downloadPath).notificationId);
        }
        notifications.remove(downloadPath);
    }

    /**
     * 更新通知栏
     *
     * @param downloadFile 下载文件
     */
    private void updateNotification(DownloadFile downloadFile) {
        CLog.d(TAG, "更新通知栏..." + downloadFile.getStatus());
        Notification notification;
        int notificationId;
        String downloadPath = downloadFile.getDownloadPath();
        // The first call for a path builds the notification and picks an id; later calls reuse
        // both, so the same status-bar entry is redrawn instead of a new one being added.
        if (!notifications.containsKey(downloadPath)) {
            Notification.Builder mBuilder = new Notification.Builder(this).setSmallIcon(R.mipmap.icon)
                    .setWhen(System.currentTimeMillis()).setAutoCancel(true);
            pendingIntent = new Intent();
            // 设置点击结果
            mBuilder.setContentIntent(PendingIntent.getActivity(this, 0, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            notification = mBuilder.getNotification();
            // The id may be any int; kept in NotificationHolder, it is the only handle used to
            // cancel this notification.
            notificationId = new Random().nextInt();
            NotificationHolder holder = new NotificationHolder();
            holder.notification = notification;
            holder.notificationId = notificationId;
            notifications.put(downloadPath, holder);
        } else {
            NotificationHolder holder = notifications.get(downloadPath);
            notification = holder.notification;
            notificationId = holder.notificationId;
        }
        // 通知栏 view
        notification.contentView = new RemoteViews(getPackageName(), R.layout.app_download_notification);
        notification.contentView.setTextViewText(R.id.tv_download_name, downloadFile.getAppName());
        int progress = downloadFile.getProgress();
        // With no recorded length the bar is shown empty, whatever progress is stored.
        if (downloadFile.getFileLength() == 0) {
            progress = 0;
        }
        // Max is 100, so progress is read as a percentage.
        notification.contentView.setProgressBar(R.id.progressbar, 100, progress, false);
        // Failure and cancel share one text, so a stopped download reads the same as a failed one
        // in the notification.
        if (downloadFile.getStatus() == DownloadFile.DownloadState.DOWNLOAD_FAIL.ordinal()
                || downloadFile.getStatus() == DownloadFile.DownloadState.DOWNLOAD_CANCEL.ordinal()) {
            notification.contentView.setTextViewText(R.id.tv_download_rate, getString(R.string.app_download_failure));
        } else if (downloadFile.getStatus() == DownloadFile.DownloadState.DOWNLOAD_COMPLETED.ordinal()) {
            if (progress == 100) {
                notification.contentView.setTextViewText(R.id.tv_download_rate, getString(R.string.app_download_completed));
                pendingIntent = new Intent();
                // On completion the tap action changes from an activity PendingIntent to a
                // broadcast one; both use request code 0 with FLAG_UPDATE_CURRENT.
                notification.contentIntent = PendingIntent.getBroadcast(this, 0, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                notification.contentView.setTextViewText(R.id.tv_download_rate, getResources().getString(R.string.app_download_failure));
            }
        } else {
            // Any other status shows the stored progress as text, e.g. 42 becomes "42%"; this uses
            // getProgress, not the zeroed bar value.
            notification.contentView.setTextViewText(R.id.tv_download_rate, downloadFile.getProgress() + "%");
        }
        // Notifying with an id already shown replaces that notification in place.
        mNotificationManager.notify(notificationId, notification);
    }

    /**
     * Pairs a notification with its id, so every update and the cancel for one path reach the same
     * status-bar entry.
     */
    private class NotificationHolder {

        public Notification notification;

        public int notificationId;
    }
}
