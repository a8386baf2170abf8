/*
 * Turns the GetUnionUserInfo reply into a callback result. A 200 reply whose response_status error
 * is empty is parsed into a ShowerInfoBean, reported as success and then applied to local caches;
 * other replies report failure with a null bean.
 */
package com.quavovo.rtmplive.profile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.rtmplive.model.ResponseStateBean;
import com.quavovo.rtmplive.model.ShowerInfoBean;

class UnionInfoResponse implements RequestSender.ResultCallback {
	
	final UnionInfoRequest request;
	
	UnionInfoResponse(UnionInfoRequest request) {
		this.request = request;
	}

	@Override
	public void onResult(int statusCode, String responseEntity, int requestId,
			Object requestValue) {
		// Any status other than 200 reports failure with the network error text.
		if (statusCode == 200) {
			JSONObject response = JSON.parseObject(responseEntity);
			ResponseStateBean responseStateBean = JSON.parseObject(response.getString("response_status"), 
					ResponseStateBean.class);
			// An empty error string marks success; any other text is passed to the callback as the
			// error message.
			if (responseStateBean.getError().equals("")) {
				ShowerInfoBean showerInfo = JSON.parseObject(
						response.getJSONObject("response_data").toJSONString(), ShowerInfoBean.class);
				request.callback.onResult(true, request.targetUid,
						responseStateBean.getError(), showerInfo);
				
				ShowerInfoLoader.applyInfo(request.targetUid, showerInfo);
			} else {
				request.callback.onResult(false, request.targetUid, responseStateBean.getError(), null);
			}
		} else {
			// For non-200 statuses the message is the localized network_broken string rather than
			// server text.
			request.callback.onResult(false, request.targetUid,
					HSingApplication.getInstance().getString(R.string.network_broken), null);
		}
	}

}
