/* Stand-in for Xiaomi's push service client (com.xiaomi.mipush.sdk.MiPushClient), a vendor service that is not present here: registering is accepted and nothing is ever pushed. */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }
}
