/*
 * Background job that runs the helper's inventory query and then calls flushAsyncOperations.
 * Unless the helper is disposed or no listener is set, it posts the outcome to the handler's
 * thread. The result starts as a code-0 success and is replaced by the exception's result if the
 * query fails, in which case the inventory passed on is null.
 */
package com.quavovo.kushow.pay.util;

import android.os.Handler;

import java.util.List;

class InventoryQueryTask implements Runnable{
	final  Handler handler;
	final IabHelper helper;
	 final boolean queryDetails;
	 final List skuList;
	 final IabHelper.QueryInventoryListener listener;
	InventoryQueryTask(IabHelper helper,boolean queryDetails,List skuList,IabHelper.QueryInventoryListener listener, Handler handler){
		this.helper = helper;
		this.queryDetails = queryDetails;
		this.skuList = skuList;
		this.listener = listener;
		this.handler = handler;
	}
	
	@Override
	public void run() {
	IabResult result = new IabResult(0,"Inventory refresh successful.");
	Inventory inv = null;
	try {
		 inv = helper.queryInventory(queryDetails, skuList);
	} catch (IabException ex) {
		result = ex.getResult();
	}
	helper.flushAsyncOperations();
	
	if(!helper.disposed&&listener!=null){
		handler.post(new InventoryResultNotifier(this,result,inv));
	}
	}
 
}
