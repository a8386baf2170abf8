/*
 * Supplies the pages of a banner pager: each page is a full-size ImageView created on demand,
 * first painted with a shared placeholder bitmap as its background and then filled with the
 * banner's remote image through the global ImageLoader. The page view itself is the key object the
 * pager tracks, which is why instantiateItem returns the view and isViewFromObject compares by
 * identity.
 */
package com.quavovo.kushow.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.util.BitmapUtils;
import com.quavovo.kushow.model.Banner;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {

    private ArrayList<Banner> banners;

    private DisplayImageOptions displayOptions;

    /**
     * Decoded once in the constructor and wrapped in a new BitmapDrawable for each page, so every
     * page shares this one bitmap.
     */
    private Bitmap placeholder;

    public BannerPagerAdapter(ArrayList<Banner> banners) {
        this.banners = banners;

        // The loading, empty-URI and failure images are all null, so the placeholder background
        // stays visible until the image fades in, and stays if the load fails; images are cached
        // on disk only, not in memory.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading((Drawable) null)
                .showImageForEmptyUri(null)
                .showImageOnFail(null)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300)).build();

        placeholder = BitmapUtils.decodeResource(HSingApplication.getInstance().getResources(), R.drawable.bg_banner, null);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return banners == null ? 0 : banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(container.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_XY); // fill the parent
        image.setBackground(new BitmapDrawable(HSingApplication.getInstance().getResources(), placeholder));
        ImageLoader.getInstance().displayImage(banners.get(position).mImage, image, displayOptions);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
}
