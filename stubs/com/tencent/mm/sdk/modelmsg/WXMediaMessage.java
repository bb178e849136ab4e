/* Stand-in for the WeChat share SDK's message (com.tencent.mm.sdk.modelmsg.WXMediaMessage). */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;
}
