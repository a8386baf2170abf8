/*
 * Runnable run on the handler's thread that hands the query result and the inventory, which is
 * null after a failed query, to the task's listener. InventoryQueryTask posts it only when that
 * listener is non-null.
 */
package com.quavovo.kushow.pay.util;

class InventoryResultNotifier implements Runnable{
	
	final InventoryQueryTask parent;
	final IabResult result;
	final Inventory inventory;
	
	InventoryResultNotifier(InventoryQueryTask parent,IabResult result,Inventory inventory){
			
		this.parent = parent;
		this.result = result;
		this.inventory = inventory;
	}
	
	

	@Override
	public void run() {
		parent.listener.onQueryInventoryFinished(result, inventory);
		
	}

}
