/*
 * Receives IMMessages, incoming or just sent, and connection sub_type values 0 or 1.
 */
package com.quavovo.kushow.event;

import com.quavovo.kushow.model.IMMessage;

public interface IMMessageListener {
    public void onMessage(IMMessage message);

    public void onSubEvent(int subType);
}
