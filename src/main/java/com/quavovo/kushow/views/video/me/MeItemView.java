/*
 * Builds one row of the profile page list from a layout holding an icon, a name, two count labels
 * and an extra image. Callers pass resource ids for the icon and name and plain integers for the
 * counts. Setting either count reveals both count labels.
 */
package com.quavovo.kushow.views.video.me;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovo.kushow.R;

/** @description 我的页面列表
 */
public class MeItemView extends RelativeLayout {

    private ImageView iconView;
    private TextView nameView;
    private TextView balanceCountView;
    private TextView coinCountView;
    private ImageView newIconView;

    public MeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_me_rlayout, this);

        iconView = (ImageView) view.findViewById(R.id.fragment_me_rlayout_image_iv);
        nameView = (TextView) view.findViewById(R.id.fragment_me_rlayout_name_tv);
        coinCountView = (TextView) view.findViewById(R.id.fragment_me_rlayout_coin_count_tv);
        balanceCountView = (TextView) view.findViewById(R.id.fragment_me_rlayout_balance_count_tv);
        newIconView = (ImageView) view.findViewById(R.id.fragment_me_rlayout_new_iv);
    }

    /**
     * Zero is treated as no resource id, so the image already in the layout is kept.
     */
    public void setAvatar(int avatar) {
        if (avatar != 0) {
            iconView.setImageResource(avatar);
        }
    }

    public void setName(int name) {
        if (name != 0) {
            nameView.setText(name);
        }
    }

    /**
     * Both labels are revealed here, not only the balance, so the coin label also shows with
     * whatever text it already holds.
     */
    public void setBalanceCount(int count) {
        showCounts();
        balanceCountView.setText(String.valueOf(count));
    }

    public void setCoinCount(int count) {
        showCounts();
        coinCountView.setText(String.valueOf(count));
    }

    /**
     * Visibility is only ever raised to VISIBLE here; nothing in this class hides the labels
     * again.
     */
    public void showCounts() {
        if (coinCountView != null) {
            coinCountView.setVisibility(View.VISIBLE);
        }
        if (balanceCountView != null) {
            balanceCountView.setVisibility(View.VISIBLE);
        }
    }
}
