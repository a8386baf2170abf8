/*
 * Handles the server reply to a paid message. With code 0 it sends the text to the room with type
 * 3, adds it to the comment view and the barrage, and refreshes the cached wallet balance and
 * coin.
 */
package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomJNI;

import com.alibaba.fastjson.JSON;
import com.quavovo.kushow.R;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.util.StatsReporter;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.rtmplive.model.CommentBean;
import com.quavovo.rtmplive.model.ResponseStateBean;

class SendMessageCallback implements RequestSender.ResultCallback {
	final String message;
	final StartShowActivity activity;
	SendMessageCallback(StartShowActivity act,String msg){
		activity = act;
		message = msg;
	}
	@Override
	public void onResult(int statusCode, String rawResult, int operation, Object extraParams) {
		if (statusCode == 200) {
			// response_status holds a JSON string, so it is parsed twice: once from the envelope,
			// then into ResponseStateBean.
			ResponseStateBean rsb = JSON.parseObject(JSON.parseObject(rawResult).getString("response_status"), ResponseStateBean.class);
			if (rsb.getCode() == 0) {
				// A null targetInfo sends to uid 0. Otherwise the text goes to the target's uid,
				// narrowed to int, and the comment and barrage show the target.
				if (activity.targetInfo == null) {
					KRoomJNI.sendTxt(0, message, 3);
					activity.commentView.addComment(activity.selfInfo, null, message, CommentBean.TYPE_MSG, activity.hostInfo, activity.userRole);
					activity.bulletBarrage.addMessage(activity.selfInfo, null, message);
				} else {
					KRoomJNI.sendTxt((int)activity.targetInfo.getUid(), message, 3);
					activity.commentView.addComment(activity.selfInfo, activity.targetInfo, message, CommentBean.TYPE_MSG, activity.hostInfo, activity.userRole);
					activity.bulletBarrage.addMessage(activity.selfInfo, activity.targetInfo, message);
				}
				// The cached UserInfo is changed in place and then saved through updateUserInfo.
				// getIntValue yields 0 when a key is absent, so a missing field sets that value to
				// 0.
				UserInfo myInfo = UserInfoCache.getInstance().getMyUserInfo();
				myInfo.getWallet().setBalance(JSON.parseObject(JSON.parseObject(rawResult).getString("response_data")).getIntValue("walletBalance"));
				myInfo.coin = JSON.parseObject(JSON.parseObject(rawResult).getString("response_data")).getIntValue("coin");
				UserInfoCache.getInstance().updateUserInfo(myInfo);
			} else {
				activity.showToast(rsb.getCode()+":"+rsb.getError());
				// extraParams is cast to String for the stat report, so a non-String value throws
				// ClassCastException.
				StatsReporter.reportStat("TOAST_ERROR", (String) extraParams);
			}
		} else {
			// Any status other than 200 gets the network-broken toast, whatever the code.
			activity.showToast(activity.getResources().getString(R.string.network_broken));
		}		
	}

}
