/* Stand-in for the WeChat share SDK's WXVideoObject (com.tencent.mm.sdk.modelmsg). */
package com.tencent.mm.sdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;
}
