/*
 * Turns a click in PathCropper's chooser into a camera, album or file request, after closing the
 * chooser. The camera row saves the photo under a fixed name in the photo dir. The other two rows
 * leave the file choice to the picker app.
 */
package com.quavovo.rtmplive.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.quavovo.kushow.util.PathUtils;

import java.io.File;

/**
 * Rows of PathCropper's chooser: 0 camera (request 1, saved in the photo dir under PathCropper.path),
 * 1 album and 2 media files (request 2, the picked Uri comes back in the data), 3 cancel.
 */
final class PathChooserListener implements AdapterView.OnItemClickListener {
	final Activity activity;

	PathChooserListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Closed before any request starts, so the cancel row and any unknown row just close the
		// chooser.
		PathCropper.dismiss();
		switch (position) {
		case 0:
			// The camera app writes into this dir and cannot create it, so it is made first. A
			// failed mkdirs is not checked.
			File dir = new File(PathUtils.getPhotoDir());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, PathCropper.path)));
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
