// Stand-in for Google Play's in-app billing service (the IInAppBillingService interface that the Play Store app
// serves over a binder; no registry serves it). Stub.asInterface answers with a store that takes no payment: billing
// is supported, it lists none of the app's products, owns nothing for the user, and refuses every purchase
// (BILLING_RESPONSE_RESULT_ERROR), so nothing is ever granted.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

public interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        /** The unpaid store, whatever binder the billing service bind gave (none here). */
        public static IInAppBillingService asInterface(IBinder binder) {
            return new Unpaid();
        }
    }

    final class Unpaid extends Stub {
        private static final int OK = 0;
        private static final int ERROR = 6;
        private static final int ITEM_NOT_OWNED = 8;

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? OK : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle out = code(OK);
            out.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return out;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Log.i("IInAppBillingService", "stand-in store: no payment taken for " + sku + " (payload " + developerPayload + "), purchase refused");
            return code(ERROR);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle out = code(OK);
            out.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            out.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            out.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return out;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return ITEM_NOT_OWNED;
        }

        private static Bundle code(int response) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", response);
            return b;
        }
    }
}
