/*
 * After the uploaded show picture has been decoded from disk, sets the bitmap on the activity's
 * icon view and calls renameCropFile. The activity is reached through the upload callback's owner
 * task.
 */
package com.quavovo.rtmplive.activity;

import android.graphics.Bitmap;
import android.view.View;

class ShowPicLoadListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
	final ShowPicUploadCallback parent;
	ShowPicLoadListener(ShowPicUploadCallback spuc){
		parent = spuc;
	}
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		super.onLoadingComplete(imageUri, view, loadedImage);
		parent.owner.activity.iconView.setImageBitmap(loadedImage);
		parent.owner.activity.renameCropFile();

	}
	
}
