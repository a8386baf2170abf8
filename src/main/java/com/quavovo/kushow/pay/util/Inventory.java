/*
 * Holds the SKU details and purchases from an inventory query, each in a HashMap keyed by product
 * id. Only code in this package can create an instance or add entries; public callers can only
 * look entries up.
 */
package com.quavovo.kushow.pay.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

	Map<String,SkuDetails> skuDetailsMap = new HashMap<String,SkuDetails>();
	Map<String,Purchase> purchaseMap = new HashMap<String,Purchase>();
	
	Inventory(){
		
	}
	
	/**
	 * Both getters return null for an id that was never added.
	 */
	public SkuDetails getSkuDetails(String productId){
		return skuDetailsMap.get(productId);
	}
	
	public Purchase getPurchase(String productId){
		return purchaseMap.get(productId);
	}
	
	public boolean hasPurchase(String productId){
		return purchaseMap.containsKey(productId);
	}
	
	/**
	 * Returns a new list, so a caller can change it without touching the map; its order follows
	 * the HashMap and is unspecified.
	 */
	public ArrayList<String> getOwnedSkus(){
		return new ArrayList<String>(purchaseMap.keySet());
	}
	
	/**
	 * Matches each purchase's item type against type with equals and returns an empty list when
	 * none match.
	 */
	List<String> getSkusByType(String type){
		List<String> result = new ArrayList<String>();
		Collection<Purchase> purchase = purchaseMap.values();
		for(Purchase p:purchase){
			if(p.getItemType().equals(type)){
				result.add(p.getSku());
			}
		}
		return result;
	}
	
	void addSkuDetails(SkuDetails d){
		skuDetailsMap.put(d.getProductId(), d);
	}
	
	
	/**
	 * A second purchase with the same SKU replaces the first one.
	 */
	void addPurchase(Purchase p){
		purchaseMap.put(p.getSku(), p);
	}
	
}
