/*
 * Runnable that LocationDispatcher posts to the main looper. For sub type 1 it gets
 * LocationHelper, registers the dispatcher as its callback and asks for a fresh location. For
 * every sub type it then reports that sub type to the listeners.
 */
package com.quavovo.kushow.event;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.util.LocationHelper;

class LocationInitTask implements Runnable
{

    final int subType;
    final LocationDispatcher owner;
    LocationInitTask(LocationDispatcher owner, int subType)
    {
        this.owner = owner;
        this.subType = subType;
    }
    @Override
    public void run()
    {
        if(subType == 1) {
            owner.locationHelper = LocationHelper.getInstance(HSingApplication.getInstance());
            owner.locationHelper.addCallback(owner);
            owner.locationHelper.refreshLocation();
        }
        owner.notifyState(subType);
    }
}
