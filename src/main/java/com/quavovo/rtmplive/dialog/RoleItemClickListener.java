/*
 * Handles taps on the role list of a UserInfoCardPopup. For positions 0 and 1, it reads the target
 * user's current role bits from KRoomJNI and sends one of two codes through setRole; the action
 * dialog is then closed for every position.
 */
package com.quavovo.rtmplive.dialog;

import JNI.pack.KRoomJNI;

import android.view.View;
import android.widget.AdapterView;

class RoleItemClickListener implements AdapterView.OnItemClickListener {
    RoleItemClickListener(UserInfoCardPopup p) {host = p;}


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the role value set depends on whether the user already has role bit 1 (position 0) or bit 2 (position 1)
        switch(position) {
            case 0:
                // Worked case: getRole returning 3 gives 3 & 1 = 1, so 1 is sent; returning 2
                // gives 2 & 1 = 0, so 10001 is sent. The cast keeps only the low 32 bits of the
                // long uid.
                if((KRoomJNI.getRole((int)host.targetUser.getUid()) & 1) == 1) {
                    KRoomJNI.setRole((int) host.targetUser.getUid(), 1);
                } else {
                    KRoomJNI.setRole((int) host.targetUser.getUid(), 10001);
                }
                break;
            case 1:
                // The same pattern with bit 2: a role of 3 gives 3 & 2 = 2 and sends 2; a role of
                // 1 gives 0 and sends 10002.
                if((KRoomJNI.getRole((int)host.targetUser.getUid()) & 2) == 2) {
                    KRoomJNI.setRole((int) host.targetUser.getUid(), 2);
                } else {
                    KRoomJNI.setRole((int) host.targetUser.getUid(), 10002);
                }
                break;
            default:
                break;
        }

        // Runs for every position, including those that changed no role.
        host.actionDialog.dismiss();
    }


    final UserInfoCardPopup host;
}
