// Stand-in for the old WeChat SDK's IWXAPI (not served by any registry): the calls the code makes on it.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
    boolean registerApp(String appId);

    void unregisterApp();

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** False when the request could not be handed to the WeChat app. */
    boolean sendReq(SendMessageToWX.Req req);
}
