/* Stand-in for the WeChat share SDK's WXWebpageObject (com.tencent.mm.sdk.modelmsg). */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
