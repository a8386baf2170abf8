/*
 * Runs on its own thread and posts the activity's delayedTask to the lyric view about every 30 ms.
 * It stops when lyricRunning is cleared or the thread is interrupted.
 */
package com.quavovo.rtmplive.activity;

class RenderLoopTask implements Runnable {

	final StartShowActivity activity;
	RenderLoopTask(StartShowActivity act){
		activity = act;
	}
	@Override
	public void run() {
		activity.lyricRunning = true;

		while (activity.lyricRunning && !Thread.currentThread().isInterrupted()) {
			try {
				if (activity.liveLyricView != null) {
					activity.liveLyricView.post(activity.delayedTask);
				}
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Clearing the flag and restoring the interrupt status means both loop conditions
				// end the loop.
				activity.lyricRunning = false;
				Thread.currentThread().interrupt();
			}
		}
	}

}
