/*
 * This callback handles the reply to the live-verification request that VideoTypePopup sends. A
 * successful reply stores the user's verification status in preferences, keyed by uid. It then
 * acts only if the popup has not been shown again since the request, which it checks by comparing
 * the popup's show counter with the value captured at send time. An approved user gets the
 * thumbnail downloaded and saved, and is sent on to the live-show screen if the popup is still
 * visible. An unapproved user is sent to a web page for verification. Failures toast a message and
 * hide the spinner of the current showing.
 */
package com.quavovo.kushow.views.video;

import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BaseWebViewActivity;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.util.PreferenceStore;
import com.quavovo.kushow.util.StatsReporter;
import com.quavovo.rtmplive.model.ResponseStateBean;

class ShowVerifyCallback implements RequestSender.ResultCallback {
    final VideoTypePopup popup;
    /**
     * This holds popup.showCount as it was when the request was made. A later showAtLocation
     * raises the counter, and from then on this reply leaves the UI alone.
     */
    final int requestId;

    ShowVerifyCallback(VideoTypePopup popup, int requestId) {
        this.popup = popup;
        this.requestId = requestId;
    }

    @Override
    public void onResult(int code, String result, int extra, Object userdata) {
        if (code == 200) {
            // The body is parsed once per field read. The response_status object becomes a bean,
            // and only code 0 takes the success branch.
            ResponseStateBean responseStatus = JSON.parseObject(JSON.parseObject(result).getString("response_status"), ResponseStateBean.class);
            if (responseStatus.getCode() == 0) {
                JSONObject object = JSON.parseObject(result).getJSONObject("response_data");
                int verifyStatus = object.getIntValue("st");
                final String img = JSON.parseObject(result).getJSONObject("response_data").getString("thumb_url");
                final String url = JSON.parseObject(result).getJSONObject("response_data").getString("url");
                // The status is cached even for stale replies. The next tap on the live button
                // then opens the live screen at once when the stored value is 1.
                PreferenceStore.getInstance().putInt("isShower_" + HSingApplication.getInstance().getUid(), verifyStatus);
                if (popup.showCount == requestId) {// 请求发出后弹窗未被重新打开
                    if (popup.isShowing()) {
                        if (verifyStatus == 1) {// 审核通过
                            ImageLoader.getInstance().loadImage(img, HSingApplication.avatarDisplayOptions
                                    , new ShowPicSaveOpenListener(this));
                        } else {// 审核未通过
                            popup.loadingView.hide();
                            // h5页面认证
                            Intent intent = new Intent(popup.activity, BaseWebViewActivity.class);
                            // The uid and token are joined with '&', so this assumes the server's
                            // url already carries a query string.
                            intent.putExtra("base_webview_url", url + "&uid="
                                    + HSingApplication.getInstance().getUid() + "&token="
                                    + HSingApplication.getInstance().getToken());
                            popup.activity.startActivity(intent);
                            popup.dismiss();
                        }
                    } else {
                        if (verifyStatus == 1) {// 审核通过
                            // The popup is already closed, so the picture is only saved, and no
                            // screen opens.
                            ImageLoader.getInstance().loadImage(img,
                                    HSingApplication.avatarDisplayOptions, new ShowPicSaveListener(this));
                        }
                    }
                }
            } else {
                // Only the current showing's spinner is hidden, but the error toast appears either
                // way.
                if (popup.showCount == requestId) {
                    popup.loadingView.hide();
                }
                Toast.makeText(popup.activity, responseStatus.getCode() + ":" + responseStatus.getError(), Toast.LENGTH_SHORT).show();
                // The cast requires userdata to be a String or null.
                StatsReporter.reportStat("TOAST_ERROR", (String) userdata);
            }
        } else {
            // Any HTTP code other than 200 is reported as a broken network.
            if (popup.showCount == requestId) {
                popup.loadingView.hide();
            }
            Toast.makeText(popup.activity, popup.activity.getString(R.string.network_broken), Toast.LENGTH_SHORT).show();
        }
    }
}
