/*
 * Response handler for the grant-coin request that logs the raw body and tells the user the
 * payment succeeded.
 */
package com.quavovo.kushow.pay.util;

import android.util.Log;
import android.widget.Toast;

import com.quavovo.kushow.activity.WalletActivity;
import com.quavovo.kushow.http.RequestSender;

 class GrantCoinCallback implements RequestSender.ResultCallback{
	 
		final WalletActivity activity;
		 GrantCoinCallback(WalletActivity activity){
				this.activity = activity;
		}

		@Override
		public void onResult(int stateCode, String result, int tag, Object obj) {
				//目前沒實作UI錯誤處理，就直接產生一個Toast
				Log.i("TEST","GrantCoin : "+result);
				// The toast is shown for every response, because neither stateCode nor result is
				// checked.
				Toast.makeText(activity.getApplicationContext(), "付費成功!", Toast.LENGTH_LONG).show();
			
		}
		
	}
