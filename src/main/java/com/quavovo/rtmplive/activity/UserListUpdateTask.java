/*
 * Applies an audience update. It stores the list in audienceInfos, rebinds the audience view, and
 * refreshes the viewer count and the ticket and flower totals from the native room info.
 */
package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomInfo;
import JNI.pack.KRoomJNI;
import JNI.pack.KRoomUserInfo;

import com.quavovo.kushow.R;

import java.util.ArrayList;
import java.util.List;

class UserListUpdateTask implements Runnable {
	final StartShowActivity activity;
	final List users;
	UserListUpdateTask(StartShowActivity act,List users){
		activity = act;
		this.users = users;
	}
	@Override
	public void run() {
		
		// A null list becomes an empty ArrayList, so setUsers always receives a list.
		if (null != users) {
			activity.audienceInfos = users;
		} else {
			activity.audienceInfos = new ArrayList<KRoomUserInfo>();
		}
		activity.audienceList.setUsers(activity.audienceInfos, activity.hostInfo, activity.userRole);
		activity.peopleNumText.setText(KRoomJNI.getUserNum()+activity.getResources().getString(R.string.peopletosee));
		KRoomInfo kri = KRoomJNI.getRoomInfoParsed();
		activity.zhuanNumText.setText(kri.getTickets());
		activity.flowerNumText.setText(kri.getFlower_all());
	}

}
