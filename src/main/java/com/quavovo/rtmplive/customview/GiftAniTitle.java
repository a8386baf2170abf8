/*
 * Builds a horizontal row with a round avatar and a line of colored text for a gift announcement.
 * The constructor creates a 23.3 dp square avatar and a 13.3 sp text view with a 6 dp left margin.
 * setInfo loads the user's avatar through ImageLoader, colors the body text using the nick length,
 * and makes the row visible.
 */
package com.quavovo.rtmplive.customview;

import JNI.pack.KRoomUserInfo;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.views.RoundImageView;

public class GiftAniTitle extends LinearLayout{

    private Context context;
    private TextView contentView;
    private RoundImageView avatarView;

    public GiftAniTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        LinearLayout.LayoutParams avatarParams=new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context,23.3f),DisplayUtil.dpToPx(context,23.3f));
        avatarView=new RoundImageView(context);
        avatarView.setLayoutParams(avatarParams);
        LinearLayout.LayoutParams textParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        textParams.leftMargin=DisplayUtil.dpToPx(context,6);
        contentView=new TextView(context);
        contentView.setTextSize(13.3f);
        contentView.setLayoutParams(textParams);
        addView(avatarView);
        addView(contentView);


    }

    public void setInfo(KRoomUserInfo info,String body){
        Logger.info("GiftAniTitle：setInfo",info.getNick()+"    "+body);
        ImageLoader.getInstance().displayImage(info.getAvatar(), avatarView, HSingApplication.avatarDisplayOptions);
        // The nick is used only for its length, and the text shown is the body alone.
        contentView.setText(buildColorText(info.getNick().length(), body));
        setVisibility(View.VISIBLE);
    }

    /**
     * Colors [0, nickLength) in the nick color, the next 3 characters white and the rest green.
     * For example, nick length 4 and text length 12 give spans 0-4, 4-7 and 7-12. The span sizes
     * come from the nick alone, so the coloring lines up only when the text begins with the nick.
     * The text must be at least nickLength + 3 long, or setSpan throws IndexOutOfBoundsException.
     */
    private SpannableStringBuilder buildColorText(int nickLength,String text){
        Logger.info("GiftAniTitle：getColorText",nickLength+"    "+text);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan nickSpan = new ForegroundColorSpan(0xfffff077);
        ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.WHITE);
        ForegroundColorSpan greenSpan = new ForegroundColorSpan(0xff49ff74);
        builder.setSpan(nickSpan, 0, nickLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(whiteSpan, nickLength, nickLength + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(greenSpan, nickLength + 3, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

}
