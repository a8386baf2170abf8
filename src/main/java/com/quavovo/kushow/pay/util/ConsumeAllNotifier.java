/*
 * Runnable posted to the handler that passes the task's whole purchase list and its index-matched
 * result list to the task's singleListener through onConsumeMultiFinished.
 */
package com.quavovo.kushow.pay.util;

import java.util.List;

class ConsumeAllNotifier implements Runnable{
	
	final ConsumeTask parent;
	final List results;
	ConsumeAllNotifier(ConsumeTask parent,List results){
		this.parent = parent;
		this.results = results;
	}
	
	@Override
	public void run() {
		parent.singleListener.onConsumeMultiFinished(parent.purchases,results);
		
	}
	
}
