/*
 * Reports device location to registered LocationCallback objects through the system
 * LocationManager. refreshLocation checks network connectivity and which providers are on,
 * delivers the last known fix at once and registers LocationUpdateListener, which forwards later
 * updates to the same callback list. Errors go to onLocationError with code 0 when there is no
 * network and code 1 when neither GPS nor network location is enabled. Callbacks must be added
 * with addCallback before refreshLocation to hear its result, and none can be removed.
 */
package com.quavovo.kushow.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.text.TextUtils;

import com.quavovo.kushow.http.NetworkUtils;

import java.util.ArrayList;

public class LocationHelper {

    private static LocationHelper instance = null;

    /**
     * Package-visible so LocationUpdateListener can read the last known location when a provider
     * is enabled.
     */
    LocationManager locationManager = null;
    
    private LocationListener listener = null;
    
    /**
     * Keeps the provider chosen by the last refreshLocation call.
     */
    private String provider = null;
    
    /**
     * Package-visible so LocationUpdateListener can notify the same callbacks.
     */
    ArrayList<LocationCallback> callbacks = null;
    
    private LocationHelper(Context context) {
        this.callbacks = new ArrayList<>();
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.listener = new LocationUpdateListener(this);
    }

    public void refreshLocation() {
        if (!NetworkUtils.isNetworkConnected()) {
            for(LocationCallback callback : callbacks) {
                callback.onLocationError(0);
            }
            return;
        }
        
        // GPS是否开关   
        boolean gpsEnabled = false;

        // 网络服务是否开关   
        boolean networkEnabled = false;
        
        // If checking a provider throws, the flags stay false, so a failure here can end in error
        // code 1.
        try{
            // 通过LocationManager获取GPS与网络的联通状态   
            gpsEnabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); 
            networkEnabled = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        
        if (!gpsEnabled && !networkEnabled) {
            for(LocationCallback callback : callbacks) {
                callback.onLocationError(1);
            }
            return;
        }            

        Location location = null;
        try {
               // 仅GPS可用时从GPS获取位置   
               if (gpsEnabled && !networkEnabled) {   
                    location = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    provider = LocationManager.GPS_PROVIDER;
               } else if (!gpsEnabled && networkEnabled) {
                    // GPS关闭时从网络获取位置   
                    location = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 
                    provider = LocationManager.NETWORK_PROVIDER;
               } else  if (gpsEnabled && networkEnabled) {
                    location = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 
                   provider = LocationManager.NETWORK_PROVIDER;
               }
               
               if (!TextUtils.isEmpty(provider)) {
                   // minTime 30000000 ms is 500 minutes and minDistance is 0.
                   locationManager.requestLocationUpdates(provider, 30000000, 0, listener);
               }

            } catch (SecurityException se) {
                return;
            }
        // A null last known fix notifies nobody now; callbacks then hear only from the listener.
        if (location != null && callbacks != null) {
            for(LocationCallback callback : callbacks) {
                callback.onLocationUpdate(location);
            }
        }
    }
    
    /**
     * Created once with the first context passed in; contexts passed on later calls are ignored.
     */
    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized(LocationHelper.class) {
                if (instance == null) {
                    synchronized(LocationHelper.class) {
                        instance = new LocationHelper(context);
                    }
                }
            }
        }
        return instance;
    }
    
    /**
     * Duplicates are allowed, so a callback added twice hears each event twice.
     */
    public void addCallback(LocationCallback callback) {
        if (this.callbacks != null) {
            this.callbacks.add(callback);
        }
    }
    
    public interface LocationCallback {
        
        public void onLocationUpdate(Location location);
        
        public void onLocationError(int errorCode);
        
    }
}
