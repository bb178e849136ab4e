/* Stand-in for the WeChat share SDK's WXMusicObject (com.tencent.mm.sdk.modelmsg). */
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
}
