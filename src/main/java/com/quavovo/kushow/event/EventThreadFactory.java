/*
 * Names every thread it creates EventBus; EventDispatcher's dispatch loop runs on that thread.
 */
package com.quavovo.kushow.event;

import java.util.concurrent.ThreadFactory;

class EventThreadFactory implements ThreadFactory {

	final EventDispatcher dispatcher;

	EventThreadFactory(EventDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, "EventBus");
	}
}
