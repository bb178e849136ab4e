/* Stand-in for Huawei's push service client (com.huawei.android.pushagent.api.PushManager), a vendor service that is not present here: requests are accepted and nothing is ever pushed. */
package com.huawei.android.pushagent.api;

import android.content.Context;

public class PushManager {
    public static void requestToken(Context context) {
    }

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
    }
}
