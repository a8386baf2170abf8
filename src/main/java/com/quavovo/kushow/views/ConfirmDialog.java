/*
 * A confirmation dialog whose body is a single message. Text given before the layout exists is
 * stored in content and copied into the view in onCreate.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.quavovo.kushow.R;

public class ConfirmDialog extends CustomDialog{
	private CharSequence content;
	private TextView contentView;
	private int textSize=19;

	public ConfirmDialog(Context context) {
		super(context);
		this.context = context;
		initDefaults();
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// contentView is set only by initView, so this copies any text stored while the view did
		// not yet exist.
		if (contentView != null) {
			contentView.setText(content);
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.new_confirm_dialog);
		this.contentView = ((TextView) findViewById(R.id.dialog_content));
	}
	
	@Override
	protected void initEvents(){}

	/**
	 * Shows the text at once if the view exists; otherwise it is kept and applied in onCreate.
	 */
	public void setContent(CharSequence content) {
		this.content = content;
		if (contentView != null) {
			contentView.setText(content);
		}
	}

	public void setContentResource(int resId) {
		content = getContext().getResources().getString(resId);
		if (contentView != null) {
			contentView.setText(content);
		}
	}

	public TextView getContentView() {
		return contentView;
	}

	/**
	 * content starts as an empty string, so onCreate never sets null text when no message was
	 * given.
	 */
	private void initDefaults() {
		this.dialogType = DialogType.CONFIRM;
		content = "";
	}
	
	public void setTextSize(int textSize){
		this.textSize=textSize;
	}
}
