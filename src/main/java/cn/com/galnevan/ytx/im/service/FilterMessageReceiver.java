/*
 * Logs every broadcast it gets, then ignores it if the context, intent or action is missing, and
 * otherwise compares the action with two fixed action strings.
 */
package cn.com.galnevan.ytx.im.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.yuntongxun.plugin.common.common.utils.LogUtil;

public class FilterMessageReceiver  extends BroadcastReceiver {
    private static final String TAG = LogUtil.getLogUtilsTag(FilterMessageReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(TAG, "[onReceive] context " + context + " intent " + intent);
        if(context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        // The empty-action check above runs first, so equals is never called on a null action
        // here.
        if(intent.getAction().equals("com.yuntongxun.action.intent.imfilter.vidyo.message")) {

        } else if(intent.getAction().equals("com.yuntongxun.action.intent.vidyo.startoff")){

        }

    }
}
