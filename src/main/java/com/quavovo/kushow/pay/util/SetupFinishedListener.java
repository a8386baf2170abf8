package com.quavovo.kushow.pay.util;

import android.util.Log;
import android.widget.Toast;

import com.quavovo.kushow.activity.WalletActivity;

 class SetupFinishedListener implements IabHelper.SetupListener{
	    
	 	final WalletActivity activity;
		
		SetupFinishedListener(WalletActivity activity){
			this.activity = activity;
		}
		/**
		 * Called to notify that setup is complete.
		 * 
		 * @param result The result of the setup process.
		 */
		@Override
		public void onSetupFinished(IabResult result) {
			Log.i("IAB","Setup finished.");
			if(!result.isSuccess()){
				// Oh noes, there was a problem.
				Log.i("IAB","Problem setting up in-app billing: " + result);
				Toast.makeText(activity,"無法鏈接電子市場", Toast.LENGTH_LONG).show();
				return;
			}

			// IAB is fully set up. Now, let's get an inventory of stuff we own.
			Log.i("IAB","Setup successful. Querying inventory.");
			activity.iabHelper.queryInventoryAsync(true, activity.productIds, activity.inventoryListener);


		}

	}
