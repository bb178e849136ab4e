package com.yuntongxun.plugin.common.common.utils;

import android.app.Activity;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Small helpers of the plug-in screens.
 */
public class RongXInUtils {

    /** The activity's task, for logs. */
    public static String getTask(Activity activity) {
        return "#" + activity.getTaskId() + (activity.isTaskRoot() ? " root" : "");
    }

    /** Makes the web addresses in the text open on a tap. */
    public static void setUrlClickAction(Context context, TextView textView) {
        Linkify.addLinks(textView, Linkify.WEB_URLS);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
