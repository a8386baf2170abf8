/*
 * Loads a user's medals and splits them into owned and not owned. loadMedalList posts GetMedalList
 * with request id 1, and onResult sorts each parsed medal by mHasOwn. Each listener always gets
 * two non-null lists, and both are empty when the status isn't 200, response_status has a "code",
 * or parsing fails before any medal.
 */
package com.quavovo.kushow.api;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.model.Medal;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.http.RequestSender;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedalManager implements RequestSender.ResultCallback {

    public static interface MedalListener {

        void onMedalListLoaded(ArrayList<Medal> got, ArrayList<Medal> ungot);
    }

    private static MedalManager instance;
    /**
     * addListener rejects duplicates but not null.
     */
    private ArrayList<MedalListener> listeners = new ArrayList<MedalListener>();

    public static MedalManager getInstance() {
        if (instance == null) {
            synchronized (MedalManager.class) {
                if (instance == null) {
                    instance = new MedalManager();
                }
            }
        }
        return instance;
    }

    private MedalManager() {

    }

    @Override
    public void onResult(int statusCode, String result, int requestId, Object extra) {
        switch (requestId) {
            case 1:
                // Created before the status check so listeners get empty lists, never null.
                ArrayList<Medal> got = new ArrayList<Medal>();
                ArrayList<Medal> ungot = new ArrayList<Medal>();
                if (statusCode == 200) {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        JSONObject statusObj = jsonObj.getJSONObject("response_status");
                        // Here success means response_status has no "code" key; ResponseParser is
                        // not used.
                        if (!statusObj.has("code")) {

                            JSONArray dataArray = jsonObj.getJSONArray("response_data");
                            if (dataArray != null) {
                                int len = dataArray.length();
                                for (int i = 0; i < len; ++i) {
                                    // Medals parsed before a JSON error stay in the lists, so
                                    // listeners can get a partial split.
                                    Medal medal = Medal.parseToMedals((JSONObject) dataArray.get(i));
                                    if (medal.mHasOwn) {
                                        got.add(medal);
                                    } else {
                                        ungot.add(medal);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (listeners != null) {
                    for (MedalListener listener : listeners) {
                        listener.onMedalListLoaded(got, ungot);
                    }
                }
                break;

            default:
                break;
        }
    }

    public void addListener(MedalListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MedalListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void loadMedalList(int uid) {
        RequestParams params = new RequestParams();
        params.put("action", "GetMedalList");
        // peerUid is the user whose medals are listed.
        params.put("peerUid", uid);
        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params,
                this, 1, null);
    }
}
