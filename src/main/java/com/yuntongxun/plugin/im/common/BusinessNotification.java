package com.yuntongxun.plugin.im.common;

import android.app.Notification;
import android.content.Context;

/**
 * The application badge: the unread count is carried on the notification, where launchers that
 * show badges read it.
 */
public class BusinessNotification {

    private static int sBadgeCount;

    public static void setAppBadgeCount(Context context, Notification notification, int count) {
        sBadgeCount = Math.max(count, 0);
        if (notification != null) {
            notification.number = sBadgeCount;
        }
    }

    public static int getAppBadgeCount() {
        return sBadgeCount;
    }
}
