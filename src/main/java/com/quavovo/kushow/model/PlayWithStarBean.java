/*
 * Groups one issue's video list with its id, name, status and an idol total. parseFromIssue reads
 * a JSON issue payload: user entries go to ResponseParser.parseUsers, videos are parsed by
 * ResponseParser.parseVideoArray into a new list, and the issue fields are copied. totalIdol is
 * never read from JSON and is set only through the constructor or its setter. The video and user
 * string fields are set only through their setters.
 */
package com.quavovo.kushow.model;

import com.quavovo.kushow.util.ResponseParser;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class PlayWithStarBean implements Serializable {
    private String video;
    private String user;
    private ArrayList<VideoItem> videoItems;
    private int issue_id;
    private String issue_name;
    private int status;
    private int totalIdol = 0;

    public PlayWithStarBean() {
    }

    /**
     * Stores the given list reference directly, so later changes the caller makes to that list
     * show up here.
     */
    public PlayWithStarBean(ArrayList<VideoItem> videoItems, int issue_id, String issue_name, int status, int totalIdol) {
        this.videoItems = videoItems;
        this.issue_id = issue_id;
        this.issue_name = issue_name;
        this.status = status;
        this.totalIdol = totalIdol;
    }
    
    
    
    /**
     * Everything depends on the "video" key. With null data or no "video" key, an empty bean is
     * returned with a null video list and zero id and status. A "video" or "user" value that is
     * not an array throws a JSONException to the caller.
     */
    public static PlayWithStarBean parseFromIssue(JSONObject data) throws JSONException {
        PlayWithStarBean psb = new PlayWithStarBean();
        if (data != null) {
            if (data.has("video")) {
                if (data.has("user")) {
                    JSONArray users = data.getJSONArray("user");
                    // The parsed users are not stored in this bean, and users are parsed before
                    // the videos.
                    ResponseParser.parseUsers(users);
                }

                JSONArray videos = data.getJSONArray("video");
                ArrayList<VideoItem> items = new ArrayList<VideoItem>();
                ResponseParser.parseVideoArray(videos, items);

                psb.videoItems = items;
                if (data.has("issue_id")) {
                    psb.issue_id = data.getInt("issue_id");
                }
                if (data.has("issue_name")) {
                    psb.issue_name = data.getString("issue_name");
                }
                if (data.has("status")) {
                    psb.status = data.getInt("status");
                }
            }
        }
        return psb;
    }

    public int getTotalIdol() {
        return totalIdol;
    }

    public void setTotalIdol(int totalIdol) {
        this.totalIdol = totalIdol;
    }

    public int getIssue_id() {
        return issue_id;
    }

    public void setIssue_id(int issue_id) {
        this.issue_id = issue_id;
    }

    public String getIssue_name() {
        return issue_name;
    }

    public void setIssue_name(String issue_name) {
        this.issue_name = issue_name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setVideoItems(ArrayList<VideoItem> videoItems) {
        this.videoItems = videoItems;
    }

    public ArrayList<VideoItem> getVideoItems() {
        return videoItems;
    }
}
