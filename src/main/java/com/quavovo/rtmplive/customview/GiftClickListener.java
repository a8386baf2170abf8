/*
 * Opens the user card, centered on the clicked view, for the user at index in the audience list,
 * with the captured userInfo and userRole.
 */
package com.quavovo.rtmplive.customview;

import JNI.pack.KRoomUserInfo;

import android.view.Gravity;
import android.view.View;

class GiftClickListener implements View.OnClickListener {
    final AudienceList audienceList;
    final int index;
    final KRoomUserInfo userInfo;
    final int userRole;

    GiftClickListener(AudienceList audienceList, int index, KRoomUserInfo userInfo, int userRole) {
        this.audienceList = audienceList;
        this.index = index;
        this.userInfo = userInfo;
        this.userRole = userRole;
    }

    public void onClick(final View view) {
        // The entry is looked up when clicked, not when built, so a shrunken users list can leave
        // index out of range.
        audienceList.userCardDialog.showCard(view, Gravity.CENTER, 0, 0, audienceList.users.get(index), userInfo, userRole);
    }
}
