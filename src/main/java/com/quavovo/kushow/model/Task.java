/*
 * Parses a task from JSON, where text, price and total fill action, value and description. Any
 * missing or wrongly typed key throws a JSONException.
 */
package com.quavovo.kushow.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Task {
    public String mAction;
    public int mValue;
    public String mDesc;

    public static Task parseTask(JSONObject data) throws JSONException {
        Task task = new Task();
        task.mAction = data.getString("text");
        task.mValue = data.getInt("price");
        task.mDesc = data.getString("total");
        return task;
    }

}
