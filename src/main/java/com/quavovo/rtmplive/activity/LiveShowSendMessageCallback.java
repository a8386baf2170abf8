/*
 * Handles the server reply to a chat message. On success the text goes to the room, the comment
 * list and the bullet barrage, addressed to replyTarget when one is set. The cached wallet balance
 * and coin are then refreshed from response_data. A nonzero code shows code:error, and a non-200
 * status shows network_broken.
 */
package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomJNI;

import com.alibaba.fastjson.JSON;
import com.quavovo.kushow.R;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.util.StatsReporter;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.rtmplive.model.CommentBean;
import com.quavovo.rtmplive.model.ResponseStateBean;

class LiveShowSendMessageCallback implements RequestSender.ResultCallback {
    final LiveShowActivity activity;
    /**
     * The text as typed, captured when the request was made.
     */
    final String message;

    LiveShowSendMessageCallback(LiveShowActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onResult(int statusCode, String rawResult, int operation, Object extraParams) {
        if (statusCode == 200) {
            ResponseStateBean bean = JSON.parseObject(JSON.parseObject(rawResult).getString("response_status"), ResponseStateBean.class);
            if (bean.getCode() == 0) {

                // A null replyTarget sends to uid 0 and shows no target. Otherwise the target's
                // uid and info go to all three outputs.
                if (activity.replyTarget == null) {
                    KRoomJNI.sendTxt(0, message, 3);
                    activity.commentView.addComment(activity.selfInfo, null, message, CommentBean.TYPE_MSG, activity.showerInfo, activity.userRole);
                    activity.bulletBarrage.addMessage(activity.selfInfo, null, message);
                } else {
                    // The target uid is cast to int for the room call.
                    KRoomJNI.sendTxt((int) activity.replyTarget.getUid(), message, 3);
                    activity.commentView.addComment(activity.selfInfo, activity.replyTarget, message, CommentBean.TYPE_MSG, activity.showerInfo, activity.userRole);
                    activity.bulletBarrage.addMessage(activity.selfInfo, activity.replyTarget, message);
                }

                // replyTarget is not reset here, so the next message goes to the same user until
                // the field changes. A missing walletBalance or coin key sets 0.
                UserInfo info = UserInfoCache.getInstance().getMyUserInfo();
                info.getWallet().setBalance(JSON.parseObject(JSON.parseObject(rawResult).getString("response_data")).getIntValue("walletBalance"));
                info.coin = JSON.parseObject(JSON.parseObject(rawResult).getString("response_data")).getIntValue("coin");
                UserInfoCache.getInstance().updateUserInfo(info);

            } else {
                // The toast reads code, colon, error, and the same extraParams stat is reported as
                // in the gift flow.
                activity.showToast(bean.getCode() + ":" + bean.getError());
                // extraParams is cast to String for the stat report.
                StatsReporter.reportStat("TOAST_ERROR", (String) extraParams);
            }
        } else {
            activity.showToast(activity.getResources().getString(R.string.network_broken));
        }
    }

}
