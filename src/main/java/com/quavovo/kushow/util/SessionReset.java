/*
 * Resets process-wide user state. The app counter and logger level go to 0, the saved account is
 * cleared and UserSession strings are blanked. Relation caches are emptied, and HSingApplication's
 * login type, keys, device id, uid and token are cleared.
 */
package com.quavovo.kushow.util;

import com.quavovo.kushow.HSingApplication;

public class SessionReset {

    /**
     * Only delegates to resetAppState.
     */
    public static void reset() {
        resetAppState();
    }


    public static void resetAppState() {
        HSingApplication.getInstance().counter = 0;
        Logger.level = 0;
        
        PreferenceStore.getInstance().clearSavedAccount();
        // Session fields become empty strings, not null.
        UserSession.sessionId = "";
        UserSession.sessionKey = "";
        UserSession.token = "";
        UserSession.sessionKey = "";
        UserSession.nickname = "";
        UserSession.account = "";
        UserSession.avatar = "";
        UserSession.signature = "";

        RelationManager.getInstance().clearCaches();

        // clear application data
        HSingApplication.getInstance().loginType = 0;
        HSingApplication.getInstance().userKey = null;
        HSingApplication.getInstance().password = null;
        HSingApplication.getInstance().deviceId = null;
        // clear user info
        HSingApplication.getInstance().setUid(0);
        HSingApplication.getInstance().setToken(null);
    }

}
