/*
 * Handles the reply to the ad-list request. It runs only on HTTP 200 with a JSON body that passes
 * the success check. It parses the new ad pages and carries over which page was marked shown in
 * the previously saved list. It scales each page's start and end times, asks the image loader to
 * fetch each image, and writes the merged list back to the preference store. Other statuses and
 * JSON errors leave the saved list untouched.
 */
package com.quavovo.kushow.task;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.model.AdsPage;
import com.quavovo.kushow.util.PreferenceStore;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.http.RequestSender;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdListCallback implements RequestSender.ResultCallback {

    final AdListFetchTask task;

    AdListCallback(AdListFetchTask task) {

        this.task = task;
    }

    @Override
    public void onResult(int statusCode, String body, int errorCode, Object object) {
        if (statusCode == 200) {
            String data = new String(body);
            try {
                boolean imgIdExist = false;
                // Stays -1 when no saved page is flagged shown, so no new page matches unless one
                // has id -1.
                int imgId = -1;
                JSONObject response = new JSONObject(data);
                if (ResponseParser.isSuccess(response)) {
                    JSONArray adInfo = response.getJSONArray("response_data");
                    ArrayList<AdsPage> adsPages = AdsPage.parseAdPagesFromJson(adInfo.toString());
                    ArrayList<AdsPage> existsAdsPages = AdsPage.parseAdPagesFromJson(PreferenceStore.getInstance().getSaveAdsInfo());

                    // keep showing the page that was shown before, if it is still in the list
                    for (AdsPage existsImg : existsAdsPages) {
                        // If several saved pages are flagged, the last one in list order wins.
                        if (existsImg.show) {
                            imgId = existsImg.id;
                        }
                    }

                    // Every page whose id equals imgId is flagged shown and all others are
                    // cleared, so stale flags from the server are overwritten.
                    for (AdsPage adsPage : adsPages) {
                        if (adsPage.id == imgId) {
                            adsPage.show = true;
                            imgIdExist = true;
                        } else {
                            adsPage.show = false;
                        }

                        // Multiplying by 1000 turns seconds into milliseconds, e.g. 1700 becomes
                        // 1700000; only the fresh server list passes through here, so the saved
                        // copy is not scaled twice.
                        adsPage.starttime *= 1000L;
                        adsPage.endtime *= 1000L;
                        // Starts fetching each image ahead of time with no listener; the result is
                        // not awaited.
                        ImageLoader.getInstance().loadImage(adsPage.getImage(), (com.nostra13.universalimageloader.core.listener.ImageLoadingListener) null);
                    }

                    // Falls back to the first page when the previous page is gone or none was
                    // saved; an empty list ends with no page shown.
                    if (!imgIdExist && adsPages.size() > 0) {
                        adsPages.get(0).show = true;
                    }

                    // Overwrites the saved list even when it is empty, so the next response
                    // compares against this one.
                    PreferenceStore.getInstance().setSaveAdsInfo(AdsPage.toJsonArrayString(adsPages));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
}
