/*
 * Callbacks for an int group event and for an incoming IMMessage.
 */
package com.quavovo.kushow.event;

import com.quavovo.kushow.model.IMMessage;

public interface GroupChatListener {
    public void onGroupEvent(int event);

    public void onGroupMessage(IMMessage message);
}
