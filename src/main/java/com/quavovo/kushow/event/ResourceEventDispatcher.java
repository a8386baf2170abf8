/*
 * Converts resource JSON into FileListener calls. Method 100 reports a result code and a resource
 * id. Method 101 reports the same and also fetches the resource bytes from ResourceInterface when
 * the code is 200 and buflen is positive. Any other method, or a missing field, calls no listener.
 */
package com.quavovo.kushow.event;

import JNI.pack.ResourceInterface;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceEventDispatcher {

    private final String TAG = "ResourceEvent";
    private ConcurrentLinkedQueue<FileListener> listeners = new ConcurrentLinkedQueue<FileListener>();

    public ResourceEventDispatcher() {
    }

    public void dispatch(JSONObject jsonObject) {
        int method = 0;
        int rescode = 0;
        String resourceId;
        byte[] buffer = null;

        try {
            method = jsonObject.getInt("method");
            switch (method) {
                case 100:
                    rescode = jsonObject.getInt("rescode");
                    resourceId = jsonObject.getString("resourceId");
                    notifyResult(rescode, resourceId);
                    break;

                case 101:
                    rescode = jsonObject.getInt("rescode");
                    resourceId = jsonObject.getString("resourceId");

                    // The buffer is sized from buflen and filled by getResource. If filling fails,
                    // the code becomes 201 and null is passed on. Example: rescode 200 with buflen
                    // 0 leaves the buffer null but keeps the code at 200.
                    if (rescode == 200) {
                        int buflen = jsonObject.getInt("buflen");
                        if (buflen > 0) {
                            buffer = new byte[buflen];
                            if (!ResourceInterface.getResource(buffer)) {
                                rescode = 201;
                                buffer = null;
                            }
                        }
                    }
                    notifyResultWithData(rescode, resourceId, buffer);
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null entries are skipped. The concurrent queue's iterator tolerates listeners being added or
     * removed during the loop.
     */
    public void notifyResult(int rescode, String resourceId) {
        for (FileListener listener : listeners) {
            if (listener != null) {
                listener.onFileEvent(rescode, resourceId);
            }
        }
    }

    public void notifyResultWithData(int rescode, String resourceId,
                                     byte[] buffer) {
        for (FileListener listener : listeners) {
            if (listener != null) {
                listener.onFileData(rescode, resourceId, buffer);
            }
        }
    }

}
