/*
 * Handles the create-order response: on HTTP 200 with a response_status object that has no code
 * key, it stores response_data.orderId in the wallet activity and calls grantCoin to continue the
 * payment.
 */
package com.quavovo.kushow.pay.util;

import com.quavovo.kushow.http.RequestSender;

import org.json.JSONException;
import org.json.JSONObject;

class CreateOrderCallback implements RequestSender.ResultCallback{

		final CreateOrderClickListener parent;
		CreateOrderCallback(CreateOrderClickListener parent){
				this.parent = parent;
		}
		
		@Override
		public void onResult(int statusCode, String result, int tag, Object obj) {
			
			if (result != null) {

				// A missing object, a non-integer orderId or malformed JSON ends in the catch with
				// only a stack trace, so grantCoin is not called; for example, a 200 response of
				// {"response_status":{},"response_data":{"orderId":42}} sets orderId to 42 and
				// calls grantCoin.
				try {
					JSONObject root = new JSONObject(result);
					JSONObject error = root.getJSONObject("response_status");
					if (statusCode == 200 && !error.has("code")) {
						JSONObject data = root.getJSONObject("response_data");

						if (data.has("orderId")) {
							parent.activity.orderId = data.getInt("orderId");
							
							parent.activity.grantCoin();
							
						}

					}

				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
			
		}
		
}
