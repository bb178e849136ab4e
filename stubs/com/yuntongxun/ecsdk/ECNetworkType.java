/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): the network an online account uses. */
package com.yuntongxun.ecsdk;

public enum ECNetworkType {
    ECNetworkType_NONE, ECNetworkType_WIFI, ECNetworkType_4G, ECNetworkType_3G, ECNetworkType_GPRS, ECNetworkType_LAN, ECNetworkType_OTHER
}
