/*
 * Callbacks for a group update with code, value and Group, or for a text notice.
 */
package com.quavovo.kushow.event;

import com.quavovo.kushow.model.Group;

public interface GroupInfoListener {
    public void onGroupUpdated(int code, int value, Group group);

    public void onGroupNotice(int code, String text, int value);
}
