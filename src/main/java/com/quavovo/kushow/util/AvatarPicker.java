/*
 * Drives picking a square avatar image. showSourceDialog records the target file name and shows a
 * four-item source list, the caller forwards activity results to onActivityResult, and a finished
 * crop is announced as a response event. The file names are static and shared: showSourceDialog
 * sets them and onActivityResult reads them later, so showSourceDialog must run first, and reset
 * clears them. Request codes link the steps: 1 means an image was written to photoFileName in the
 * photo directory, 2 means the result intent carries the image Uri, and 3 is the crop started by
 * startCrop.
 */
package com.quavovo.kushow.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.quavovo.kushow.R;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.views.ListDialogs;
import com.quavovo.kushow.views.ListDialogs.ListDialogItem;
import com.quavovo.kushow.views.ThemedDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AvatarPicker {
	private static ThemedDialog avatarDialog = null;

	/**
	 * Name of the uncropped image under the photo directory; cropFileName is this name with a
	 * "crop_" prefix. It is package-private, while cropFileName is private.
	 */
	static String photoFileName = "";
	private static String cropFileName = "";

	public static void showSourceDialog(Activity activity, String photoFileName_) {
		photoFileName = photoFileName_;
		cropFileName = "crop_" + photoFileName;

		List<ListDialogItem> itemList = new ArrayList<ListDialogItem>();
		itemList.add(new ListDialogItem(activity.getString(R.string.photograph), false, 0));
		itemList.add(new ListDialogItem(activity.getString(R.string.select_from_album), false, 0));
		itemList.add(new ListDialogItem(activity.getString(R.string.select_from_media), false, 0));
		itemList.add(new ListDialogItem(activity.getString(R.string.cancel), false, -1));
		// The cancel item carries -1 where the source items carry 0; AvatarSourceListener decides
		// what each choice does.
		avatarDialog = ListDialogs.createListDialog(activity, itemList, new AvatarSourceListener(activity));
		avatarDialog.show();
	}

	public static void dismissDialog() {
		if (avatarDialog != null && avatarDialog.isShowing()) {
			avatarDialog.dismiss();
		}
	}

	public static void reset() {
		dismissDialog();
		avatarDialog = null;
		photoFileName = "";
		cropFileName = "";
	}

	/**
	 * Starts the system crop action on source with a 1:1 aspect ratio and a 720x720 JPEG. The
	 * image is written to getCropOutputUri() instead of being returned in the intent, and request
	 * code 3 routes the result back to onActivityResult.
	 */
	public static void startCrop(Activity act, Uri source) {
		Intent crop = new Intent("com.android.camera.action.CROP");
		crop.setDataAndType(source, "image/*");
		crop.putExtra("crop", "true");
		crop.putExtra("return-data", false);
		crop.putExtra(MediaStore.EXTRA_OUTPUT, getCropOutputUri());
		crop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		crop.putExtra("aspectX", 1);
		crop.putExtra("aspectY", 1);
		crop.putExtra("outputX", 720);
		crop.putExtra("outputY", 720);
		act.startActivityForResult(crop, 3);
	}

	/**
	 * 裁剪后图片的保存路径
	 */
	public static Uri getCropOutputUri() {
		File out = new File(PathUtils.getPhotoDir(), cropFileName);
		return Uri.fromFile(out);
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// resultCode 0 is Activity.RESULT_CANCELED, so a cancelled step ends the flow without any
		// event.
		if (resultCode == 0) {
			return;
		}
		switch (requestCode) {
		case 1:
			File f = null;
			try {
				f = new File(PathUtils.getPhotoDir(), photoFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("照片保存路径", "------------------------" + f.getPath());
			if (f != null) {
				startCrop(activity, Uri.fromFile(f));
			}
			break;
		case 2:
			// Without a result intent there is no image Uri to crop.
			if (data == null) {
				return;
			}
			startCrop(activity, data.getData());
			break;
		case 3:
			File crop = new File(PathUtils.getPhotoDir(), cropFileName);
			// The crop activity can finish without writing the file. Event 108 is posted only when
			// the output exists, and it carries the File in extraInfo.
			if (crop.exists()) {
				EventDispatcher.ResponseEvent response = new EventDispatcher.ResponseEvent(108);
				response.extraInfo = crop;
				EventDispatcher.getInstance().post(response);
			}
			break;
		}
	}
}
