/*
 * Holds an auto-scrolling banner pager and a circle page indicator, with the pager's height set to
 * a third of the screen width. After inflation, initViews reads the display size and writes that
 * height into this view's layout params. It applies those params to the view with id
 * banner_view_pager and looks up the pager and indicator. setBanners then gives the pager an
 * adapter over a copy of the list and binds the indicator to the pager. Page clicks are forwarded
 * straight to the pager's listener.
 */
package com.quavovo.kushow.views.video;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.quavovo.kushow.R;
import com.quavovo.kushow.adapter.BannerPagerAdapter;
import com.quavovo.kushow.model.Banner;
import com.quavovo.kushow.views.AutoScrollViewPager;
import com.quavovo.kushow.views.CirclePageIndicator;

import java.util.ArrayList;

public class BannerViewPager extends RelativeLayout{
	
	private BannerViewPager bannerPager;
	private AutoScrollViewPager autoScrollPager;
	private CirclePageIndicator indicator;
	public BannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
	
	/**
	 * This must run after inflation because it looks children up by id. The height is the display
	 * width divided by 3, so a 1080-pixel-wide display gives 360.
	 */
	public void initViews(){
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Point outSize = new Point();
		wm.getDefaultDisplay().getSize(outSize);
		int height = outSize.x / 3;
		ViewGroup.LayoutParams layParams = getLayoutParams();
		layParams.height = height;
		bannerPager = (BannerViewPager) findViewById(R.id.banner_view_pager);
		bannerPager.setLayoutParams(layParams);
		autoScrollPager = (AutoScrollViewPager) findViewById(R.id.auto_view_pager);
		indicator = (CirclePageIndicator) findViewById(R.id.viewpagerindicator);
	}
	
	public void setBanners(ArrayList<Banner> banners){
		// The offscreen limit is set to the number of banners so the pager keeps every banner page
		// alive instead of recreating pages while it scrolls.
		autoScrollPager.setOffscreenPageLimit(banners.size());
		if(autoScrollPager != null){
			// The adapter gets a shallow clone of the list, so later adds or removes on the
			// caller's list do not reach the pager.
			BannerPagerAdapter adapter = new BannerPagerAdapter((ArrayList<Banner>) banners.clone());
			autoScrollPager.setAdapter(adapter);
		}
		if(indicator != null){
			indicator.setViewPager(autoScrollPager);
		}
	}
	
	public void setOnPageClickListener(AutoScrollViewPager.OnPageClickListener listener){
		autoScrollPager.setOnPageClickListener(listener);
	}
	
}
