/*
 * Turns the server's coin product list into the wallet's ordered product and id lists, then starts
 * in-app billing. Each top-level key is a product id whose object may carry a coin count. Products
 * are appended in ascending coin order. initIabHelper runs whether or not the request and parsing
 * succeed.
 */
package com.quavovo.kushow.activity;

import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.model.CoinProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class WalletProductsResponseHandler implements RequestSender.ResultCallback {
    final WalletActivity activity;

    WalletProductsResponseHandler(WalletActivity walletActivity) {
        this.activity = walletActivity;
    }

    @Override // com.quavovo.kushow.http.RequestSender.ResultCallback
    public void onResult(int statusCode, String result, int method, Object extra) {
        if (statusCode == 200) {
            try {
                ArrayList<Integer> priceCounts = new ArrayList<>();
                ArrayList<CoinProduct> unorderProducts = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(result);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    CoinProduct coinProduct = new CoinProduct();
                    coinProduct.productId = iterator.next();
                    // Non-object values and objects without coins still become products, but their
                    // priceCount is not set here and no count is added for them.
                    if (jsonObject.get(coinProduct.productId) instanceof JSONObject) {
                        JSONObject temp = (JSONObject) jsonObject.get(coinProduct.productId);
                        if (temp.has("coins")) {
                            coinProduct.priceCount = temp.getInt("coins");
                            priceCounts.add(Integer.valueOf(coinProduct.priceCount));
                        }
                    }
                    unorderProducts.add(coinProduct);
                }
                Collections.sort(priceCounts);
                // Order products by ascending coin count
                for (int i = 0; i < priceCounts.size(); i++) {
                    for (int m = 0; m < unorderProducts.size(); m++) {
                        // Compares by value after unboxing, so each sorted count takes the first
                        // remaining product with that count.
                        if (((CoinProduct) unorderProducts.get(m)).priceCount == priceCounts.get(i)) {
                            this.activity.coinProducts.add(unorderProducts.get(m));
                            this.activity.productIds.add(((CoinProduct) unorderProducts.get(m)).productId);
                            // Removing the match and setting m past the end stops the inner loop.
                            // Equal counts such as [100, 100] therefore place both products in
                            // their original order, one per entry.
                            unorderProducts.remove(m);
                            m = unorderProducts.size();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs even for a non-200 status or bad JSON, so billing setup proceeds with whatever
        // products were added.
        this.activity.initIabHelper();
    }
}
