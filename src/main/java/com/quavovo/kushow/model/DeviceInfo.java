package com.quavovo.kushow.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recording device of a work ("device" of a video, as VideoUploadTask sends it): system,
 * brand, model, app version and network. Stored locally as the same JSON.
 */
public class DeviceInfo {
    public String system;
    public String brand;
    public String model;
    public String version;
    public String network;

    /** Missing keys stay null. */
    public static DeviceInfo parseDeviceInfoFromSongFriendsJson(JSONObject json) {
        DeviceInfo info = new DeviceInfo();
        info.system = json.optString("system", null);
        info.brand = json.optString("brand", null);
        info.model = json.optString("model", null);
        info.version = json.optString("version", null);
        info.network = json.optString("network", null);
        return info;
    }

    /** The JSON text parseDeviceInfoFromSongFriendsJson reads back; null fields are left out. */
    public String getJsonInfo() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("system", system);
            json.putOpt("brand", brand);
            json.putOpt("model", model);
            json.putOpt("version", version);
            json.putOpt("network", network);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
