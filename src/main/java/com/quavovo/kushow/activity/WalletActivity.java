/*
 * Runs the wallet screen from loading products to granting coins. onCreate adds both fragments
 * with the bean page hidden and requests the products; once billing is set up,
 * onQueryInventoryFinished names and prices each product from the store inventory and shows them.
 * A chosen package goes through onProductSelected, grantCoin, the Play purchase flow and
 * onPurchaseFinished into verifyPurchase, and purchases still owned when the inventory is queried
 * go there too. iabHelper is shared by these steps; it is null before initIabHelper and after
 * onDestroy.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.db.TransactionDao;
import com.quavovo.kushow.fragment.WalletBeanFragment;
import com.quavovo.kushow.fragment.WalletCoinFragment;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.model.CoinProduct;
import com.quavovo.kushow.model.TransactionInfo;
import com.quavovo.kushow.pay.util.CreateOrderClickListener;
import com.quavovo.kushow.pay.util.IabHelper;
import com.quavovo.kushow.pay.util.IabResult;
import com.quavovo.kushow.pay.util.Inventory;
import com.quavovo.kushow.pay.util.Purchase;
import com.quavovo.kushow.pay.util.SkuDetails;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.views.MessageToast;

import java.util.ArrayList;

/**
 * The wallet: coin and bean balances, the coin packages (from the server, priced by Google Play)
 * bought through in-app billing, and the bean page. A purchase the store reports is sent to the
 * server for verification (PurchaseVerifyResponseHandler), which grants the coins.
 */
public class WalletActivity extends BasicActivity implements WalletCoinFragment.OnCoinSelectedListener,
        View.OnClickListener, IabHelper.QueryInventoryListener, IabHelper.PurchaseListener {
    /**
     * Request code for launchPurchaseFlow. onActivityResult gives each result to
     * iabHelper.handleActivityResult first, and passes on whatever it doesn't claim to super.
     */
    static final int REQUEST_PURCHASE = 10001;

    TextView walletCoinCount;
    TextView walletBeanCount;
    private TextView coinTab;
    private TextView beanTab;
    WalletCoinFragment chargeFragment;
    private WalletBeanFragment beanFragment;

    public IabHelper iabHelper;
    /**
     * Cleared together with coinProducts at every load, so a retry doesn't duplicate entries.
     */
    public final ArrayList<String> productIds = new ArrayList<>();
    final ArrayList<CoinProduct> coinProducts = new ArrayList<>();
    public final IabHelper.QueryInventoryListener inventoryListener = this;
    /** The order the server opened (CreateOrder), sent along with the purchase; 0 for none. */
    public int orderId;
    /**
     * Set by onProductSelected and read by grantCoin; null until a package is chosen.
     */
    private String selectedProductId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        TitleBarHelper.setup(getToolbar(), this, R.string.my_wallet, backClickListener);
        walletCoinCount = (TextView) findViewById(R.id.wallet_coin_count);
        walletBeanCount = (TextView) findViewById(R.id.wallet_bean_count);
        coinTab = (TextView) findViewById(R.id.wallet_tab_coin);
        beanTab = (TextView) findViewById(R.id.wallet_tab_bean);
        coinTab.setOnClickListener(this);
        beanTab.setOnClickListener(this);

        chargeFragment = new WalletCoinFragment();
        beanFragment = new WalletBeanFragment();
        // Both fragments are added to one container once, and the tabs then only show or hide
        // them, so each keeps its state. commitNow makes them exist before loadProducts may call
        // chargeFragment.showProducts synchronously.
        getSupportFragmentManager().beginTransaction().add(R.id.wallet_content, chargeFragment)
                .add(R.id.wallet_content, beanFragment).hide(beanFragment).commitNow();

        refreshUserInfo();
        loadProducts();
    }

    @Override
    protected void onDestroy() {
        if (iabHelper != null) {
            iabHelper.dispose();
            // Nulled after dispose, so late billing callbacks such as onQueryInventoryFinished
            // return early.
            iabHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Any click that isn't on the coin tab counts as the bean tab; these two views are the
        // only ones given this listener.
        boolean coins = v.getId() == R.id.wallet_tab_coin;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.show(coins ? chargeFragment : beanFragment).hide(coins ? beanFragment : chargeFragment).commit();
        coinTab.setSelected(coins);
        beanTab.setSelected(!coins);
    }

    public void refreshUserInfo() {
        UserInfoCache.getInstance().fetchMyselfInfo(new WalletUserInfoCallback(this), null);
    }

    /** The coin packages on sale; WalletProductsResponseHandler fills them and starts billing. */
    private void loadProducts() {
        coinProducts.clear();
        productIds.clear();
        RequestParams params = new RequestParams();
        params.put("action", "GetCoinProducts");
        if (!RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.GET, params,
                new WalletProductsResponseHandler(this), 0, null)) {
            // When sendRequest returns false the request never went out, and the fragment gets
            // null instead of a list; onRetry loads again.
            chargeFragment.showProducts(null);
        }
    }

    void initIabHelper() {
        if (isFinishing()) {
            return;
        }
        // The previous helper is disposed, so a reload doesn't leave two billing connections open.
        if (iabHelper != null) {
            iabHelper.dispose();
        }
        iabHelper = new IabHelper(this, getString(R.string.iab_public_key));
        iabHelper.startSetup(new WalletBillingSetupListener(this));
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        if (iabHelper == null || isFinishing()) {
            return;
        }
        writePayLog(".Query inventory finished: " + result);
        // Each name is formatted from priceCount, and each price comes from the store. A product
        // whose id has no SKU details, or a null inventory, gets the price "".
        for (CoinProduct product : coinProducts) {
            SkuDetails details = inventory == null ? null : inventory.getSkuDetails(product.productId);
            product.productName = getString(R.string.wallet_coin_name, product.priceCount);
            product.productPrice = details == null ? "" : details.getPrice();
        }
        // A copy is passed, so the next loadProducts clearing coinProducts doesn't empty the
        // fragment's list.
        chargeFragment.showProducts(new ArrayList<>(coinProducts));
        // Purchases paid earlier but not yet granted (the app stopped before the server answered).
        if (inventory != null) {
            // Owned SKUs are purchases that were paid but not consumed; each one is verified again
            // here.
            for (String sku : inventory.getOwnedSkus()) {
                verifyPurchase(inventory.getPurchase(sku));
            }
        }
    }

    @Override
    public void onRetry() {
        loadProducts();
    }

    @Override
    public void onProductSelected(String productId) {
        selectedProductId = productId;
        // CreateOrder first; its callback sets orderId and calls grantCoin().
        new CreateOrderClickListener(this).onClick(null);
    }

    /** Buys the selected package through Google Play, the order id going along as the payload. */
    public void grantCoin() {
        // A null helper means billing isn't set up or the screen was destroyed; together with no
        // chosen package, both cases end in the failure toast.
        if (iabHelper == null || selectedProductId == null) {
            MessageToast.showResource(this, R.string.buy_in_failure);
            return;
        }
        writePayLog(".Launch purchase flow: " + selectedProductId + ", order " + orderId);
        // The payload is "uid:orderId", e.g. uid 1234 with order 56 gives "1234:56", and with no
        // order it ends in ":0".
        iabHelper.launchPurchaseFlow(this, selectedProductId, REQUEST_PURCHASE, this,
                HSingApplication.getInstance().getUid() + ":" + orderId);
    }

    @Override
    public void onPurchaseFinished(IabResult result, Purchase purchase) {
        writePayLog(".Purchase finished: " + result + ", purchase: " + purchase);
        // The result is logged before this check, so purchases that finish after the screen closes
        // still appear in the log.
        if (isFinishing()) {
            return;
        }
        if (result.isFailure() || purchase == null) {
            MessageToast.showResource(this, R.string.buy_in_failure);
            return;
        }
        verifyPurchase(purchase);
    }

    /** Records the purchase, has the server verify it and grant the coins, then consumes it. */
    private void verifyPurchase(Purchase purchase) {
        TransactionInfo info = new TransactionInfo();
        info.setOrderId(purchase.getOrderId());
        info.setProductId(purchase.getSku());
        info.setSingnatureData(purchase.getOriginalJson());
        info.setSignature(purchase.getSignature());
        info.setPurchaseTime(String.valueOf(purchase.getPurchaseTime()));
        // The transaction is saved locally before the server is asked, so a record exists even
        // when the request fails.
        TransactionDao.getInstance(this).insertTransaction(info);

        RequestParams params = new RequestParams();
        params.put("action", "VerifyPurchase");
        params.put("productId", purchase.getSku());
        params.put("purchaseData", purchase.getOriginalJson());
        params.put("signature", purchase.getSignature());
        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params,
                new PurchaseVerifyResponseHandler(this), 0, null);
        // Consumption starts right after the request is sent, without waiting for
        // PurchaseVerifyResponseHandler, and with no listener. Once consumed, the SKU leaves
        // getOwnedSkus, so later inventory queries don't verify it again.
        iabHelper.consumeAsync(purchase, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (iabHelper == null || !iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    static void writePayLog(String message) {
        // The time in milliseconds is prefixed directly to a message that starts with ".", e.g.
        // "123456.Launch purchase flow: ...".
        Logger.info("PayLog", System.currentTimeMillis() + message);
    }
}
