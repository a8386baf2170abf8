package com.quavovo.rtmplive.profile;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

/**
 * Rows of PhotoPicker's chooser: 0 camera (request 1, written straight to PhotoPicker.cropFile),
 * 1 album and 2 media files (request 2), 3 cancel. A pick clears awaitingResult before the dialog
 * closes, so PickerDismissListener reports onDone only when nothing was picked.
 */
final class ChooserClickListener implements AdapterView.OnItemClickListener {
	final Activity activity;

	ChooserClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position >= 0 && position <= 2) {
			PhotoPicker.awaitingResult = false;
		}
		PhotoPicker.dismiss();
		switch (position) {
		case 0:
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, PhotoPicker.getCropUri());
			activity.startActivityForResult(camera, 1);
			break;
		case 1:
			Intent album = new Intent(Intent.ACTION_PICK);
			album.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			activity.startActivityForResult(album, 2);
			break;
		case 2:
			Intent media = new Intent(Intent.ACTION_GET_CONTENT);
			media.setType("image/*");
			activity.startActivityForResult(media, 2);
			break;
		default:
			break;
		}
	}
}
