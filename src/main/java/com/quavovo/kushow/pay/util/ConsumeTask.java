/*
 * Consumes each purchase of a list in turn through the helper and collects one IabResult per
 * purchase in the same order: either a code-0 success result or the result carried by the thrown
 * IabException. Only after every consume has been tried does it call flushAsyncOperations. Then,
 * unless the helper is disposed, it posts a notifier for each listener that is set. Both notifiers
 * share the one result list and run on the handler's thread.
 */
package com.quavovo.kushow.pay.util;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ConsumeTask implements Runnable{
	
	final IabHelper helper;
	final List purchases;
	final IabHelper.ConsumeMultiListener multiListener;
	final Handler handler;
	final IabHelper.ConsumeListener singleListener;
	ConsumeTask(IabHelper helper,List purchases,IabHelper.ConsumeMultiListener multiListener,Handler handler,IabHelper.ConsumeListener singleListener){
			this.helper = helper;
			this.purchases = purchases;
			this.multiListener = multiListener;
			this.handler = handler;
			this.singleListener = singleListener;
			
	}
	

	
	
	@Override
	public void run() {
	 List<IabResult> results = new ArrayList<IabResult>();
	
	 // A failed consume does not stop the loop; three purchases where the second fails give
	 // [success, exception result, success].
	 for(Iterator it=purchases.iterator();it.hasNext();){
		 Purchase purchase = (Purchase)it.next();
		 try {
			helper.consume(purchase);
			results.add(new IabResult(0, "Successful consume of sku " + purchase.getSku()));
		 } catch (IabException ex) {
				results.add(ex.getResult());
		}
	}
	 helper.flushAsyncOperations();
	 
	 if(!helper.disposed&&multiListener!=null){
		 handler.post(new ConsumeSingleNotifier(this,results));
	 }
	 if(!helper.disposed&&singleListener!=null){
		 handler.post(new ConsumeAllNotifier(this,results));
	 }
	}



}
