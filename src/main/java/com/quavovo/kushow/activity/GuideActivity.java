/*
 * Runs a four-page onboarding pager: the first three pages get decoded bitmaps as bottom-image
 * backgrounds, and a row of indicator dots sits below the pager. onCreate sets the layout, lets
 * initViews build the pages, dots and adapter, then submits a KeyHashLogTask to ExecutorManager.
 * currentPage is shared state; updateDots reads it to pick which dot looks selected, and the pager
 * listener is handed this activity. onDestroy detaches the views' backgrounds before it recycles
 * the three bitmaps.
 */
package com.quavovo.kushow.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavovo.kushow.R;
import com.quavovo.kushow.adapter.ViewPagerAdapter;
import com.quavovo.kushow.task.ExecutorManager;
import com.quavovo.kushow.task.KeyHashLogTask;
import com.quavovo.kushow.util.BitmapUtils;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.SessionController;

import java.util.ArrayList;

public class GuideActivity extends Activity{
	private static final String TAG = GuideActivity.class.getSimpleName();
	private ViewPager viewPager;
	private ViewPagerAdapter adapter;
	ArrayList<View> pageViews;
	private ImageView bottomImage1;
	private ImageView bottomImage2;
	private ImageView bottomImage3;
	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;
	private View backgroundView;

	private LinearLayout dotLayout;

	/**
	 * Index of the dot drawn as selected by updateDots; it starts at 0, so the first dot is
	 * highlighted when the screen opens.
	 */
	int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initViews();
		ExecutorManager.getInstance().executeShort(new KeyHashLogTask());
	}

	private void initViews() {
		backgroundView = findViewById(R.id.activity_guide_bg);
		backgroundView.setBackgroundColor(getResources().getColor(R.color.bg_theme_green));

		dotLayout = (LinearLayout)findViewById(R.id.activity_dot_layout);
		View page1 = View.inflate(this, R.layout.guide_1, null);
		View page2 = View.inflate(this, R.layout.guide_2, null);
		View page3 = View.inflate(this, R.layout.guide_3, null);
		View page4 = View.inflate(this, R.layout.guide_4, null);

		bottomImage1 = (ImageView)page1.findViewById(R.id.guide_bottom);
		bottomImage2 = (ImageView)page2.findViewById(R.id.guide_bottom);
		bottomImage3 = (ImageView)page3.findViewById(R.id.guide_bottom);

		// Each bitmap is decoded once with null options and kept in a field so onDestroy can
		// recycle it.
		bitmap1 = BitmapUtils.decodeResource(getResources(),R.drawable.guide_01,null);
		bitmap2 = BitmapUtils.decodeResource(getResources(),R.drawable.guide_02,null);
		bitmap3 = BitmapUtils.decodeResource(getResources(),R.drawable.guide_03,null);


		bottomImage1.setBackgroundDrawable(new BitmapDrawable(getResources(),bitmap1));
		bottomImage2.setBackgroundDrawable(new BitmapDrawable(getResources(),bitmap2));
		bottomImage3.setBackgroundDrawable(new BitmapDrawable(getResources(),bitmap3));

		pageViews = new ArrayList<>();
		pageViews.add(page1);
		pageViews.add(page2);
		pageViews.add(page3);
		pageViews.add(page4);

		// Creates pageViews.size() - 1 dots, so four pages give three dots (indexes 0 to 2); when
		// currentPage is 3, updateDots marks no dot as selected.
		for(int i=0;i<pageViews.size()-1;i++){
			ImageView image = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					DisplayUtil.dpToPx(this, 8.0F), DisplayUtil.dpToPx(this, 8.0F));
			layoutParams.leftMargin = DisplayUtil.dpToPx(this,6.0F);
			layoutParams.rightMargin = DisplayUtil.dpToPx(this,6.0F);
			image.setLayoutParams(layoutParams);
			dotLayout.addView(image);
		}
		// Must run after the dots are added, because updateDots only walks the children that
		// dotLayout already holds; with no children it does nothing.
		updateDots();
		viewPager = (ViewPager) findViewById(R.id.activity_guide_vp);
		adapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new GuidePageChangeListener(this));
	}

	/**
	 * Walks every dot and gives the one whose index equals currentPage the selected drawable and
	 * all others the unselected one, so calling it again after currentPage changes moves the
	 * highlight.
	 */
	final void updateDots(){
		int count = dotLayout.getChildCount();
		for(int i=0;i<count;i++){
			ImageView image = (ImageView)dotLayout.getChildAt(i);
			if(i==currentPage){
				image.setBackgroundResource(R.drawable.dot_select);
			}else{
				image.setBackgroundResource(R.drawable.dot_unselect);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Backgrounds are cleared before recycling so no view is left holding a drawable whose
		// bitmap has been recycled, since Android throws when a recycled bitmap is drawn.
		backgroundView.setBackgroundDrawable(null);
		bottomImage1.setBackgroundDrawable(null);
		bottomImage2.setBackgroundDrawable(null);
		bottomImage3.setBackgroundDrawable(null);

		if(bitmap1 != null){
			bitmap1.recycle();
			bitmap1 = null;
		}
		if(bitmap2 != null){
			bitmap2.recycle();
			bitmap2 = null;
		}
		if(bitmap3 != null){
			bitmap3.recycle();
			bitmap3 = null;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling finishes this activity, SessionController.forceQuit is
		// also called.
		SessionController.forceQuit();
	}
}
