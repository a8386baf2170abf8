/*
 * Handles the reply to a show-picture upload. On code 0 the local upload file is loaded through
 * ImageLoader and passed to ShowPicLoadListener. Server errors and network failures show a toast
 * instead.
 */
package com.quavovo.rtmplive.activity;

import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.util.StatsReporter;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.rtmplive.model.ResponseStateBean;

class ShowPicUploadCallback implements RequestSender.ResultCallback {

	final PhotoUploadTask owner;
	ShowPicUploadCallback(PhotoUploadTask task){
		owner = task;
	}
	@Override
	public void onResult(int statusCode, String rawResult, int operation, Object extraParams) {
		// Dismissed before any status check, so the loading dialog closes on every path, including
		// the error paths.
		LoadingDialog.dismiss();
		if (statusCode == 200) {
			// response_status is a nested JSON string, parsed from the envelope first and then
			// into ResponseStateBean.
			ResponseStateBean status = JSONObject.parseObject(JSONObject.parseObject(rawResult).getString("response_status"), ResponseStateBean.class); 
			if (status.getCode() == 0) {
				
				ImageLoader.getInstance().loadImage("file://"+ owner.activity.uploadFile.getPath(),
						HSingApplication.stretchedNoCacheDisplayOptions,
						new ShowPicLoadListener(this));
			} else {
				Toast.makeText(owner.activity,status.getCode()+":"+status.getError(),Toast.LENGTH_SHORT).show();			
				StatsReporter.reportStat("TOAST_ERROR", (String) extraParams);
			}
		} else {
			Toast.makeText(owner.activity, owner.activity.getString(R.string.network_broken), Toast.LENGTH_SHORT).show();
		}
	}

}
