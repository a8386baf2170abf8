/*
 * Posted two seconds after each pull-to-refresh to stop the spinner. The null check covers a
 * layout already cleared by onDestroy.
 */
package com.quavovo.kushow.ui.userspace;

class StopRefreshRunnable implements Runnable {
	final UserSpaceFragment userSpace;

	StopRefreshRunnable(UserSpaceFragment userSpaceFragment) {
		userSpace = userSpaceFragment;
	}

	public void run() {
		if (userSpace.refreshLayout != null) {
			userSpace.refreshLayout.setRefreshing(false);
		}
	}
}
