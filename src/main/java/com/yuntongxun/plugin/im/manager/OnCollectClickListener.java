package com.yuntongxun.plugin.im.manager;

import android.app.Activity;

import com.yuntongxun.ecsdk.ECMessage;

import java.util.List;

/**
 * The host keeps messages the user collects.
 */
public interface OnCollectClickListener {
    void OnCollectClick(Activity context, ECMessage message);

    void OnCollectClick(Activity context, List<ECMessage> messages);
}
