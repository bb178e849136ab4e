package com.yuntongxun.plugin.zxing;

import com.google.zxing.Result;

/**
 * Hears a QR-code scan: started, failed, or the code read.
 */
public interface OnScanQRCodeListener {
    void onScanStart();

    void onScanError(Throwable error);

    void onScanResult(Result result);
}
