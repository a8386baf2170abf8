/*
 * Handles the reply to the first-use report. A JSON body whose result is 0 or 1 sets the
 * first-use-reported flag, which FirstUseCheckTask checks before sending again.
 */
package com.quavovo.kushow.util;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

final class FirstUseReportHandler extends AsyncHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String message = new String(responseBody);
        Log.i("report first use", message);

        try {
            int result = new JSONObject(message).getInt("result");
            if (0 == result || 1 == result) {
                PreferenceStore.getInstance().setFirstUseReported(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

    }

    /**
     * HTTP failures only log, so the flag stays as it was.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Log.i("report first use", "onFailure");

    }

}
