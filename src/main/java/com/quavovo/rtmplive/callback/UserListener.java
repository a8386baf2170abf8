/*
 * Callback for room user events: a user entering, and a boolean toggle.
 */
package com.quavovo.rtmplive.callback;

import JNI.pack.KRoomUserInfo;

public interface UserListener {
    /**
     * @param info  新进入用户的信息
     */
   void onUserEnter(KRoomUserInfo info);
   void onToggle(boolean isOpen);
}
