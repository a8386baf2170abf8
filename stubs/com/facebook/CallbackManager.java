// Stand-in for the Facebook SDK's CallbackManager (not served by any registry): hands activity results of the stand-in login and share screens to their handlers by request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** Handlers of this manager, then the ones every manager shares (the login's). */
    final class Impl implements CallbackManager {
        private static final Map<Integer, CallbackManager> SHARED = new HashMap<>();
        private final Map<Integer, CallbackManager> handlers = new HashMap<>();

        public static synchronized void registerShared(int requestCode, CallbackManager handler) {
            SHARED.put(requestCode, handler);
        }

        public synchronized void register(int requestCode, CallbackManager handler) {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            CallbackManager handler;
            synchronized (this) {
                handler = handlers.get(requestCode);
            }
            if (handler == null) {
                synchronized (Impl.class) {
                    handler = SHARED.get(requestCode);
                }
            }
            return handler != null && handler.onActivityResult(requestCode, resultCode, data);
        }
    }
}
