/*
 * Handles the server reply to a gift purchase. On HTTP 200 it reads response_status. Code 0
 * broadcasts the gift to the room, adds a gift line to the comments, queues an animation, updates
 * owned stock or the wallet and reports success. A nonzero code shows code:error as a toast, and
 * any other HTTP status shows the network_broken toast. Both failure paths report a failure event.
 */
package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomJNI;

import com.alibaba.fastjson.JSON;
import com.quavovo.kushow.R;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.util.StatsReporter;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.rtmplive.customview.GiftAniView;
import com.quavovo.rtmplive.model.CommentBean;
import com.quavovo.rtmplive.model.GiftBean;
import com.quavovo.rtmplive.model.GiftDialogEveryBean;
import com.quavovo.rtmplive.model.ResponseStateBean;

class LiveShowGiftResponseCallback implements RequestSender.ResultCallback {
    /**
     * The send listener that created this callback, used only to reach the activity.
     */
    final LiveShowGiftSendListener outer;
    final int giftId;
    final GiftDialogEveryBean gift;
    final int count;
    /**
     * A copy of pendingGiftOwned at send time. Values 1 and 0 choose the stock or wallet update
     * after success.
     */
    final int payType;
    final String session;

    LiveShowGiftResponseCallback(LiveShowGiftSendListener outer, int giftId, GiftDialogEveryBean gift, int count, int owned) {
        this.outer = outer;
        // pendingText is read at construction, so a later send that replaces it does not change
        // this gift's session.
        this.session = outer.activity.pendingText;
        this.giftId = giftId;
        this.gift = gift;
        this.count = count;
        payType = owned;
    }

    @Override
    public void onResult(int statusCode, String rawResult, int operation, Object extraParams) {
        if (statusCode == 200) {
            // response_status is itself a JSON string inside the body, so the body is parsed
            // twice.
            ResponseStateBean bean = JSON.parseObject(JSON.parseObject(rawResult).getString("response_status"), ResponseStateBean.class);
            if (bean.getCode() == 0) {
                // The session is the pendingText captured when the send was made.
                KRoomJNI.sendGift(giftId, gift.getImage(),
                        gift.getName(), gift.getPrice(), count, session);
                // The line reads post_gift, the count, the ge string and the gift name, so count 5
                // gives post_gift + "5" + ge + name.
                outer.activity.commentView.addComment(outer.activity.selfInfo, outer.activity.showerInfo, outer.activity.getResources().getString(R.string.post_gift) +
                    count +
                    outer.activity.getResources().getString(R.string.ge) + gift.getName(), CommentBean.TYPE_GIFT, outer.activity.showerInfo, outer.activity.userRole);
                // These gift ids play a dedicated animation instead of the regular gift strip
                if (giftId == 2001) {
                    // The third argument differs per id (3, 1, 1, 2), and only ids 2004 and 2003
                    // pass a frame table.
                    outer.activity.giftAniView.enqueue(outer.activity.selfInfo, outer.activity.selfInfo.getNick() + " " + outer.activity.getString(R.string.post_gift) + gift.getName(), 3, null);
                } else if (giftId == 2004) {
                    outer.activity.giftAniView.enqueue(outer.activity.selfInfo, outer.activity.selfInfo.getNick() + " " + outer.activity.getString(R.string.post_gift) + gift.getName(), 1, GiftAniView.FrameIdTableOne.ids);
                } else if (giftId == 2003) {
                    outer.activity.giftAniView.enqueue(outer.activity.selfInfo, outer.activity.selfInfo.getNick() + " " + outer.activity.getString(R.string.post_gift) + gift.getName(), 1, GiftAniView.FrameIdTableTwo.ids);
                } else if (giftId == 2002) {
                    outer.activity.giftAniView.enqueue(outer.activity.selfInfo, outer.activity.selfInfo.getNick() + " " + outer.activity.getString(R.string.post_gift) + gift.getName(), 2, null);
                } else {
                    GiftBean giftBean = new GiftBean();
                    giftBean.setGiftId(giftId);
                    giftBean.setName(gift.getName());
                    giftBean.setPrice(gift.getPrice());
                    giftBean.setUrl(gift.getImage());
                    giftBean.setSession(session);
                    // The type follows the session. "1", which the send listener sets for type-1
                    // gifts, gives 1. A timestamp session gives 2.
                    giftBean.setType("1".equals(session)? 1 : 2);
                    outer.activity.showGiftView.enqueueGift(giftBean, count, outer.activity.selfInfo);
                }

                // payType 1 lowers the panel's stock for this gift. payType 0 copies the wallet
                // values into the cache and the panel. Any other value changes neither.
                if (payType == 1) {
                    outer.activity.giftPanel.updateGiftCount(giftId, count);
                } else if (payType == 0) {
                    UserInfo info = UserInfoCache.getInstance().getMyUserInfo();
                    // response_data is also nested JSON. fastjson's getIntValue returns 0 when a
                    // key is absent, so a missing field sets the balance to 0.
                    info.getWallet().setBalance(JSON.parseObject(JSON.parseObject(rawResult).getString("response_data")).getIntValue("walletBalance"));
                    info.coin = JSON.parseObject(JSON.parseObject(rawResult).getString("response_data")).getIntValue("coin");
                    UserInfoCache.getInstance().updateUserInfo(info);
                    outer.activity.giftPanel.setBalance(info.getWallet().getBalance());
                }
                StatsReporter.reportEvent("send_gift_result", "live_success");
            } else {
                // The text is the code, a colon and the error, so code 5 with error x gives "5:x".
                String error = bean.getCode() + ":" + bean.getError();
                outer.activity.showToast(error);
                // extraParams is cast to String for the stat report.
                StatsReporter.reportStat("TOAST_ERROR", (String) extraParams);
                StatsReporter.reportEvent("send_gift_result", "live_fail:" + error);
            }
        } else {
            // Any status other than 200 lands here, and the event carries the status code.
            outer.activity.showToast(outer.activity.getResources().getString(R.string.network_broken));
            StatsReporter.reportEvent("send_gift_result", "live_http_fail:" + statusCode);
        }
    }
}
