/*
 * Request callback that pulls response_data out of a successful JSON reply and hands it to
 * StatsReporter.applyConfig as a string.
 */
package com.quavovo.kushow.util;

import com.quavovo.kushow.http.RequestSender;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonResponseListener implements RequestSender.ResultCallback {

    @Override
    public void onResult(int statusCode, String response, int requestCode, Object extra) {
        String data = null;
        if (statusCode == HttpURLConnection.HTTP_OK) {
            try {
                JSONObject json = new JSONObject(response);
                if (ResponseParser.isSuccess(json)) {
                    JSONObject responseData = json.optJSONObject("response_data");
                    if (responseData != null) {
                        data = responseData.toString();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reached on every path: a non-200 status, a failed isSuccess check, a missing
        // response_data or a JSONException all pass null.
        StatsReporter.applyConfig(data);
    }
}
