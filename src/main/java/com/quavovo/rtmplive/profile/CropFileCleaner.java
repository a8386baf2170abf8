/*
 * Background thread that deletes every file in the photo directory whose name contains
 * PhotoPicker.fileName, which includes each crop file that PhotoPicker.show names.
 */
package com.quavovo.rtmplive.profile;

import com.quavovo.kushow.util.PathUtils;

import java.io.File;

final class CropFileCleaner extends Thread {
	
	@Override
	public void run() { 
		super.run();
		
		File photoDir = new File(PathUtils.getPhotoDir());
		if (photoDir != null && photoDir.exists()) {
			File[] files = photoDir.listFiles();
			for (File file : files) {
				if (file.getName().contains(PhotoPicker.fileName)) {
					file.delete();
				}
			}
		}
	}

}
