/*
 * Callbacks through which group QR codes are passed on with their context and group id.
 */
package com.yuntongxun.plugin.zxing;

import android.content.Context;

public interface GroupQRCodeListener {
    void onQRCodeListener(Context context , String groupId , String groupNumber);
    void onQRCodeCheckListener(Context context , String groupId , String qrCodeText);
}
