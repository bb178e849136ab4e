/* Stand-in for the WeChat share SDK's WXTextObject (com.tencent.mm.sdk.modelmsg). */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
