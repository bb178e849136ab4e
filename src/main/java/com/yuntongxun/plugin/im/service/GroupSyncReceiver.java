/*
 * Turns a broadcast whose action is StartGroupSync into a start of GroupSyncService with the
 * group_sync action. That service then syncs groups only while GroupService.isFirstSync holds. An
 * intent that is null or has an empty action is logged and ignored, and any other action is logged
 * and has no effect.
 */
package com.yuntongxun.plugin.im.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.yuntongxun.plugin.common.common.utils.LogUtil;

public class GroupSyncReceiver extends BroadcastReceiver {
    private static final String TAG = LogUtil.getLogUtilsTag(GroupSyncReceiver.class);
    @Override
    public void onReceive(Context context, Intent intent) {
        // The check runs before getAction().equals below, so that call never sees a null action.
        if(intent == null || TextUtils.isEmpty(intent.getAction())) {
            LogUtil.d(TAG, "[onReceive] intent " + intent);
            return;
        }
        LogUtil.d(TAG, "[onReceive] intent " + intent);

        if (intent.getAction().equals("com.yuntongxun.plugin.im.intent.StartGroupSync")) {
            //执行群组同步
            LogUtil.d(TAG, "[onReceive] setMonthCalendar sync receiver , setMonthCalendar GroupSyncService...");
            Intent groupSyncIntent = new Intent(context, GroupSyncService.class);
            groupSyncIntent.setAction("com.yuntongxun.plugin.im.action.group_sync");
            // startService returns null when no matching service can be found, so a null in the
            // log below means GroupSyncService was not started.
            ComponentName returnServiceName = context.startService(groupSyncIntent);
            LogUtil.d(TAG, "[onReceive] setMonthCalendar result " + returnServiceName);
        }
    }
}
