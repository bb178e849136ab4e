/*
 * Stand-in for the Tencent map SDK's CancelableCallback (vendor SDK, not served): end of a camera animation.
 */
package com.tencent.tencentmap.mapsdk.map;

public interface CancelableCallback {

    void onCancel();

    void onFinish();
}
