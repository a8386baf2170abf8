/*
 * Parses the "users" text of a method 606 room event on its own thread and hands the list to
 * notifyRoomListReady.
 */
package com.quavovo.kushow.event;

import JNI.pack.KRoomUserInfo;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class RoomUsersLoader extends Thread {
    final KRoomEventDispatcher dispatcher;
    final JSONObject object;

    RoomUsersLoader(KRoomEventDispatcher dispatcher, JSONObject object) {
        this.dispatcher = dispatcher;
        this.object = object;
    }

    @Override
    public void run() {
        super.run();

        // A missing "users" key ends the thread without any callback.
        try {
            List<KRoomUserInfo> users = JSON.parseArray(this.object.getString("users"), KRoomUserInfo.class);
            this.dispatcher.notifyRoomListReady(users);
        } catch (JSONException ex) {
        }
    }
}
