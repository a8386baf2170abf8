/*
 * Drives a pick-then-crop flow for a file name the caller chooses. showChooser stores the name and
 * shows an option dialog, and onActivityResult sends a photo or picked image to the system crop
 * activity. The finished crop is announced through EventDispatcher as a ResponseEvent with code
 * -17 that carries the cropped File. All state is static, so one flow runs at a time, and reset
 * clears it.
 */
package com.quavovo.rtmplive.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.quavovo.kushow.R;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.event.EventDispatcher.ResponseEvent;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.views.ListDialogs;
import com.quavovo.kushow.views.ListDialogs.ListDialogItem;
import com.quavovo.kushow.views.ThemedDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PathCropper {
	
	/**
	 * The dialog, path and crop name are shared by every caller; showChooser overwrites them and
	 * reset clears them.
	 */
	private static ThemedDialog dialog = null;
    
    private static String cropFileName = "";
    static String path="";
    /**
     * 显示选择图片框
     */
    public static void showChooser(Activity activity,String mFileName) {
    	// path names a file inside the photo directory, and the crop output uses the same name
    	// with a crop_ prefix, so avatar.jpg gives crop_avatar.jpg.
    	path=mFileName;
    	cropFileName = "crop_" + path ;
        List<ListDialogItem> dialogItems = new ArrayList<ListDialogItem>();
        dialogItems.add(new ListDialogItem(activity.getString(R.string.photograph), false, 0));
        dialogItems.add(new ListDialogItem(activity.getString(R.string.select_from_album), false, 0));
        dialogItems.add(new ListDialogItem(activity.getString(R.string.select_from_media), false, 0));
        dialogItems.add(new ListDialogItem(activity.getString(R.string.cancel), false, -1));
        
        // The dialog is rebuilt on every call and bound to this activity, replacing any earlier
        // one.
        dialog = ListDialogs.createListDialog(activity, dialogItems, new PathChooserListener(activity));
        dialog.show();
        
    }
    
    
    
    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    
    public static void reset() {
        dismiss();
        dialog = null;
        path = "";
        cropFileName = "";
    }
    
    /**
     * 裁剪图片
     */
    public static void cropImage(Activity activity, Uri uri) {
        // Asks the system crop activity for a square 720 by 720 JPEG written to getCropUri rather
        // than returned in the intent. It uses request code 3 so that onActivityResult can
        // recognise the crop.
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
        activity.startActivityForResult(intent, 3);
    }
    
    /**
     * 获取裁剪后图片地址
     */
    public static Uri getCropUri() {
    	// Call only after showChooser, since the file name comes from cropFileName.
    	return Uri.fromFile(new File(PathUtils.getPhotoDir(), cropFileName));
    }
    
    /**
     * 裁剪完成后发出事件
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, as are request codes other than 1, 2 and 3.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 1:
                    // 拍照
                    File cropFile = null;
                    try {
                    	// Code 1 reads its image from the file named path in the photo directory.
                    	cropFile = new File( PathUtils.getPhotoDir(),path);
					} catch (Exception e) {
						e.printStackTrace();
					}
                    
                    Log.i("照片保存路径", "------------------------" + cropFile.getPath());
                    if (cropFile != null) {
                    	cropImage(activity, Uri.fromFile(cropFile));
                    }
                    break;
                case 2:
                    // 选择照片
                    if (data != null) {
                    	// Code 2 crops the Uri returned in the result intent.
                    	cropImage(activity, data.getData());
                    }
                    break;
                case 3:
                    // An event is posted only when the crop file exists. Otherwise the crop is
                    // dropped silently.
                    File cropPhoto = new File(PathUtils.getPhotoDir(), cropFileName);
                    if (cropPhoto.exists()) {
                    	ResponseEvent responseEvent = new ResponseEvent(-17);
                    	responseEvent.extraInfo = cropPhoto;
                        EventDispatcher.getInstance().post(responseEvent);
                        
                    }
                    break;
            }
            
        }
    }

}
