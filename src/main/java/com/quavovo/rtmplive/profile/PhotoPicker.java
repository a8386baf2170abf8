/*
 * Runs a pick-then-crop flow whose result is read by polling. show names a fresh crop file, shows
 * a reused option dialog and records the listener, and onActivityResult sends a photo or picked
 * image to the system crop activity, which writes to that file. getCropPath then returns the file
 * once it exists. Dismissing the dialog notifies the listener through PickerDismissListener, reset
 * deletes crop files on a background thread, and all of this state is static and shared.
 */
package com.quavovo.rtmplive.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.quavovo.kushow.R;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.views.ListDialogs;
import com.quavovo.kushow.views.ListDialogs.ListDialogItem;
import com.quavovo.kushow.views.ThemedDialog;
import com.quavovo.rtmplive.callback.OnDoneListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPicker {

	private static ThemedDialog dialog = null;
	private static String cropName = "";
	

	/**
	 * These fields are package-visible so that PickerDismissListener and CropFileCleaner can read
	 * them.
	 */
	static File cropFile;
	static boolean awaitingResult;
	static OnDoneListener listener;
	static String fileName = "chooseCheckPic.jpg";
	
	public static void showChooser(Activity activity) {
		List<ListDialogItem> dialogItems = new ArrayList<ListDialogItem>();
		dialogItems.add(new ListDialogItem(activity.getString(R.string.photograph), false, 0));
		dialogItems.add(new ListDialogItem(activity.getString(R.string.select_from_album), false, 0));
		dialogItems.add(new ListDialogItem(activity.getString(R.string.select_from_media), false, 0));
		dialogItems.add(new ListDialogItem(activity.getString(R.string.cancel), false, -1));

		dialog = ListDialogs.createListDialog(activity, dialogItems, new ChooserClickListener(activity));
		// Unlike PathCropper, this only builds the dialog; show is what displays it.
		dialog.setOnDismissListener(new PickerDismissListener());
	}
	
	public static void show(Activity activity, OnDoneListener listener) {
		
		awaitingResult = true;
		// A millisecond timestamp makes each crop name unique, as in
		// crop_<millis>_chooseCheckPic.jpg. Keeping fileName inside the name lets CropFileCleaner
		// find the file later.
		cropName = "crop_" + System.currentTimeMillis() + "_" + fileName;
		cropFile = new File(PathUtils.getPhotoDir(), cropName);
		
		PhotoPicker.listener = listener;
		
		if (!cropFile.getParentFile().exists()) {
			cropFile.getParentFile().mkdirs();
		}
		
		// The dialog is reused across calls. If it belonged to an activity whose window is gone,
		// show throws BadTokenException and the dialog is rebuilt for the current activity.
		if (null == dialog) {
			showChooser(activity);
		}
		
		try {
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
			// Rebuild the dialog for this activity and show it again.
			showChooser(activity);
			dialog.show();
		}
		
	}
	
	public static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	public static void reset() {
		dismiss();
		dialog = null;
		cropName = "";
		// Deletion runs off the calling thread and removes every crop file, so read getCropPath
		// before calling reset.
		new CropFileCleaner().start();
	}
	
	public static void cropImage(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCropUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 720);
	    intent.putExtra("outputY", 720);
	    intent.putExtra("noFaceDetection", true);
	    activity.startActivityForResult(intent, 3);
	}
	
	public static String getCropPath() {
		// Returns null until the crop activity has written the file, and again once reset's
		// cleaner has removed it.
		if (cropFile != null && cropFile.exists()) {
			return cropFile.getPath();
		}
		return null;
	}
	
	public static Uri getCropUri() {
		return Uri.fromFile(cropFile);
	}
	
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case 1:
				// 拍照
				if (cropFile != null) {
					// Code 1 crops cropFile itself, so the crop's input and output are the same
					// file.
					cropImage(activity, Uri.fromFile(cropFile));
				}
				break;
			case 2:
				// 选择照片
				if (data != null) {
					cropImage(activity, data.getData());
				}
				break;
			}
		}
	}
}
