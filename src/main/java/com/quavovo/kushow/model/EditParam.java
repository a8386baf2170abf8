/*
 * Serializable bundle of settings for an edit screen: title, initial content, hint, event id, save
 * callback, minimum lines and byte-length bounds.
 */
package com.quavovo.kushow.model;

import com.quavovo.kushow.activity.EditActivity;

import java.io.Serializable;

public class EditParam implements Serializable {
	private static final long serialVersionUID = 6596244734295569947L;
	public String mTitle;
	public String mContent;
	public String mHint;
	public int mEventId;
	public EditActivity.SaveCallback mOnSaveListener;
	public int mMinLines;
	public int mMaxByteLength;
	public int mMinByteLength;	
}
