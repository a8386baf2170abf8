/*
 * Parses a JSON object into a BGM, copying id, file_name and file_url into inherited fields when
 * present; absent keys keep their defaults.
 */
package com.quavovo.kushow.model.video;

import com.quavovo.kushow.model.Mv;

import org.json.JSONException;
import org.json.JSONObject;

public class BGM extends Mv {

    public boolean isSelected;

    public static BGM parseBgm(JSONObject object) {
        BGM bgm = null;

        try {
            bgm = new BGM();

            if (object.has("id")) {
                bgm.mId = object.getInt("id");
            }
            if (object.has("file_name")) {
                bgm.mName = object.getString("file_name");
            }
            if (object.has("file_url")) {
                bgm.mUrl = object.getString("file_url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A value of the wrong type throws, so the caller gets null rather than a half-filled
            // object.
            bgm = null;
        }
        return bgm;
    }
}
