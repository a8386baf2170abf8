/*
 * Extends Mv with URLs and drawables for a normal and a pressed photo. A static factory fills the
 * id, name and URLs from JSON keys that are present. The parser never sets the two drawables.
 */
package com.quavovo.kushow.model;

import android.graphics.drawable.BitmapDrawable;

import org.json.JSONException;
import org.json.JSONObject;

public class MvMp4 extends Mv {
    public String mPhotoUrl;
    public BitmapDrawable mDrawable;
    public String mPhotoPressedUrl;
    public BitmapDrawable mPressedDrawable;
    public static final String SUFFIX_PHOTO_PRESSED = "_p";

    /**
     * Returns null when a present key has the wrong type, so callers must check for null. The
     * "effects" key fills the inherited mName.
     */
    public static MvMp4 parseMvMp4(JSONObject data) {
        MvMp4 mvMp4 = null;

        try {
            mvMp4 = new MvMp4();
            if (data.has("id")) {
                mvMp4.mId = data.getInt("id");
            }
            if (data.has("effects")) {
                mvMp4.mName = data.getString("effects");
            }
            if (data.has("file_url")) {
                mvMp4.mUrl = data.getString("file_url");
            }
            if (data.has("photo_url")) {
                mvMp4.mPhotoUrl = data.getString("photo_url");
            }
            if (data.has("photo_pressed_url")) {
                mvMp4.mPhotoPressedUrl = data.getString("photo_pressed_url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mvMp4 = null;
        }

        return mvMp4;
    }
}
