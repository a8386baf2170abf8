/*
 * Forwards an int done/total progress pair to a ResponseHandler listener when run; the listener
 * must be non-null.
 */
package com.quavovo.kushow.http;

class ProgressRunnable implements Runnable {

       final RequestSender.ResponseHandler listener;
       final int done;
       final int total;
       ProgressRunnable(RequestSender.ResponseHandler listener,int done,int total)
       {
    	   this.listener = listener;
    	   this.done = done;
    	   this.total = total;
       }
	@Override
	public void run() {
		listener.onProgressChanged(done,total);
	}

}
