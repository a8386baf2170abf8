/*
 * Runnable posted to the handler that reports only the first purchase and first result of its task
 * to multiListener.onConsumeFinished, so the task must hold at least one purchase and any later
 * entries are not reported.
 */
package com.quavovo.kushow.pay.util;

import java.util.List;

class ConsumeSingleNotifier implements Runnable{
	
	final ConsumeTask parent;
	
	final List results;
	ConsumeSingleNotifier(ConsumeTask parent,List results){
		
		this.parent = parent;
		this.results = results;
	}
	
	@Override
	public void run() {
		parent.multiListener.onConsumeFinished((Purchase)parent.purchases.get(0),(IabResult)results.get(0));
		
		
	}

}
