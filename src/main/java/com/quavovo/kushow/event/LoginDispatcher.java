/*
 * Turns login result messages into listener callbacks and side effects. dispatch reads "method",
 * "sub_type" and "reason", and passes only method 1 on to onLoginResult. For sub type 2 with
 * reason 1 the session is kicked out first, and then every progress listener is told. Sub type 1
 * uploads and deletes a stored pay log, and sub type 0 records a login_fail event. Every result is
 * also reported asynchronously.
 */
package com.quavovo.kushow.event;

import JNI.pack.ProtoInterface;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.SessionController;
import com.quavovo.kushow.util.StatsReporter;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDispatcher
{
    private final String tag = "LoginEventDispatcher";
    private static LoginDispatcher instance = new LoginDispatcher();

    private ConcurrentLinkedQueue<ProgressListener> listeners =
            new ConcurrentLinkedQueue<ProgressListener>();

    private LoginDispatcher() {}

    public static LoginDispatcher getInstance() {
        return instance;
    }

    public void addListener(ProgressListener listener)
    {
        // Removing before adding keeps each listener in the queue once and moves a re-added
        // listener to the end.
        if (listener != null) {
            listeners.remove(listener);
            listeners.add(listener);
        }
    }

    public void removeListener(ProgressListener listener)
    {
        listeners.remove(listener);
    }

    public void dispatch(JSONObject object)
    {
        try {
            // All three keys are read before the switch, so a message missing any of them is
            // dropped after the stack trace, whatever its method.
            int type = object.getInt("method");
            int subType = object.getInt("sub_type");
            int reason = object.getInt("reason");
            switch (type){
                case 1:{
                    onLoginResult(subType, reason);
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onLoginResult(int subType, final int reason)
    {
        // The kick-out runs before the listeners are notified, so they see the result after the
        // session has ended.
        if (subType == 2 && reason == 1)
        {
            Logger.warn(tag, "kicked !");
            SessionController.kickOut();
        }

        // Null entries are skipped, and iteration uses the queue's weakly consistent iterator.
        for (ProgressListener l: listeners)
        {
            if (l != null) {
                l.onProgress(subType, reason);
            }
        }
        // On sub type 1 any non-empty log in the storage root is reported and then deleted, so
        // each log's contents go up once.
        if(subType == 1) {
            File file = null;
            try{
                file = new File(PathUtils.getStorageRoot() + File.separator + "KuShow_PayLog.txt");
            }catch (Exception e){
                e.printStackTrace();
            }
            String message = PathUtils.readFile(file);
            if(!message.isEmpty()) {
                StatsReporter.reportStat("googlepaylog", message);
                PathUtils.deleteFile(PathUtils.getStorageRoot() + File.separator + "KuShow_PayLog.txt");
            }
        }
        if(subType == 0){
            // Sub-type 0 also records a login_fail event with the reason, login type and reconnect
            // count.
            StatsReporter.reportEvent("login_fail", (HSingApplication.getInstance().getString(R.string.login_fail) +reason + " :loginType=" +  HSingApplication.getInstance().loginType + " :count=" + ProtoInterface.getInstance().getReconnectCount()));
        }
        // Runs for every sub type, including those handled above.
        StatsReporter.reportLoginAsync(subType,reason);
    }


}
