/*
 * LinearLayout that inflates gift_sender_item into itself and shows a round avatar with an anchor
 * icon, a rank border and a count. Views built in code run init from the one-argument constructor,
 * and XML-inflated ones run it from onFinishInflate. The setters use the two child views, so they
 * must be called after that point.
 */
package com.quavovo.kushow.model.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.views.RoundImageView;

/**
 * 音乐详情页礼物赠送人的礼物和连赠
 */
public class GiftSenderView extends LinearLayout{

    private RoundImageView mAvatarRiv;

    private TextView mCountTv;

    public GiftSenderView(Context context) {
        super(context);
        init();
    }

    /**
     * No init here; a view inflated from XML gets its children in onFinishInflate.
     */
    public GiftSenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void init(){
        View v = LayoutInflater.from(getContext()).inflate(R.layout.gift_sender_item, this);
        mAvatarRiv = (RoundImageView) v.findViewById(R.id.gift_sender_riv);
        mCountTv = (TextView) v.findViewById(R.id.gift_count_tv);
    }

    /**
     * 设置主播头像
     * @param avatarUrl 头像url
     */
    public void setAvatarUrl(String avatarUrl, String anchorIcon) {
        //当送礼用户头像不存在，显示默认头像
        if(TextUtils.isEmpty(avatarUrl))
            mAvatarRiv.setImageResource(R.drawable.ic_user_space_avatar_small);
        else
            ImageLoader.getInstance().displayImage(avatarUrl, mAvatarRiv ,HSingApplication.avatarDisplayOptions);
        // Applied in both branches, after the image is set or requested.
        mAvatarRiv.setAnchorIcon(anchorIcon);
    }

    public void setAvatar(int drawable) {
        // Resource id 0 means no resource, so the call does nothing then; otherwise the rank is
        // reset to NONE.
        if (drawable != 0) {
            mAvatarRiv.setImageResource(drawable);
            mAvatarRiv.setRank(true, RoundImageView.AnchorRank.NONE);
        }
    }

    /**
     * 设置礼物数量
     * @param count 收到该礼物总个数
     */
    public void setCount(int count) {
        // String.valueOf keeps the int from being read as a string resource id by setText(int).
        mCountTv.setText(String.valueOf(count));
    }

    public void showBorderIv(int rank) {
        switch (rank) {
            case 1:
                mAvatarRiv.setRank(true, RoundImageView.AnchorRank.FIRST);
                break;
            case 2:
                mAvatarRiv.setRank(true, RoundImageView.AnchorRank.SECOND);
                break;
            case 3:
                mAvatarRiv.setRank(true, RoundImageView.AnchorRank.THIRD);
                break;
            // Any other rank, such as 0 or 4, falls back to AnchorRank.NONE.
            default:
                mAvatarRiv.setRank(true, RoundImageView.AnchorRank.NONE);
        }
    }
}
