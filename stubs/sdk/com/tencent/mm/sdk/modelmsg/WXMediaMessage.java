// Stand-in for the WeChat SDK's WXMediaMessage (com.tencent.mm.sdk.modelmsg): a message to share,
// holding the shared web page, a title and a thumbnail picture's bytes.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public WXWebpageObject mediaObject;
    public String title;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
