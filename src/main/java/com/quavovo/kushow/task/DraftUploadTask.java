/*
 * Runnable that passes its one draft to VideoUploadTask.uploadVideo on whichever thread runs it.
 */
package com.quavovo.kushow.task;

import com.quavovo.kushow.model.video.Draft;

final class DraftUploadTask implements Runnable {

	final Draft draft;

	DraftUploadTask(Draft draft) {
		this.draft = draft;
	}

	@Override
	public void run() {
		VideoUploadTask.uploadVideo(draft);
	}

}
