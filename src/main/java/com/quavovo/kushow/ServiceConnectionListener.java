/*
 * Receives the bind result for HSingService on behalf of HSingApplication. On connect it unwraps
 * the local binder, stores the service, marks the application bound, posts a ResponseEvent with
 * code -7 and stops FService; on disconnect it clears both fields.
 */
package com.quavovo.kushow;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.service.HSingService;
import com.quavovo.kushow.util.Logger;

class ServiceConnectionListener implements ServiceConnection {

    final HSingApplication application;

    ServiceConnectionListener(HSingApplication application) {
        this.application = application;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        application.serviceBound = true;
        Logger.info("RcApplication", "Service connected");

        // The cast succeeds only for an in-process HSingService binder; any other binder type
        // throws ClassCastException.
        HSingService.LocalBinder binder = (HSingService.LocalBinder) service;

        application.hSingService = binder.getService();

        EventDispatcher.getInstance().post(new EventDispatcher.ResponseEvent(-7));

        application.stopFService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        application.serviceBound = false;
        application.hSingService = null;
        Logger.info("RcApplication", "Service disconnected");
    }
}
