package com.quavovo.kushow.model;

/**
 * A coin package on sale in the wallet: the store's product id, the coins it gives, and the name
 * and price the coin grid shows.
 */
public class CoinProduct {
    public String productId;
    public int priceCount;
    public String productName;
    public String productPrice;
}
