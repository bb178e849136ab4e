/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): the receiver the SDK hands messages and notices to
 * when the app has set no chat receive listener. */
package com.yuntongxun.ecsdk.booter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMultiDeviceState;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

public abstract class ECNotifyReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.yuntongxun.ecsdk.action.NOTIFY";
    public static final String EXTRA_KIND = "ecsdk_kind";
    public static final String EXTRA_ITEM = "ecsdk_item";

    private Context context;

    public Context getContext() {
        return context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (intent == null || !ACTION.equals(intent.getAction())) return;
        String kind = intent.getStringExtra(EXTRA_KIND);
        if ("message".equals(kind)) {
            onReceivedMessage(context, (ECMessage) intent.getParcelableExtra(EXTRA_ITEM));
        } else if ("notify".equals(kind)) {
            onReceiveMessageNotify(context, (ECMessageNotify) intent.getParcelableExtra(EXTRA_ITEM));
        } else if ("group".equals(kind)) {
            onReceiveGroupNoticeMessage(context, (ECGroupNoticeMessage) intent.getParcelableExtra(EXTRA_ITEM));
        }
    }

    public abstract void onReceivedMessage(Context context, ECMessage message);

    public abstract void onCallArrived(Context context, Intent intent);

    public abstract void onReceiveGroupNoticeMessage(Context context, ECGroupNoticeMessage notice);

    public abstract void onNotificationClicked(Context context, int notifyType, String sender);

    public abstract void onReceiveMessageNotify(Context context, ECMessageNotify notify);

    public void onReceiveServerUndefineMessage(Context context, String msg) {
    }

    public void onReceiveMultiDeviceState(Context context, ECMultiDeviceState... states) {
    }
}
