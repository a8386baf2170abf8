/*
 * Handles a link opened with a data URI: it takes the text after "tw/" (or after "tw"), passes it
 * to ActivityUtil.openShowOrRoute, and finishes straight away without showing any UI.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;
import android.os.Bundle;

import com.quavovo.kushow.util.ActivityUtil;

public class NotifyActivity extends BasicActivity{
	
	@Override
	protected void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);
		
		String mDestStr = "";
		Intent mIntent = getIntent();
		String mStr = mIntent.getDataString();
		if(mStr != null){
			boolean isDoublePageMode = mStr.indexOf("tw/") > 0;
			try
			{
				if (isDoublePageMode) 
				{
					mDestStr = mStr.split("tw/")[1];
				}else
				{
					mDestStr = mStr.split("tw")[1];
				}
			} catch (Exception e)
			{
			}
			// If the split throws, mDestStr stays "" and is still passed on.
			ActivityUtil.openShowOrRoute(mDestStr);
		}
		finish();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
}
