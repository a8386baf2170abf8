/*
 * Runnable that posts a GetUnionUserInfo action with the flag bits and target uid to the index
 * API. It hands the reply to a UnionInfoResponse, which keeps this request to reach its uid and
 * callback.
 */
package com.quavovo.rtmplive.profile;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.http.RequestSender;

class UnionInfoRequest implements Runnable {
	
	final ShowerInfoLoader owner;
	final int flag;
	final int targetUid;
	final ShowerInfoLoader.Callback callback;

	UnionInfoRequest(ShowerInfoLoader owner, int flag, int targetUid, ShowerInfoLoader.Callback callback) {
		this.owner = owner;
		this.flag = flag;
		this.targetUid = targetUid;
		this.callback = callback;
	}

	@Override
	public void run() {
		RequestParams params = new RequestParams();
		params.put("action", "GetUnionUserInfo");
		params.put("flag", flag);
		params.put("target_uid", targetUid);
		
		RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params,
				new UnionInfoResponse(this), 0, null, null, 0, null);
	}

}
