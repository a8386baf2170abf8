// Stand-in for the old WeChat SDK's WXVideoObject (not served by any registry): a video link.
package com.tencent.mm.sdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;
}
