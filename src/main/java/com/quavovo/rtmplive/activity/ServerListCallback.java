/*
 * Receives the server list. On success it replaces the activity's serverBean, stamps it with the
 * fetch time and binds it to the server popup. On an error code or a non-200 status it closes the
 * popup and shows a toast instead.
 */
package com.quavovo.rtmplive.activity;

import com.alibaba.fastjson.JSON;
import com.quavovo.kushow.R;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.util.StatsReporter;
import com.quavovo.rtmplive.model.ResponseStateBean;
import com.quavovo.rtmplive.model.ServerBean;

class ServerListCallback implements RequestSender.ResultCallback {
	final StartShowActivity activity;
	ServerListCallback(StartShowActivity act){
		activity = act;
	}
	@Override
	public void onResult(int statusCode, String rawResult, int operation, Object extraParams) {
		if (statusCode == 200) {
			ResponseStateBean rsb = JSON.parseObject(JSON.parseObject(rawResult).getString("response_status"), ResponseStateBean.class);
			if (rsb.getCode() == 0) {
				// The old bean is cleared before its reference is replaced by the freshly parsed
				// one.
				if (activity.serverBean != null) {
					activity.serverBean.clear();
				}
				activity.serverBean = JSON.parseObject(JSON.parseObject(rawResult).getString("response_data"), ServerBean.class);
				// markTime records when the list arrived, in epoch milliseconds.
				activity.serverBean.markTime = System.currentTimeMillis();
				activity.serverPopup.bindServers(activity.serverBean);
			} else {
				activity.serverPopup.dismiss();
				activity.showToast(rsb.getCode()+":"+rsb.getError());
				// extraParams must be a String here, or the cast throws.
				StatsReporter.reportStat("TOAST_ERROR", (String) extraParams);
			}
		} else {
			activity.serverPopup.dismiss();
			activity.showToast(activity.getResources().getString(R.string.network_broken));
		}
	}

}
