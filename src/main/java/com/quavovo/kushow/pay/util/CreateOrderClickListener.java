/*
 * Click handler that asks the server to create a coin order for the current user and hands the
 * response to CreateOrderCallback, which continues the flow in the same WalletActivity.
 */
package com.quavovo.kushow.pay.util;

import android.view.View;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.activity.WalletActivity;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.http.RequestSender;

public class CreateOrderClickListener implements View.OnClickListener{
		
		final WalletActivity activity;
		
		public CreateOrderClickListener(WalletActivity activity){
			this.activity = activity;
		}
		
		

		@Override
		public void onClick(View v) {
			//建立訂單
			final StringBuffer buf = new StringBuffer(ApiUrls.indexUrl);
			final String token="&token="+HSingApplication.getInstance().getToken();
			final String uid = "&uid="+HSingApplication.getInstance().getUid();
			// The URL becomes indexUrl followed by
			// ?action=CreateOrder&uid=<uid>&token=<token>&product=coin, since the uid and token
			// pieces carry their own leading &. A new buffer is built on each click, so repeated
			// clicks do not grow one shared URL.
			final String createOrderUrl  = buf.append("?action=CreateOrder").append(uid).append(token).append("&product=coin").toString();
			RequestSender.sendRequest(createOrderUrl,RequestSender.HttpMethod.GET, null, new CreateOrderCallback(this), 0,null);
		}

}
