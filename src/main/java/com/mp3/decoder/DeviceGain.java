/*
 * Keeps a gain table keyed by device model and sets defaultGain from it for the running device's
 * Build.MODEL.
 */
package com.mp3.decoder;

import android.os.Build;

import java.util.HashMap;

public class DeviceGain {
    private static HashMap<String, Float> deviceGains = null;
    private static float defaultGain = (float)0.25;
    
    public static void loadDeviceGains()
    {
        // Runs only once: later calls find the map built and change nothing.
        if (deviceGains == null) {
            deviceGains = new HashMap<String, Float>();
            deviceGains.put("HUAWEI G750-T01", (float)0.25);
            deviceGains.put("M351", (float)0.25);
            deviceGains.put("NX403A", (float)0.25);
            deviceGains.put("Coolpad8198T", (float)0.5);
            deviceGains.put("Coolpad8750", (float)0.25);
            Object gain = deviceGains.get(Build.MODEL);
            // A model missing from the table gets 0.25. Coolpad8198T, for example, gets 0.5.
            if(gain == null) {
                defaultGain = (float)0.25;
            }
            else {
                defaultGain = Float.parseFloat(gain.toString());
            }
        }
        
    }
}
