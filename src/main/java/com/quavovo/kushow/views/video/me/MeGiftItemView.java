/*
 * Shows one gift entry of the profile page: an icon loaded from a URL and a formatted count. Both
 * constructors inflate the item layout into this LinearLayout and keep its image and text views,
 * which the two setters then fill.
 */
package com.quavovo.kushow.views.video.me;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;

/** @description 我的页面.礼物item控件
 */
public class MeGiftItemView extends LinearLayout {

    private ImageView iconView;
    private TextView countView;

    public MeGiftItemView(Context context) {
        super(context);
        initViews(context);
    }

    public MeGiftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View view =  LayoutInflater.from(context).inflate(R.layout.item_me_gift, this);
        iconView = (ImageView) view.findViewById(R.id.me_gift_item_iv);
        countView = (TextView) view.findViewById(R.id.me_gift_item_tv);
    }

    public void setAvatar(String url) {
        if(iconView != null) {
            // The image goes through the shared ImageLoader singleton with the app-wide gift
            // display options, so it arrives asynchronously after this call returns.
            ImageLoader.getInstance().displayImage(url, iconView, HSingApplication.giftDisplayOptions);
        }
    }

    public void setCount(int count) {
        if(countView != null) {
            // The count is placed into the gift_count_d format string, so its wording and
            // placement come from resources.
            countView.setText(String.format(getContext().getResources().getString(R.string.gift_count_d), count));
        }
    }
}
