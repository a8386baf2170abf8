/*
 * Parses the server's zone list for the zone selection screen. Each top-level entry is a parent
 * zone with a subzone array. Every subzone is added to the screen's zone list with its parent's
 * name, and each parent's subzone count sets twZoneCount or otherZoneCount. After all entries are
 * read, the grids are filled; a non-200 status shows the load-failed view instead.
 */
package com.quavovo.kushow.activity;

import com.quavovo.kushow.R;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.model.Zone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ZoneListResponseHandler implements RequestSender.ResultCallback {
    final SelectZoneActivity activity;

    ZoneListResponseHandler(SelectZoneActivity selectZoneActivity) {
        this.activity = selectZoneActivity;
    }

    @Override // com.quavovo.kushow.http.RequestSender.ResultCallback
    public void onResult(int statusCode, String result, int method, Object extra) {
        // Hidden first so the loading view goes away on every outcome, including errors.
        this.activity.loadingView.hide();
        if (statusCode == 200) {
            // A 200 status with a null body does nothing beyond hiding the loading view.
            if (result != null) {
                try {
                    // The section titles are set before parsing, so they appear even when the body
                    // is not valid JSON.
                    this.activity.twTitleView.setText(R.string.tw_zone);
                    this.activity.otherTitleView.setText(R.string.other_zone);
                    JSONObject root = new JSONObject(result);
                    // A code field in response_status marks an error; in that case nothing is
                    // added and the grids are not filled.
                    if (!root.getJSONObject("response_status").has("code")) {
                        JSONArray jsonArray = root.getJSONArray("response_data");
                        if (jsonArray != null) {
                            for (int index = 0; index < jsonArray.length(); index++) {
                                Zone zone = new Zone();
                                JSONObject parentJson = (JSONObject) jsonArray.get(index);
                                zone.mId = parentJson.getInt("id");
                                zone.mName = parentJson.getString("name");
                                zone.mIsParent = true;
                                // getJSONArray throws when subzone is missing, which abandons the
                                // remaining entries and skips fillZoneGrids.
                                JSONArray jsonArrayDist = parentJson.getJSONArray("subzone");
                                if (jsonArrayDist != null) {
                                    for (int index2 = 0; index2 < jsonArrayDist.length(); index2++) {
                                        Zone subzone = new Zone();
                                        JSONObject subzoneJson = (JSONObject) jsonArrayDist.get(index2);
                                        subzone.mId = subzoneJson.getInt("id");
                                        subzone.mName = subzoneJson.getString("name");
                                        // Each subzone records its parent's name; the parent Zone
                                        // object itself is never added to the list.
                                        subzone.mParentName = zone.mName;
                                        this.activity.zones.add(subzone);
                                    }
                                    zone.mChildrenCount = jsonArrayDist.length();
                                    // Parent 886 feeds twZoneCount. Every other parent
                                    // overwrites otherZoneCount, so with several such parents
                                    // the last one wins.
                                    if (zone.mId == 886) {
                                        this.activity.twZoneCount = zone.mChildrenCount;
                                    } else {
                                        this.activity.otherZoneCount = zone.mChildrenCount;
                                    }
                                }
                            }
                            this.activity.fillZoneGrids();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            this.activity.noDataView.showLoadFailed();
        }
    }
}
