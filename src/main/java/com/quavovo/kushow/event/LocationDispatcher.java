/*
 * Routes JSON messages by their "method" number and relays device location to native code. Method
 * 1 posts a LocationInitTask to the main looper with the message's "sub_type". Methods 2 and 3
 * pass the whole JSON text to every listener's onTextChanged or onTextFailed. As the
 * LocationHelper callback, it sends each location fix with a gender value taken from the cached
 * user info. Listeners sit in a concurrent queue that the notify methods walk without locking.
 */
package com.quavovo.kushow.event;

import JNI.pack.LocateInterface;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.quavovo.kushow.util.LocationHelper;
import com.quavovo.kushow.util.UserInfoCache;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationDispatcher implements LocationHelper.LocationCallback
{
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static LocationDispatcher instance = new LocationDispatcher();
    /**
     * Bound to the main looper, so location setup and notifyState run on the UI thread whatever
     * thread called dispatch.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A concurrent queue lets the notify loops iterate while other threads add or remove
     * listeners, without ConcurrentModificationException.
     */
    private ConcurrentLinkedQueue<ChatStatusListener> listeners =
            new ConcurrentLinkedQueue<ChatStatusListener>();
    /**
     * Assigned only by LocationInitTask on sub type 1, and null until then.
     */
    LocationHelper locationHelper;

    private LocationDispatcher() {};

    public static LocationDispatcher getInstance() {
        return instance;
    }

    public void dispatch(JSONObject object)
    {
        try {
            // A missing or non-integer key throws JSONException, which is swallowed, so bad
            // messages and unknown method values are dropped silently.
            int type = object.getInt("method");
            switch (type){
                case 1:{
                    int state = object.getInt("sub_type");
                    handler.post(new LocationInitTask(this, state));
                    break;
                }
                case 2:
                    notifyMessage(object.toString());
                    break;
                case 3:
                    notifyEvent(object.toString());
                    break;
            }
        } catch (JSONException e) {
        }
    }


    /**
     * Package-private so LocationInitTask can report its sub type once setup is done.
     */
    void notifyState(int code)
    {
        Iterator<ChatStatusListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {

            ChatStatusListener listener = iterator.next();
            if (listener != null) {
                listener.onCodeChanged(code);
            }
        }
    }

    private void notifyMessage(String message)
    {
        Iterator<ChatStatusListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {

            ChatStatusListener listener = iterator.next();
            if (listener != null) {
                listener.onTextChanged(message);
            }
        }
    }

    private void notifyEvent(String message)
    {
        Iterator<ChatStatusListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {

            ChatStatusListener listener = iterator.next();
            if (listener != null) {
                listener.onTextFailed(message);
            }
        }
    }

    @Override
    public void onLocationUpdate(Location location)
    {
        // A null fix is ignored.
        if(location != null) {
            int gender = UserInfoCache.getInstance().getMyUserInfo().sex;
            // The cached sex is shifted by one before it is passed on; for example, sex 0 is sent
            // as 1.
            LocateInterface.SetLocateInfo(location.getLatitude(), location.getLongitude(), gender+1);
        }
    }

    @Override
    public void onLocationError(int status) {
    }
}
