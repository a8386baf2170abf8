/*
 * Runnable that runs findFriendsByContacts on whatever thread executes it.
 */
package com.quavovo.kushow.util;

final class ContactsSyncTask implements Runnable {
	
	@Override
	public void run() {
		ContactsFriendFinder.findFriendsByContacts(); 
	}
}
