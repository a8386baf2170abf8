/*
 * Parses a photo record from JSON into a Serializable value object. Any JSONException propagates
 * to the caller.
 */
package com.quavovo.kushow.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Photo implements Serializable {
    public int id;
    public int uid;
    public String path;
    public long delete_at;
    public long create_at;
    public long modify;
    public boolean isSelect;
    
    /**
     * Reads only id, uid, path, delete_at and create_at, so modify and isSelect keep their
     * defaults. Both timestamps are scaled from seconds to milliseconds, e.g. 1700 becomes
     * 1700000.
     */
    public static Photo parseJson(JSONObject data) throws JSONException {
        Photo photo = new Photo();
        if (data.has("id")) {
            photo.id = data.getInt("id");
        }
        
        if (data.has("uid")) {
            photo.uid = data.getInt("uid");
        }
        
        if (data.has("path")) {
            photo.path = data.getString("path");
        }
        if (data.has("delete_at")) {
            photo.delete_at = data.getLong("delete_at")*1000;
        }
        if (data.has("create_at")) {
            photo.create_at = data.getLong("create_at")*1000;
        }
        return photo;
    }
}
