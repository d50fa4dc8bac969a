// Stand-in for the WeChat SDK's WXWebpageObject (com.tencent.mm.sdk.modelmsg): a web page link to
// share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
