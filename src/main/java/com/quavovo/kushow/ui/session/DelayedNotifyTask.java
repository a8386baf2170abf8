/*
 * Runs on the main looper 3000 ms after SessionManager.sendNotification schedules it for an
 * offline message. It reopens the manager's delay gate, then builds one IMMessage from the session
 * ChatSessionDb picks for notifying and shows it.
 */
package com.quavovo.kushow.ui.session;

import com.quavovo.kushow.db.ChatSessionDb;
import com.quavovo.kushow.model.IMMessage;
import com.quavovo.kushow.model.SessionItem;
import com.quavovo.kushow.util.MessageNotifier;

class DelayedNotifyTask implements Runnable {

	final SessionManager manager;

	DelayedNotifyTask(SessionManager sm) {
		manager = sm;
	}

	@Override
	public void run() {
		// The gate is reopened first, so the next offline message can schedule a new delay even
		// when no session is found below.
		manager.delayNotifyAllowed = true;
		SessionItem mSession = ChatSessionDb.getInstance(manager.context).getSessionForNotify(false);
		if (mSession != null) {
			IMMessage imMsg = new IMMessage();
			imMsg.body = mSession.mBody;
			imMsg.groupId = 0;
			imMsg.oppositeId = mSession.mUid;
			imMsg.type = mSession.mType;
			imMsg.speakerName = mSession.mName;
			MessageNotifier.showMessage(imMsg, 2);
			MessageNotifier.alertIfNeeded(false);
		}
	}

}
