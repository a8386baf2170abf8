/*
 * Routes ResponseEvent objects to the callbacks registered for their request ids. Matching is
 * fixed when an event is constructed: its constructor asks the singleton for every current
 * Registration whose id set contains the request id and keeps weak references to those
 * registrations. post queues the event with that list. A single-thread executor running
 * DispatchLoop takes events off the queue and posts each enabled callback to the main thread.
 * Queued events are delivered only after start has launched the loop, and a callback registered
 * after an event is built misses that event unless registerAndAttach adds it.
 */
package com.quavovo.kushow.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.kushow.views.MessageToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EventDispatcher {
	private static volatile EventDispatcher instance;

	public static EventDispatcher getInstance() {
		if (instance == null) {
			synchronized(EventDispatcher.class) {
				if (instance == null) {
					instance = new EventDispatcher();
				}
			}
		}
		return instance;
	}

	/**
	 * Result of one request; the producer fills in its fields before post. The registrations list
	 * is set in the constructor and read only by the dispatcher.
	 */
	public static class ResponseEvent {
		public boolean netInvalid;
		public boolean parseError;

		public final int requestId;
		public boolean success;
		public String message;

		public boolean cancelled;
		public int errorCode;

		public Object data;
		public Object extra;
		public Object extraObject;
		public Object extraInfo;

		private ArrayList<WeakReference<Registration>> registrations;

		/**
		 * Matching happens here, so a callback must already be registered when the event is
		 * created in order to receive it.
		 */
		public ResponseEvent(int id) {
			requestId = id;
			EventDispatcher.getInstance().attachRegistrations(this);
		}

		/**
		 * For a network failure, and otherwise for a parse failure, dismisses the loading dialog,
		 * shows a toast and returns true. Otherwise returns false so the caller handles success
		 * and other errors itself.
		 */
		public boolean handleError() {
			if (netInvalid) {
				LoadingDialog.dismiss();
				MessageToast.showResource(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
				return true;
			}

			if (parseError) {
				LoadingDialog.dismiss();
				MessageToast.showResource(HSingApplication.getInstance(), R.string.parse_error);
				return true;
			}
			return false;
		}
	}

	/**
	 * Carries one callback and its event to the main thread. A null callback, which can occur
	 * after Registration.release, is skipped.
	 */
	private static class CallbackTask implements Runnable {

		EventCallback callback;
		ResponseEvent event;

		CallbackTask(EventCallback callback, ResponseEvent event) {
			this.callback = callback;
			this.event = event;
		}

		@Override
		public void run() {
			if (callback != null) {
				callback.onEvent(event);
			}
		}
	}

	public interface EventCallback {
		public void onEvent(ResponseEvent event);
	}

	/**
	 * eventIds stays null when the varargs array is null, and such a registration matches no
	 * event. enabled is cleared by unregister so that deliveries already queued skip the callback.
	 */
	private static class Registration {
		EventCallback callback;
		HashSet<Integer> eventIds;
		boolean enabled;

		public void release() {
			callback = null;
			if (eventIds != null) {
				eventIds.clear();
				eventIds = null;
			}
		}

		/**
		 * Duplicate ids collapse into one entry in the set.
		 */
		public Registration(EventCallback callback, boolean enabled, int...eventIds) {
			this.callback = callback;
			this.enabled = enabled;
			if (eventIds != null) {
				this.eventIds = new HashSet<>();
				for (int id : eventIds) {
					this.eventIds.add(id);
				}
			}
		}
	}

	private static class PendingEvent {
		ResponseEvent event;
		ArrayList<WeakReference<Registration>> registrations;
	}

	/**
	 * Set under start's lock and reset by DispatchLoop when the loop ends, which lets start launch
	 * the loop again.
	 */
	private volatile boolean running = false;

	/**
	 * One core thread and one maximum thread, so a single loop delivers events in queue order. The
	 * 60 ms keep-alive does not apply to the core thread.
	 */
	private final ExecutorService executor = new ThreadPoolExecutor(1, 1,
            60L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(),
			new EventThreadFactory(this));

	/**
	 * A concurrent queue, so registration and iteration can happen on different threads without
	 * locking.
	 */
	private final ConcurrentLinkedQueue<Registration> registrations = new ConcurrentLinkedQueue<>();
	private final LinkedBlockingQueue<PendingEvent> pendingEvents = new LinkedBlockingQueue<>();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	protected EventDispatcher() {
	}

	/**
	 * Synchronised so two concurrent callers cannot submit two loops.
	 */
	public synchronized void start() {
		if (! running) {
			running = true;
			executor.execute(new DispatchLoop());
		}
	}

	public void register(EventCallback callback, int...events) {
		Registration reg = new Registration(callback, true, events);
		registrations.add(reg);
	}

	/**
	 * Removes only the first registration holding this exact callback instance; a callback
	 * registered several times needs one call per registration. The registration is disabled first
	 * so the loop, which may already hold it, skips it.
	 */
	public void unregister(EventCallback callback) {
		for (Registration reg : registrations) {
			if (reg.callback == callback) {
				reg.enabled = false;

				registrations.remove(reg);
				reg.release();

				break;
			}
		}
	}

	public void post(ResponseEvent event) {
		enqueue(event);
	}

	/**
	 * Events with no matching registration are dropped here and never reach the loop. put does not
	 * block on this unbounded queue.
	 */
	private void enqueue(ResponseEvent event) {
		PendingEvent pendingEvent = new PendingEvent();
		pendingEvent.event = event;
		pendingEvent.registrations = event.registrations;
		if (pendingEvent.registrations != null && pendingEvent.registrations.size() > 0) {
			try {
				pendingEvents.put(pendingEvent);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}

	// NOTICE: only event dispatcher should access WeakReference<Registration>

	private void attachRegistrations(ResponseEvent event) {
		// Weak references let a registration removed by unregister be garbage-collected even while
		// pending events still point to it.
		event.registrations = new ArrayList<>();
		for (Registration reg : registrations) {
			final HashSet<Integer> ids = reg.eventIds;
			if (ids != null && ids.contains(event.requestId)) {
				event.registrations.add(new WeakReference<>(reg));
			}
		}
	}

    /**
     * Registers like register, and also adds the new registration to each matching event already
     * built in queue, so earlier events still reach this callback when posted. Null entries are
     * skipped; each event's list exists because the constructor creates it.
     */
    public void registerAndAttach(EventCallback callback, ArrayList<ResponseEvent> queue, int...events) {
        Registration reg = new Registration(callback, true, events);
        registrations.add(reg);

        for (ResponseEvent event : queue) {
            if (event != null) {
                final HashSet<Integer> ids = reg.eventIds;
                if (ids != null && ids.contains(event.requestId)) {
                    event.registrations.add(new WeakReference<>(reg));
                }
            }
        }
    }

	/**
	 * take blocks until an event arrives. Each live, enabled registration gets a CallbackTask
	 * posted to mainHandler, so callbacks run on the main thread in queue order while this thread
	 * moves on.
	 */
	class DispatchLoop implements Runnable {

		@Override
		public void run() {
			try {
				while (true) {
					PendingEvent pending = pendingEvents.take();

					for (WeakReference<Registration> entry : pending.registrations) {
						final Registration reg = entry.get();
						if (reg != null) {
							if (reg.enabled) {
								mainHandler.post(new CallbackTask(reg.callback, pending.event));
							}
						}
					}
				}
			} catch (InterruptedException ex) {
				Log.w("EventDispatcher", Thread.currentThread().getName() + " was interruppted", ex);
			} finally {
				// Reached when the thread is interrupted, so a later start can submit a new loop.
				running = false;
			}
		}
    }
}
