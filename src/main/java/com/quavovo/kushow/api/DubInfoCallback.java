/*
 * Handles the reply to DubManager.fetchDubInfo. On HTTP 200 it parses the "info" object of the
 * response data into a Dub and passes it to every listener the manager holds. On any other status,
 * or on a JSON error, each listener gets null.
 */
package com.quavovo.kushow.api;

import com.quavovo.kushow.model.Dub;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.http.RequestSender;

import org.json.JSONException;
import org.json.JSONObject;

class DubInfoCallback implements RequestSender.ResultCallback {

    final DubManager manager;

    DubInfoCallback(DubManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(int statusCode, String result, int requestId, Object extra) {
        Dub info = null;
        if (statusCode == 200) {
            try {
                JSONObject jsonObj = new JSONObject(result);
                JSONObject jsonData = ResponseParser.getResponseData(jsonObj);
                info = Dub.parseFromJson(jsonData.getJSONObject("info"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (DubManager.DubListener listener : manager.listeners) {
            listener.onDubInfoLoaded(info);
        }
    }
}
