/*
 * Turns the server's version-check reply into the 4001 event that UpdateManager listens for. When
 * the body parses as JSON, it saves the raw text for later offline use and attaches the parsed
 * version info. A parse error or a network failure is flagged on the event instead, and the event
 * is posted in each of these cases.
 */
package com.quavovo.kushow.util;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.event.EventDispatcher.ResponseEvent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class UpdateInfoResponseHandler extends AsyncHttpResponseHandler
{
    final UpdateManager owner;
    final ResponseEvent event;

    UpdateInfoResponseHandler(UpdateManager owner, ResponseEvent event)
    {
        this.owner = owner;
        this.event = event;
    }

    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
    {
        String info = new String(responseBody);
        Logger.info("check update info", "update info : " + info);
        try
        {
            JSONObject jsonObject = new JSONObject(info);
            UpdateManager.VersionInfo apkInfo = UpdateManager.parseVersionInfo(jsonObject);
            // The text is saved only after parsing succeeds, so the copy that applyVersionInfo
            // falls back to has parsed at least once.
            PreferenceStore.getInstance().setSavedUpdateInfo(info);
            event.success = true;
            event.extraInfo = apkInfo;
        }
        catch (JSONException e)
        {
            // success stays false as fetchUpdateInfo set it, so onEvent treats this like a failed
            // fetch.
            event.parseError = true;
            e.printStackTrace();
        }
        EventDispatcher.getInstance().post(event);
    }

    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
    {
        event.netInvalid = true;
        EventDispatcher.getInstance().post(event);
    }
}
