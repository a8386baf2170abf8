/*
 * Footer view that inflates a load-more layout into itself and lets callers change its tip text
 * and its container's background colour.
 */
package com.quavovo.kushow.views.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovo.kushow.R;

public class NoMoreDataView extends RelativeLayout {

	private TextView tipView;
	private LinearLayout container;

	public NoMoreDataView(Context context) {
		super(context);
		initView(context);
	}
	
	public NoMoreDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		// Inflating with the application context makes themed attributes in the layout resolve
		// against the application's theme, not the activity's.
		LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.footer_load_more, this);
		container = (LinearLayout) findViewById(R.id.footer_load_more_rlayout);
		tipView = (TextView) findViewById(R.id.footer_load_more_tip);
	}
	
	public void setNoMoreText(int resId){
		// This takes a string resource id, not literal text.
		tipView.setText(resId);
	}
	
	public void setNoMoreBg(int color){
		// This takes a colour value, not a colour resource id.
		container.setBackgroundColor(color);
	}
}
