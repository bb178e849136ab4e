/*
 * Posts the system notification for an incoming chat message and keeps the app badge count. notify
 * reads the sound and vibration settings and looks up the conversation. It builds either
 * per-session texts or an unread summary, along with a tap intent chosen by session type. It then
 * loads a large icon on an I/O thread and, on the main thread, creates the channel, builds and
 * posts the notification and updates the badge. mCurrentUnReadCount is shared between notify,
 * which increments it, and updateAppBadgeCount, which overwrites it.
 */
package com.yuntongxun.plugin.im.common;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.SDKCoreHelper;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings;
import com.yuntongxun.plugin.common.common.utils.ECPreferences;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.ui.tools.DoubleTapFilter;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversation;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXConversationTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.common.base.RongXinPortraitureUtils;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.manager.MiniAppHelper;
import com.yuntongxun.plugin.im.proxy.custom.ConversationUser;
import com.yuntongxun.plugin.im.ui.chatting.ChattingActivity;

import java.util.concurrent.ExecutionException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RXNotificationMgr {

    private static final String TAG = "RongXin.RXNotificationMgr";

    /**
     * Counts notifications posted since the last updateAppBadgeCount call; only the main-thread
     * subscriber in notify and updateAppBadgeCount change it.
     */
    private static int mCurrentUnReadCount = 0;

    /**
     * 当收到消息时需要调用此方法显示通知栏
     *
     * @param activityContext  上下文
     * @param senderName       发送者的名称
     * @param sessionId        会话ID，其哈希值用作通知ID
     * @param showNotification 是否显示单个会话的通知内容，否则显示未读汇总
     */
    public static void notify(final Context activityContext, final String senderName, final String sessionId, boolean showNotification) {
        boolean soundAlert = isPlaySound();
        //是否开启震动
        boolean shake = isShake();

        // Settings map to defaults as follows: sound and vibration on gives DEFAULT_ALL. Sound off
        // with vibration on gives DEFAULT_VIBRATE. Sound and vibration both off gives
        // DEFAULT_LIGHTS. Sound on with vibration off gives DEFAULT_SOUND. In the two sound-off
        // cases onlyVibrate is set, and build later masks the value.
        int defaults = Notification.DEFAULT_ALL;
        boolean onlyVibrate = false;
        if (soundAlert && shake) {
            defaults = Notification.DEFAULT_ALL;
        } else if (!soundAlert) {
            onlyVibrate = true;
            defaults = shake ? Notification.DEFAULT_VIBRATE : Notification.DEFAULT_LIGHTS;
        } else {
            defaults = Notification.DEFAULT_SOUND;
        }
        // With no stored conversation for the session, nothing is posted and the badge count is
        // left unchanged.
        final RXConversation conversation = DBRXConversationTools.getInstance().queryConversionBySessionId(sessionId);
        //取消显示通知
        if (conversation == null) {
            return;
        }

        String ticker = null;
        String contentTitle = null;
        String text = null;

        if(showNotification) {
            ticker = getTickerText(activityContext, senderName, conversation);
            contentTitle = getContentTitle(activityContext, senderName, sessionId, conversation.getUserData());
            text = getContentText(activityContext, senderName, conversation);
        }else {
            // The summary path first clears every notification of the app, so only the summary
            // remains visible afterwards.
            forceCancelNotification();
            ticker = RXConfig.APP_NAME;
            int conversationCount = DBRXConversationTools.getInstance().getUnreadSessionCount();
            int recipientsCount = IMPluginManager.getUnReadMsgCount();
            contentTitle = ticker;
            text = conversationCount + "个联系人发来" + recipientsCount + "条消息";
            // This check comes after the cancel above, so with zero unread sessions all
            // notifications are cleared and nothing new is posted.
            if (conversationCount <= 0) {
                return;
            }
        }
        final PendingIntent intent = getPendingIntent(activityContext, sessionId, senderName, conversation.getUserData());
        // Using the session id's hash as the notification id means a new message in the same
        // session replaces that session's earlier notification rather than adding another.
        final int notificationId = sessionId.hashCode();
        final int defines = defaults;
        final boolean vibrate = onlyVibrate;
        final String mTicker = ticker;
        final String mContentTitle = contentTitle;
        final String mText = text;

        // The Glide load inside getLargeBitmap blocks, so subscribeOn(Schedulers.io()) keeps the
        // head-URL value and the map step off the main thread. Only the final subscriber is moved
        // to the main thread.
        Observable.just(conversation == null ? "" : IMPluginHelper.getHeadUrlbyId(activityContext, conversation.getContactId())).map(new Func1<String, Bitmap>() {
            @Override
            public Bitmap call(String s) {
                return getLargeBitmap(activityContext  ,s, conversation);
            }
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                initNotificationChannel();
                Notification build = build(activityContext, mTicker, mContentTitle, mText, intent, defines, vibrate, bitmap);
                build.flags |= Notification.FLAG_AUTO_CANCEL;
                // While the conversation page is alive, nothing is posted and the counter is not
                // incremented.
                if (!RongXinApplicationContext.isConversationPageAlive) {
                    mCurrentUnReadCount += 1;
                    RXNotificationMgr.notify(activityContext, notificationId, build);
                    // The badge shows the running count. For example, three messages arriving
                    // while the page is closed set it to 1, 2, then 3, until updateAppBadgeCount
                    // resets it.
                    BusinessNotification.setAppBadgeCount(activityContext, build, mCurrentUnReadCount);
                }
            }
        });
    }

    /**
     * 设置未读数并更新应用角标
     */
    public static void updateAppBadgeCount(Context activityContext, Notification builder, int unReadCount) {
        // The counter is overwritten even when the context is null; only the badge refresh is
        // skipped.
        mCurrentUnReadCount = unReadCount;
        if (activityContext != null) {
            BusinessNotification.setAppBadgeCount(activityContext, builder, mCurrentUnReadCount);
        }
    }

    /**
     * Posts under the given id; a later call with the same id replaces the earlier notification. A
     * null context is silently ignored.
     */
    public static void notify(Context activityContext, int id, Notification notice) {

        if (activityContext == null) {
            return;
        }

        NotificationManager mNoticeManager = (NotificationManager) activityContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNoticeManager.notify(id, notice);

    }


    /**
     * Picks the icon by session id. Ids starting with G in either case use the group avatar. The
     * one fixed id uses a bundled drawable. All others block on a 200 by 200 centre-cropped Glide
     * load of the URL. Only interruption or execution failures fall back to the launcher icon;
     * other exceptions are not caught here.
     */
    private static Bitmap getLargeBitmap(Context context, String url, RXConversation mSession) {
        Bitmap result = null;
        try {
            if (mSession.getSessionId().toUpperCase().startsWith("G")) {
                result = RongXinPortraitureUtils.getGroupAvatar(context, mSession.getSessionId());
            } else if (mSession.getSessionId().equals("~ytxfa")) {
                result = BitmapFactory.decodeResource(context.getResources(), com.yuntongxun.plugin.im.R.drawable.transfer_file_icon);
            } else {
                result = Glide.with(context).asBitmap().apply(new RequestOptions().centerCrop()).load(url).into(200, 200).get();
            }

        } catch (InterruptedException | ExecutionException e) {

            e.printStackTrace();
            result = BitmapFactory.decodeResource(context.getResources(), DemoUtils.getLauncherIcon(context));
        }

        return result;
    }

    /**
     * Produces name, a colon, then the last content. The sender name is replaced by a fixed string
     * for the rx2 and rx4 sessions and by the parsed title for rx_as_ sessions. A null session
     * yields just the app name.
     */
    private static String getTickerText(Context context, String senderName, RXConversation session) {
        if (session == null) {
            return context.getString(R.string.app_name);
        }
        String notifyUserName = senderName;
        if ("rx2".equals(session.getSessionId())) {
            notifyUserName = context.getString(R.string.ytx_im_monitor_name);
        } else if ("rx4".equals(session.getSessionId())) {
            notifyUserName = context.getString(R.string.ytx_im_atten_dance_name);
        } else if (session.getSessionId().startsWith("rx_as_")) {
            notifyUserName = MiniAppHelper.getInstance().parseTitle(session.getUserData());
        }

        return notifyUserName + ":" + session.getContent();
    }

    /**
     * 新消息提醒内容 标题
     */
    private static String getContentTitle(Context context, String senderName, String sessionId, String userData) {

        // Peer-chat sessions, as judged by isPeerChat, take the group title. This check runs
        // before the fixed ids, so it wins if both would match.
        if (BackwardSupportUtil.isPeerChat(sessionId)) {
            return getChatRoomTitle(context, sessionId);
        } else if ("rx2".equals(sessionId)) {
            return context.getString(R.string.str_monitor_message);
        } else if ("rx4".equals(sessionId)) {
            return context.getString(R.string.ytx_im_atten_dance_name);
        }
        if (sessionId.startsWith("rx_as_")) {
            senderName = MiniAppHelper.getInstance().parseTitle(userData);
        }

        // Falls back to the app name only when the sender name is null; an empty name is returned
        // as is.
        return getContentTitle(context, senderName);
    }

    /**
     * 新消息提醒内容 标题
     */
    private static String getContentTitle(Context context, String senderName) {

        return senderName == null ? context.getResources().getString(R.string.app_name) : senderName;

    }

    private static String getChatRoomTitle(Context activityContext, String groupId) {
        // Uses the locally stored group name when it is neither null nor empty, and otherwise the
        // generic chat-room string.
        ECGroup group = DBECGroupTools.getInstance().getECGroup(groupId);
        if (group != null && !BackwardSupportUtil.isNullOrNil(group.getName())) {
            return group.getName();
        }
        return activityContext.getString(R.string.ytx_chatroom_name);
    }


    /**
     * For the rx4 session, returns the fixed string before the unread check. Otherwise, one or
     * fewer unread messages give the bare content. For example, five unread messages give the
     * formatted count-and-name string followed by a colon and the content.
     */
    private static String getContentText(Context context, String senderName, RXConversation session) {

        String notifyUserName = senderName;
        if (session == null) {
            return "";
        }
        if ("rx2".equals(session.getSessionId())) {
            notifyUserName = context.getString(R.string.ytx_im_monitor_name);

        } else if ("rx4".equals(session.getSessionId())) {
            return context.getString(R.string.ytx_im_atten_dance_name);

        } else if (session.getSessionId().startsWith("rx_as_")) {
            notifyUserName = MiniAppHelper.getInstance().parseTitle(session.getUserData());

        }
        if (session.getUnreadCount() <= 1) {
            return session.getContent();
        }
        return context.getString(R.string.ytx_notify_content, session.getUnreadCount(), notifyUserName) + ":" + session.getContent();
    }

    /**
     * Vibration defaults to on when the preferences are unavailable or the key was never written.
     */
    private static boolean isShake() {
        SharedPreferences preferences = ECPreferences.getSharedPreferences();
        if (preferences == null) {
            return true;
        }

        return preferences.getBoolean(ECPreferenceSettings.SETTINGS_NEW_MSG_SHAKE.getId(), true);
    }

    /**
     * Sound defaults to on under the same conditions as isShake.
     */
    private static boolean isPlaySound() {
        SharedPreferences preferences = ECPreferences.getSharedPreferences();
        if (preferences == null) {
            return true;
        }

        return preferences.getBoolean(ECPreferenceSettings.SETTINGS_NEW_MSG_SOUND.getId(), true);
    }

    /**
     * The chatting branch uses the session id's hash as request code; every other branch uses 35.
     * FLAG_UPDATE_CURRENT reuses an existing pending intent
     * whose intent is equal and replaces its extras; extras are not part of that equality.
     */
    private static PendingIntent getPendingIntent(Context context, String sessionId, String senderName, String userData) {

        Intent intent = new Intent();
        //监控消息提醒
        if ("rx2".equals(sessionId)) {
            // The connection state is consulted only after the three fixed session kinds, so rx2,
            // rx4 and rx_as_ sessions open their own screens whether or not the SDK is connected.
            intent.setClassName(context, "com.yuntongxun.plugin.monitor.MonitorMessageListActivity");
        } else if ("rx4".equals(sessionId)) {
            DoubleTapFilter.clear();
            intent.setClassName(context, "com.yuntongxun.rongxin.lite.ui.LauncherUI");
            intent.putExtra("spped_atten_dance_notice", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_ONE_SHOT lets this pending intent fire only once. The clear-top and single-top
            // flags bring an existing instance of the launcher activity forward instead of
            // stacking a new one.
            return PendingIntent.getActivity(context, 35, intent, PendingIntent.FLAG_ONE_SHOT);
        } else if (sessionId.startsWith("rx_as_")) {
            intent.setClassName(context, "com.yuntongxun.plugin.workstore.ui.miniapp.MiniAppMsgListActivity");
            intent.putExtra("appName", MiniAppHelper.getInstance().parseTitle(userData));
            intent.putExtra("appaccount", sessionId);
        } else if (SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS) {
            //推送消息
            if (ConversationUser.PUSH.getId().equals(sessionId)) {
                intent.setComponent(new ComponentName(context, "cn.com.galnevan.ydpt.home.action.HomeReactAction"));
                intent.putExtra("showPushData", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent.setClass(context, ChattingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("recipients", sessionId);
                intent.putExtra("contact_user", senderName);
                return PendingIntent.getActivity(context, sessionId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } else {
            intent.setComponent(new ComponentName(context, "cn.com.galnevan.ydpt.home.action.HomeReactAction"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return PendingIntent.getActivity(context, 35, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * 初始化NotificationChannel
     */
    private static void initNotificationChannel() {
        // Runs on API 26 and above before every build. Creating a channel whose id already exists
        // does not reset the importance the user set for it. The id must match the one passed to
        // the builder in build.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("RongXin_Push", "消息通知", importance);
            channel.setDescription("即时通信服务发送的消息");
            channel.enableLights(true);  //可以设置指示灯
            NotificationManager notificationManager = (NotificationManager) RongXinApplicationContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    static Notification build(Context context, String ticker, String contentTitle, String text, PendingIntent intent, int defaults, boolean onlyVibrate, Bitmap largeIcon) {

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context);
        } else {
            builder = new Notification.Builder(context, "RongXin_Push");
        }
        builder.setAutoCancel(true);
        builder.setTicker(ticker);
        builder.setContentTitle(contentTitle);
        builder.setContentText(text);

        int icon = DemoUtils.getLauncherIcon(context);
        builder.setSmallIcon(icon);

        // The values are an ARGB colour and the on and off times in milliseconds, 300 and 1000.
        builder.setLights(0xff00ff00, 300, 1000);

        builder.setContentIntent(intent);

        // Masking with DEFAULT_VIBRATE keeps only the vibrate bit. The DEFAULT_VIBRATE case stays
        // 2, and the DEFAULT_LIGHTS case becomes 4 & 2 = 0, so no default sound, vibration or
        // lights apply.
        if (onlyVibrate) {
            defaults &= Notification.DEFAULT_VIBRATE;
        }

        LogUtil.d(TAG, "defaults flag " + defaults);

        builder.setDefaults(defaults);

        // A null large icon falls back to the decoded launcher icon.
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        } else {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));
        }

        return builder.build();
    }

    /**
     * Removes every notification this app has posted, not just one session's, and does nothing if
     * the service is unavailable.
     */
    public static void forceCancelNotification() {

        NotificationManager systemService = (NotificationManager) RongXinApplicationContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (systemService == null) {
            return;
        }
        systemService.cancelAll();
    }
}
