/* Stand-in for the WeChat share SDK's API (com.tencent.mm.sdk.openapi.IWXAPI), a vendor service: WeChat is not installed here, so every share is refused. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();
}
