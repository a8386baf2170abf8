package com.quavovo.rtmplive.activity;

import android.graphics.Bitmap;
import android.view.View;

class ShowPicLoadListener extends com.c.a.b.f.c {
	final ShowPicUploadCallback parent;
	ShowPicLoadListener(ShowPicUploadCallback spuc){
		parent = spuc;
	}
	/**
	 * Puts the loaded bitmap into the cover view before telling the activity the cover is ready.
	 */
	@Override
	public void a(String imageUri, View view, Bitmap loadedImage) {
		super.a(imageUri, view, loadedImage);
		parent.owner.activity.coverImage.setImageBitmap(loadedImage);
		parent.owner.activity.onCoverLoaded();

	}
	
}
