/*
 * Posted by CommentView after each draw to invalidate it, which schedules the next frame.
 */
package com.quavovo.qd.live;

class CommentRedrawer implements Runnable {
	@SuppressWarnings("WeakerAccess")
	final CommentView view;

	CommentRedrawer(final CommentView view) {
		this.view = view;
	}

	public void run() {
		this.view.invalidate();
	}
}
