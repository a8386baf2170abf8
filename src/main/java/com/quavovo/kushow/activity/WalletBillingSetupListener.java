/*
 * Continues the wallet's in-app billing start-up once setup finishes. On failure it logs the
 * problem and shows the charge list with null products. On success it logs and queries the
 * inventory for the wallet's product ids.
 */
package com.quavovo.kushow.activity;

import android.util.Log;

import com.quavovo.kushow.pay.util.IabHelper;
import com.quavovo.kushow.pay.util.IabResult;

class WalletBillingSetupListener implements IabHelper.SetupListener {
    final WalletActivity activity;

    WalletBillingSetupListener(WalletActivity walletActivity) {
        this.activity = walletActivity;
    }

    @Override // com.quavovo.kushow.pay.util.IabHelper.SetupListener
    public void onSetupFinished(IabResult result) {
        Log.i("IAB", "Setup finished.");
        if (!result.isSuccess()) {
            WalletActivity.writePayLog(".Problem setting up in-app billing: " + result);
            this.activity.chargeFragment.showProducts(null);
            return;
        }
        WalletActivity.writePayLog(".IabHelper Setup successful!");
        // productIds is filled by the product list handler before initIabHelper runs, so the query
        // covers every product added there.
        this.activity.iabHelper.queryInventoryAsync(true, this.activity.productIds, this.activity.inventoryListener);
    }
}
