/*
 * Profile header that shows a user's avatar, ID, nickname, zone, constellation, signature, sex
 * icon, tag and focus and fan counts over a background built from a cover bitmap. setUserInfo
 * stores the user and calls bindUserInfo to fill the child views, which initViews looks up.
 * applyCover crops the bitmap to the header's aspect ratio, layers it under a translucent black
 * tint as the background and registers this view as a pre-draw listener. onPreDraw then
 * unregisters itself, resizes the cropped bitmap to the drawing cache's size, blurs it and sets it
 * back under the same tint.
 */
package com.quavovo.kushow.views.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.callback2.ViewProvider;
import com.quavovo.kushow.model.AppControlModel;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.task.PortraitLoader;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.views.RoundImageView;

public class HeaderUserSpaceView extends RelativeLayout implements ViewTreeObserver.OnPreDrawListener, ViewProvider{

	private RoundImageView avatarView;
	private Context context;
	private TextView userNameView;
	private TextView addressView;
	private TextView constellationView;
	private TextView uidView;
	private ImageView sexView;
	private TextView focusView;
	private TextView fansView;
	private ImageView moreView;
	private UserInfo userInfo;
	private View backView;
	private LinearLayout descContainer;
	private TextView descView;
	private TextView tagView;
	private TextView editProfileView;
	/**
	 * This flag is only read inside bindUserInfo, so a change takes effect on the next setUserInfo
	 * or bindUserInfo call.
	 */
	private boolean showBackIv;
	
	public HeaderUserSpaceView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public HeaderUserSpaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
	
	/**
	 * One listener is shared by five children, so it has to tell them apart by view id. This must
	 * be called after initViews has filled the fields.
	 */
	public void setOnSubClickListener(OnClickListener listener){
		backView.setOnClickListener(listener);
		editProfileView.setOnClickListener(listener);
		avatarView.setOnClickListener(listener);
		moreView.setOnClickListener(listener);
		descContainer.setOnClickListener(listener);
	}
	
	public void setShowBackIv(boolean showBackIv){
		this.showBackIv = showBackIv;
	}
	
	private void initViews() {
		backView = findViewById(R.id.user_space_back_iv);
		// The back view starts hidden, and bindUserInfo decides its final visibility.
		backView.setVisibility(GONE);
		editProfileView = (TextView) findViewById(R.id.user_space_edit_profile_tv);
		avatarView = (RoundImageView) findViewById(R.id.user_space_avatar_riv);
		avatarView.setBorder(2.33f, 0x33ffffff);
		userNameView = (TextView) findViewById(R.id.user_space_user_name_tv);
		sexView = (ImageView) findViewById(R.id.user_space_sex_iv);
		addressView = (TextView) findViewById(R.id.user_space_address_tv);
		constellationView = (TextView) findViewById(R.id.user_space_constellation_tv);
		uidView = (TextView) findViewById(R.id.user_space_uid_tv);
		descView = (TextView) findViewById(R.id.header_space_desc_tv);
		focusView = (TextView) findViewById(R.id.user_space_focus_tv);
		fansView = (TextView) findViewById(R.id.user_space_fans_tv);
		moreView = (ImageView) findViewById(R.id.user_space_more);
		tagView = (TextView) findViewById(R.id.header_space_tag);
		descContainer = (LinearLayout) findViewById(R.id.header_space_desc_inshow);
	}

	@Override
	public View getView() {
		return this;
	}
	
	/**
	 * Does nothing while no user has been set.
	 */
	public void bindUserInfo(){
		if(userInfo != null){
			// Loading the avatar image is handed to PortraitLoader, keyed by the user's uid and
			// headImg; this method does not set the avatar bitmap itself.
			PortraitLoader loader = new PortraitLoader(userInfo.uid, userInfo.headImg);
			loader.load();
			avatarView.setAnchorIcon(userInfo.getIdentity_icon());
			uidView.setText(getContext().getString(R.string.id) + String.valueOf(userInfo.uid));
			userNameView.setText(userInfo.nick);
			addressView.setText(userInfo.getZone());
			constellationView.setText(userInfo.constellation);
			// A null or empty signature shows the no_describe string instead.
			if(userInfo.getSign() == null || userInfo.getSign().equals("")){
				descView.setText(context.getString(R.string.no_describe));
			}else{
				descView.setText(userInfo.sign);
			}
			// A sex value of 0 picks the boy icon, and any other value picks the girl icon.
			sexView.setBackgroundResource(userInfo.sex == 0 ? R.drawable.boy_60 : R.drawable.girl_60);
			focusView.setText(getContext().getString(R.string.focus) + ":" + String.valueOf(userInfo.focusCnt));
			fansView.setText(getContext().getString(R.string.fans) + ":" + String.valueOf(userInfo.fansNum));
			// When the profile belongs to another user, the edit button is hidden. The back
			// visibility set here is overwritten by the showBackIv block right after it.
			if(userInfo.uid != HSingApplication.getInstance().getUid()){
				backView.setVisibility(VISIBLE);
				editProfileView.setVisibility(INVISIBLE);
			}
			if(showBackIv){
				backView.setVisibility(VISIBLE);
			}else{
				backView.setVisibility(INVISIBLE);
			}
			// The tag row is hidden when the tag is null or empty.
			if(userInfo.getTag() == null || userInfo.getTag().equals("")){
				tagView.setVisibility(GONE);
			}else {
				tagView.setVisibility(VISIBLE);
				tagView.setText(userInfo.getTag());
			}
		}
	}
	
	public void setUserInfo(UserInfo userInfo){
		this.userInfo = userInfo;
		bindUserInfo();
	}
	
	/**
	 * Returns false only for a null bitmap.
	 */
	public boolean setCover(Bitmap bitmap){
		boolean result = false;
		if(bitmap != null){
			result = applyCover(bitmap);
			result = true;
		}
		return result;
	}
	
	public boolean applyCover(Bitmap bitmap){
		boolean result = false;
		if(bitmap == null){
			result = false;
		}else{
			avatarView.setImageBitmap(bitmap);
			// Before the first layout, the width and height are 0, so the minimum height and the
			// screen width are used for the aspect ratio instead.
			int h = getHeight(), w = getWidth();
			if(h == 0 || w == 0){
				h = getMinimumHeight();
				w = DisplayUtil.getScreenWidth(getContext());
			}
			int bitmapWidth = bitmap.getWidth();
			Bitmap cropped = null;
			// h becomes the band of bitmap rows that matches the view's aspect ratio at the
			// bitmap's width. For example, a 1080x540 view and a 720x720 bitmap give h = 360 and
			// cropTop = 180, so rows 180 to 540 are used.
			h = h * bitmapWidth / w;
			int cropTop = (bitmap.getHeight() - h) / 2;
			// If the view is proportionally taller than the bitmap, the scaled h exceeds the
			// bitmap height and cropTop goes negative. In that case the whole bitmap is used
			// uncropped and no blur pass is scheduled.
			if(cropTop >= 0 && (cropTop + h) <= bitmap.getHeight()){
				cropped = Bitmap.createBitmap(bitmap, 0, cropTop, bitmapWidth, h);
				Drawable layer[] = new Drawable[]{
						new BitmapDrawable(getResources(), cropped),
						new ColorDrawable(0x33000000)
				};
				setBackground(new LayerDrawable(layer));
				// The blur waits until the next pre-draw, when the drawing cache has the view's
				// real pixel size.
				getViewTreeObserver().addOnPreDrawListener(this);
				result = true;
			}else{
				Drawable layer[] = new Drawable[]{
						new BitmapDrawable(getResources(), bitmap),
						new ColorDrawable(0x33000000)
				};
				setBackground(new LayerDrawable(layer));
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * When the live button's hidden flag is non-zero, the description container stays gone
	 * whatever show is.
	 */
	public void setShowInLive(boolean show){
		if(AppControlModel.getModel().getLiveButton().getHidden() == 0){
			descContainer.setVisibility(show ? VISIBLE : GONE);
		}else{
			descContainer.setVisibility(GONE);
		}
	}
	
	@Override
	public boolean onPreDraw() {
		// The listener is removed first so the blur runs once per applyCover call and not on every
		// frame.
		getViewTreeObserver().removeOnPreDrawListener(this);
		buildDrawingCache();
		Bitmap cacheBitmap = getDrawingCache();
		// This relies on the background still being the LayerDrawable set by applyCover, whose
		// layer 0 is a BitmapDrawable holding the cropped bitmap.
		LayerDrawable layerDrawable = (LayerDrawable) getBackground();
		Drawable drawable = layerDrawable.getDrawable(0);
		Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
		if(cacheBitmap != null && bitmap != null){
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, cacheBitmap.getWidth(), cacheBitmap.getHeight(), false);
			if(scaled != null){
				Bitmap blurred = DisplayUtil.blurBitmapFromView(scaled, this);
				Drawable layer[] = new Drawable[]{
						new BitmapDrawable(getResources(), blurred),
						new ColorDrawable(0x33000000)
				};
				setBackground(new LayerDrawable(layer));
			}
		}
		// Returning true lets the current frame draw.
		return true;
	}

}
