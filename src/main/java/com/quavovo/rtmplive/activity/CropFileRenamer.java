/*
 * Deletes the activity's photo file when it exists, then renames the upload file to a fixed name
 * in the photo directory. Either step is skipped when its file is null or missing.
 */
package com.quavovo.rtmplive.activity;

import java.io.File;

import com.quavovo.kushow.util.PathUtils;

class CropFileRenamer implements Runnable {
	final PrepareLiveShowActivity activity;
	CropFileRenamer(PrepareLiveShowActivity act){
		activity = act;
	}
	@Override
	public void run() {
		if (activity.photoFile != null && activity.photoFile.exists()) {
			activity.photoFile.delete();
		}
		if (activity.uploadFile != null && activity.uploadFile.exists()) {
			activity.uploadFile
					.renameTo(new File(PathUtils.getPhotoDir(),
							"crop_chooseShowPicUtil.jpg"));
		}
	}

}
