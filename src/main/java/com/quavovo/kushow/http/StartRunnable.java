package com.quavovo.kushow.http;

class StartRunnable implements Runnable {

       final RequestSender.ResponseHandler listener;
       StartRunnable(RequestSender.ResponseHandler listener)
       {
    	   this.listener = listener;
       }
	@Override
	public void run() {
		// Calls the listener's onRequestStart; the listener must be non-null.
		listener.onRequestStart();
	}

}
