/*
 * This popup is a full-screen chooser for starting a creation flow. Each image button launches its
 * activity and closes the popup, except the live button, which also asks the server for the
 * verification status. Showing the popup bumps showCount and slides the top panel up from below.
 * BounceAnimationListener then settles the panel. ShowVerifyCallback and the listeners read
 * activity, loadingView, showCount and topView directly, which is why those fields are not
 * private.
 */
package com.quavovo.kushow.views.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.model.AppControlModel;
import com.quavovo.kushow.ui.activity.PlayWitStarActivity;
import com.quavovo.kushow.ui.activity.dub.DubActivity;
import com.quavovo.kushow.ui.activity.video.ShootVideoActivity;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.PreferenceStore;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.rtmplive.activity.PrepareLiveShowActivity;

public class VideoTypePopup extends PopupWindow implements OnClickListener {

    protected Activity activity;
    private View contentView;
    private ImageView shortVideoIv;
    private ImageView mouthShowIv;
    private ImageView liveShowIv;
    private ImageView mvIv;
    private LinearLayout containerLayout;
    View topView;
    LoadingTextView loadingView;
    /**
     * This is incremented in showAtLocation, so the first showing is 1. Each verification request
     * captures it so that replies belonging to an earlier showing can be told apart.
     */
    int showCount = 0;

    public VideoTypePopup(Activity activity) {
        super(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        contentView = inflater.inflate(R.layout.dialog_select_video_type, null);

        setContentView(contentView);
        this.activity = activity;
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Alpha 0xf0 leaves the screen behind faintly visible through the white.
        setBackgroundDrawable(new ColorDrawable(0xf0ffffff));

        topView = contentView.findViewById(R.id.top);
        containerLayout = (LinearLayout) contentView.findViewById(R.id.rl);
        shortVideoIv = (ImageView) contentView.findViewById(R.id.short_video_iv);
        mouthShowIv = (ImageView) contentView.findViewById(R.id.moutn_show_iv);
        liveShowIv = (ImageView) contentView.findViewById(R.id.liveshow_iv);
        mvIv = (ImageView) contentView.findViewById(R.id.mv_iv);
        loadingView = (LoadingTextView) contentView.findViewById(R.id.loading);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shortVideoIv.getLayoutParams();
        // When the live button is not hidden (hidden == 0), the two image buttons are 50dp.
        // Otherwise the container layout is removed and they grow to 60.67dp.
        if (AppControlModel.getModel().getLiveButton().getHidden() == 0) {
            params.width = DisplayUtil.dpToPx(activity, 50f);
            params.height = DisplayUtil.dpToPx(activity, 50f);
        } else {
            containerLayout.setVisibility(View.GONE);
            params.width = DisplayUtil.dpToPx(activity, 60.67f);
            params.height = DisplayUtil.dpToPx(activity, 60.67f);
        }
        shortVideoIv.setLayoutParams(params);
        // The same params object goes to both buttons, so they always share one size.
        mouthShowIv.setLayoutParams(params);
        RelativeLayout cancelRelativeLayout = (RelativeLayout) contentView.findViewById(R.id.cancel_rlayout);

        shortVideoIv.setOnClickListener(this);
        mouthShowIv.setOnClickListener(this);
        liveShowIv.setOnClickListener(this);
        mvIv.setOnClickListener(this);
        cancelRelativeLayout.setOnClickListener(this);
        // The chorus flag can only reveal this view. For other values, the view keeps whatever
        // visibility the layout gives it.
        if (AppControlModel.getModel().getChorusButton() == 1) {
            contentView.findViewById(R.id.activity).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Unknown ids do nothing.
        switch (v.getId()) {
            case R.id.short_video_iv:
                activity.startActivity(new Intent(activity, ShootVideoActivity.class));
                dismiss();
                break;
            case R.id.moutn_show_iv:
                activity.startActivity(new Intent(activity, DubActivity.class));
                dismiss();
                break;
            case R.id.liveshow_iv:
                // A value of -1 means nothing is cached for this uid.
                int isShower = PreferenceStore.getInstance().getInt("isShower_" + HSingApplication.getInstance().getUid(), -1);
                if (isShower == 1) {
                    Intent intent = new Intent(activity, PrepareLiveShowActivity.class);
                    activity.startActivity(intent);
                    dismiss();
                }
                // This runs even after the popup was just dismissed for a cached status of 1. In
                // that case ShowVerifyCallback sees isShowing false and only refreshes the cache
                // and the saved picture.
                loadVerifyStatus(showCount);
                break;
            case R.id.mv_iv:
                activity.startActivity(new Intent(activity, PlayWitStarActivity.class));
                dismiss();
                break;
            case R.id.cancel_rlayout:
                dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * 加载认证状态和图片
     */
    private void loadVerifyStatus(int requestId) {
        // A popup already dismissed for a cached shower keeps its spinner hidden.
        if (isShowing()) {
            loadingView.show();
        }
        RequestParams params = new RequestParams();
        params.put("action", "live.GetVerifyStatus");
        // params is non-null here, so detailUrl is liveUrl plus '?' plus the string form of the
        // params. It is passed as the last argument to sendRequest.
        String detailUrl = ApiUrls.liveUrl + "?" + (params != null ? params.toString() : "");
        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.GET, params, new ShowVerifyCallback(this, requestId), 0, detailUrl);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The spinner is hidden on every close, so a reopened popup does not start with it
        // showing.
        loadingView.hide();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Only this show overload counts showings. It increments after the window is up, so
        // replies to earlier requests no longer match the counter.
        showCount++;
        startSlideAnimation();
    }

    private void startSlideAnimation() {
        // The top view moves from one parent-height below its place to 3% above it in 200 ms.
        // Fill-after holds that point until the bounce listener's move brings it down to rest.
        TranslateAnimation slideUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT,
                -0.03f);
        slideUpAnimation.setDuration(200L);
        slideUpAnimation.setFillAfter(true);
        slideUpAnimation.setInterpolator(new LinearInterpolator());
        slideUpAnimation.setAnimationListener(new BounceAnimationListener(this));
        topView.startAnimation(slideUpAnimation);
    }

}
