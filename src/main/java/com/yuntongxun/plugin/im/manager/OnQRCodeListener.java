package com.yuntongxun.plugin.im.manager;

import android.content.Context;

import com.google.zxing.Result;
import com.yuntongxun.plugin.zxing.OnScanQRCodeListener;

/**
 * The host scans QR codes and handles what was read.
 */
public interface OnQRCodeListener {
    void onStartScanQRCode(Context context, String title, OnScanQRCodeListener listener);

    void onStartQRResultCode(Context context, Result rawResult);
}
