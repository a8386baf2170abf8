// Stand-in for the old WeChat SDK's WXAPIFactory (not served by any registry): the API answers from the package manager whether the WeChat app is installed (it is not on this machine) and hands shares to it as a plain send intent.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public final class WXAPIFactory {
    private static final String WECHAT = "com.tencent.mm";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext());
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String registeredAppId;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            registeredAppId = appId;
            return isWXAppInstalled();
        }

        @Override
        public void unregisterApp() {
            registeredAppId = null;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return isWXAppInstalled();
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            // As with the WeChat app, an API need not have registered itself: the app id was registered once for the app.
            if (!isWXAppInstalled() || req == null || req.message == null) {
                Log.w("WXAPI", "not sent (" + (req == null ? null : req.transaction) + "): no WeChat app or message");
                return false;
            }
            WXMediaMessage message = req.message;
            String url = message.mediaObject instanceof WXWebpageObject ? ((WXWebpageObject) message.mediaObject).webpageUrl
                    : message.mediaObject instanceof WXVideoObject ? ((WXVideoObject) message.mediaObject).videoUrl : null;
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, message.title)
                    .putExtra(Intent.EXTRA_TEXT, message.description + (url == null ? "" : "\n" + url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
    }
}
