/*
 * Builds a Medal from a JSON object. Only keys that are present are copied, so absent keys leave
 * the Java defaults of 0, false or null. The class implements Serializable, so a parsed medal can
 * be serialized as a whole.
 */
package com.quavovo.kushow.model;

import com.quavovo.kushow.util.ApiUrls;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Medal implements Serializable {
    public String mName;
    public long mFrom;
    public long mTo;
    public int mId;
    public String mUrl;
    public String mType;
    public boolean mHasOwn;
    public String mDesc;
    
    /**
     * Never returns null. On a JSONException it prints the trace and returns the medal with
     * whatever fields were set before the failing key.
     */
    public static Medal parseToMedals(JSONObject product) {
        Medal medal = new Medal();
        
        try {
            if (product.has("id")) {
                medal.mId = product.getInt("id");
                // The image URL is derived from the id, e.g. id 12 gives ApiUrls.medalImageUrl +
                // "12/large.png". Without an id, mUrl stays null.
                medal.mUrl = ApiUrls.medalImageUrl + medal.mId + "/large.png";
            }
            
            if (product.has("vfrom")) {
                // Times arrive in seconds and are stored in milliseconds, e.g. 1500 becomes
                // 1500000; vto below is scaled the same way.
                medal.mFrom = product.getLong("vfrom") * 1000;
            }
            
            if (product.has("vto")) {
                medal.mTo = product.getLong("vto") * 1000;
            }
            
            if (product.has("desc")) {
                medal.mDesc = product.getString("desc");
            }
            
            if (product.has("name")) {
                medal.mName = product.getString("name");
                // The regex "\\\\n" matches a literal backslash followed by n, and each such pair
                // in the name becomes a real line break.
                medal.mName = medal.mName.replaceAll("\\\\n", "\n");
            }
            
            if (product.has("type")) {
                medal.mType = product.getString("type");
            }
            
            if (product.has("hasOwn")) {
                medal.mHasOwn = product.getBoolean("hasOwn");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return medal;
    }
}
