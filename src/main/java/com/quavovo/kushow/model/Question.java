/*
 * Builds a question from JSON, copying id, title and content when present.
 */
package com.quavovo.kushow.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 题库实体类
 * 
 */
public class Question {
    public int id;
    public String title;
    public String content;

    /**
     * Always returns a question. A JSONException is printed, fields read so far are kept, and
     * absent keys stay at 0 or null.
     */
    public static Question parseJson(JSONObject data) {
        Question question = new Question();
        try {

            if (data.has("id")) {
                question.id = data.getInt("id");
            }
            if (data.has("title")) {
                question.title = data.getString("title");
            }
            if (data.has("content")) {
                question.content = data.getString("content");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return question;
    }
}
