/*
 * Wraps the bound billing service in a small state machine: startSetup binds and, once the service
 * reports in-app support, sets setupDone, which later calls require. Asynchronous calls go through
 * startAsync, which lets one run at a time by recording its name in asyncOperation until
 * flushAsyncOperations clears it. A purchase starts in launchPurchaseFlow and ends when the
 * activity passes its result to handleActivityResult, which checks the signature before building a
 * Purchase. queryInventory and consume block on the service, so their async forms hand the work to
 * a new thread with a Handler made on the caller's thread. dispose unbinds and leaves the helper
 * unusable.
 */
package com.quavovo.kushow.pay.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (API version 3, in-app items): setup, inventory
 * with product details, the purchase flow and consumption. Purchases whose signature does not
 * verify against the app's public key are refused; without a key no purchase is accepted.
 * Listeners are called on the thread that started the operation (it must have a Looper).
 */
public class IabHelper {
	static final String TAG = "IAB";
	/**
	 * Passed to every service call; setup fails unless the service supports this version for
	 * in-app items.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	public interface SetupListener {
		void onSetupFinished(IabResult result);
	}

	public interface QueryInventoryListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface PurchaseListener {
		void onPurchaseFinished(IabResult result, Purchase purchase);
	}

	/** Told of one purchase's consumption (ConsumeSingleNotifier). */
	public interface ConsumeMultiListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Told of a whole list's consumption (ConsumeAllNotifier). */
	public interface ConsumeListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private final Context context;
	private final String publicKey;
	/**
	 * Set by dispose; once true, startSetup and startAsync refuse, and a late connection callback
	 * is ignored.
	 */
	boolean disposed;
	private boolean setupDone;
	/**
	 * Name of the running asynchronous operation, or null when none runs; it also fills the busy
	 * message.
	 */
	private String asyncOperation;
	private IInAppBillingService service;
	private ServiceConnection connection;
	/**
	 * Request code of the pending purchase; handleActivityResult matches results against it.
	 */
	private int purchaseRequestCode;
	/**
	 * Non-null only between a launched purchase and its handled result.
	 */
	private PurchaseListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
		this.publicKey = base64PublicKey;
	}

	public void startSetup(final SetupListener listener) {
		// A repeat or post-dispose call answers at once without binding: -1011 after dispose, 0
		// when already set up.
		if (setupDone || disposed) {
			listener.onSetupFinished(new IabResult(disposed ? -1011 : 0, disposed ? "IabHelper was disposed." : "Already set up."));
			return;
		}
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// A connection completing after dispose leaves service unset.
				if (disposed) {
					return;
				}
				service = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try {
					response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
				} catch (Exception e) {
					listener.onSetupFinished(new IabResult(-1001, "RemoteException while setting up in-app billing."));
					return;
				}
				// A nonzero answer leaves setupDone false, so later operations report -1008.
				setupDone = response == 0;
				listener.onSetupFinished(new IabResult(response, setupDone ? "Setup successful." : "Error checking for billing v3 support."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// setupDone stays true, but the null service alone makes later calls report not
				// set up.
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Makes the intent resolve only within the Play Store package.
		intent.setPackage("com.android.vending");
		// When the bind cannot start, the listener hears code 3 at once and onServiceConnected
		// does not run.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onSetupFinished(new IabResult(3, "Billing service unavailable on device."));
		}
	}

	public void dispose() {
		disposed = true;
		setupDone = false;
		// Unbinds only when a service actually connected.
		if (connection != null && service != null) {
			context.unbindService(connection);
		}
		connection = null;
		service = null;
		purchaseListener = null;
	}

	/** Starts the store's purchase screen; the result comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener, String payload) {
		// Claims the single async slot; if busy or not set up, the listener gets the refusal and
		// nothing launches.
		IabResult busy = startAsync("launchPurchaseFlow");
		if (busy != null) {
			listener.onPurchaseFinished(busy, null);
			return;
		}
		try {
			Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
			int response = responseCode(buy);
			if (response != 0) {
				// The slot is freed before reporting so another operation can start.
				flushAsyncOperations();
				listener.onPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			// Saved before starting the screen because the result arrives later through
			// handleActivityResult; the slot stays claimed until then.
			purchaseRequestCode = requestCode;
			purchaseListener = listener;
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// Any failure, including a null pending intent, frees the slot and reports -1004.
			flushAsyncOperations();
			listener.onPurchaseFinished(new IabResult(-1004, "Failed to send intent: " + e), null);
		}
	}

	/** True when the result belongs to the purchase flow (and was handled). */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of other requests, or arriving with no purchase pending, are left to the caller.
		if (requestCode != purchaseRequestCode || purchaseListener == null) {
			return false;
		}
		PurchaseListener listener = purchaseListener;
		// Cleared before any callback so a repeated delivery of the same result is ignored.
		purchaseListener = null;
		flushAsyncOperations();
		if (data == null) {
			listener.onPurchaseFinished(new IabResult(-1002, "Null data in IAB result"), null);
			return true;
		}
		// A missing code reads as 0.
		int response = data.getIntExtra("RESPONSE_CODE", 0);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// Checks run in order: a non-OK activity result counts as a cancel, then the service code,
		// then the signature; e.g. RESULT_OK with RESPONSE_CODE 7 reports 7.
		if (resultCode != Activity.RESULT_OK) {
			listener.onPurchaseFinished(new IabResult(-1005, "User canceled."), null);
		} else if (response != 0) {
			listener.onPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else if (!verify(purchaseData, signature)) {
			listener.onPurchaseFinished(new IabResult(-1003, "Signature verification failed"), null);
		} else {
			// Purchase parses the JSON; a parse failure reports -1002 instead.
			try {
				listener.onPurchaseFinished(new IabResult(0, "Success"), new Purchase(ITEM_TYPE_INAPP, purchaseData, signature));
			} catch (JSONException e) {
				listener.onPurchaseFinished(new IabResult(-1002, "Failed to parse purchase data."), null);
			}
		}
		return true;
	}

	/** Owned purchases (signature checked) and, if asked, the details of the owned and given products. */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		// Runs on the calling thread and needs setup done and a live service.
		if (!setupDone || service == null) {
			throw new IabException(-1008, "IAB helper is not set up.");
		}
		Inventory inventory = new Inventory();
		try {
			String continuation = null;
			// Owned purchases come in pages; the loop follows INAPP_CONTINUATION_TOKEN until it is
			// null or empty.
			do {
				Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuation);
				int response = responseCode(owned);
				if (response != 0) {
					throw new IabException(response, "Error refreshing inventory (querying owned items).");
				}
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				for (int i = 0; data != null && i < data.size(); i++) {
					// A missing or short signature list gives a null signature, which verify
					// rejects, so that item is logged and skipped.
					String signature = signatures == null || i >= signatures.size() ? null : signatures.get(i);
					if (verify(data.get(i), signature)) {
						inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signature));
					} else {
						Log.w(TAG, "Purchase signature verification failed, not added: " + data.get(i));
					}
				}
				continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (!TextUtils.isEmpty(continuation));

			if (querySkuDetails) {
				// Details are asked for owned skus plus moreSkus without duplicates; owned [a]
				// with moreSkus [a, b] queries [a, b].
				ArrayList<String> skus = inventory.getOwnedSkus();
				for (int i = 0; moreSkus != null && i < moreSkus.size(); i++) {
					if (!skus.contains(moreSkus.get(i))) {
						skus.add(moreSkus.get(i));
					}
				}
				// With nothing to ask for, no details request is made.
				if (!skus.isEmpty()) {
					Bundle query = new Bundle();
					query.putStringArrayList("ITEM_ID_LIST", skus);
					Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
					ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
					// No DETAILS_LIST means failure: its response code is used, or -1002 when that
					// code is 0.
					if (list == null) {
						int response = responseCode(details);
						throw new IabException(response == 0 ? -1002 : response, "Error refreshing inventory (querying prices of items).");
					}
					for (String json : list) {
						inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
					}
				}
			}
		} catch (JSONException e) {
			throw new IabException(-1002, "Error parsing JSON response while refreshing inventory.");
		} catch (IabException e) {
			// IabException passes through unchanged; other failures become -1001.
			throw e;
		} catch (Exception e) {
			throw new IabException(-1001, "Remote exception while refreshing inventory.");
		}
		return inventory;
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryListener listener) {
		IabResult busy = startAsync("refresh inventory");
		if (busy != null) {
			listener.onQueryInventoryFinished(busy, null);
			return;
		}
		// The Handler is created on this thread, so it needs a Looper.
		new Thread(new InventoryQueryTask(this, querySkuDetails, moreSkus, listener, new Handler())).start();
	}

	public void consume(Purchase purchase) throws IabException {
		if (!setupDone || service == null) {
			throw new IabException(-1008, "IAB helper is not set up.");
		}
		// A purchase without a token throws -1007 before the service is called.
		if (TextUtils.isEmpty(purchase.getToken())) {
			throw new IabException(-1007, "PurchaseInfo is missing token for sku: " + purchase.getSku());
		}
		int response;
		try {
			response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
		} catch (Exception e) {
			throw new IabException(-1001, "Remote exception while consuming. PurchaseInfo: " + purchase);
		}
		// A nonzero service answer becomes an IabException carrying that code.
		if (response != 0) {
			throw new IabException(response, "Error consuming sku " + purchase.getSku());
		}
	}

	public void consumeAsync(Purchase purchase, ConsumeMultiListener listener) {
		IabResult busy = startAsync("consume");
		if (busy != null) {
			// The listener is optional; with none, a refusal goes unreported.
			if (listener != null) {
				listener.onConsumeFinished(purchase, busy);
			}
			return;
		}
		// ConsumeTask takes a list, so the one purchase is wrapped.
		List<Purchase> purchases = new ArrayList<Purchase>();
		purchases.add(purchase);
		new Thread(new ConsumeTask(this, purchases, listener, new Handler(), null)).start();
	}

	/** Ends the running asynchronous operation, so the next one may start. */
	void flushAsyncOperations() {
		// Must run whenever an async operation ends, or every later one is refused as busy.
		asyncOperation = null;
	}

	/** Null when the operation may start; otherwise why it may not. */
	private IabResult startAsync(String operation) {
		// Checked first, so after dispose the reason is not set up even while another operation
		// runs.
		if (disposed || !setupDone || service == null) {
			return new IabResult(-1008, "IAB helper is not set up. Can't perform operation: " + operation);
		}
		if (asyncOperation != null) {
			return new IabResult(-1008, "Can't start async operation (" + operation + ") because another async operation("
					+ asyncOperation + ") is in progress.");
		}
		asyncOperation = operation;
		return null;
	}

	private static int responseCode(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		// RESPONSE_CODE may come as Integer or Long; a missing code counts as 0. A Long 5 gives 5.
		return code == null ? 0 : code instanceof Long ? (int) (long) (Long) code : (Integer) code;
	}

	/** RSA (SHA1withRSA) check of the signed purchase data against the app's public key. */
	private boolean verify(String signedData, String signature) {
		// Empty data or signature fails without trying the check.
		if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			// The key is the Base64 X.509 form of the RSA public key, decoded on each call; the
			// signature is Base64 over the data's UTF-8 bytes.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(key);
			check.update(signedData.getBytes("UTF-8"));
			return check.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			// Any decoding or crypto error counts as a failed check.
			Log.w(TAG, "Signature verification failed: " + e);
			return false;
		}
	}
}
