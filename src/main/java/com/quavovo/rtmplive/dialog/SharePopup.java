/*
 * Bottom sheet that shares a live room for a given user through Facebook, LINE, WeChat, WeChat
 * Moments or the clipboard. The constructor builds a five-cell grid whose positions match the
 * order of the names and icons arrays, and onItemClick maps those positions to the share methods.
 * showForUser must run before any share, because it sets the user, title, text, link and image
 * that those methods read. Closing always goes through the slide-out animation, and
 * DismissAnimationListener calls superDismiss when it ends.
 */
package com.quavovo.rtmplive.dialog;

import JNI.pack.KRoomUserInfo;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.adapter.ShareGridAdapter;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.ShareManager;
import com.quavovo.kushow.views.BasePopupWindow;
import com.quavovo.kushow.views.MessageToast;

public class SharePopup extends BasePopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {

	private View contentView;
	private Activity hostActivity;
	private GridView shareGrid;
	private ShareGridAdapter shareAdapter;
	private ShareManager shareHelper;

	private ClipboardManager clipboard;
	private DisplayImageOptions imageOptions;

	private KRoomUserInfo userInfo;
	private String shareLink = ApiUrls.liveSharingUrl;
	private String shareTitle;
	private String shareContent;
	/**
	 * Package-private so ShareImageListener can replace the fallback bitmap with the loaded
	 * avatar.
	 */
	Bitmap shareImage;

	public SharePopup(Activity activity) {
		super(activity);
		setBackgroundDrawable(new ColorDrawable(0x99000000));
		setAnimationStyle(android.R.style.Animation);
		hostActivity = activity;
		shareHelper = new ShareManager(hostActivity);
		contentView = ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_share, null);

		setContentView(contentView);
		contentView.setOnTouchListener(this);

		anchorView = contentView.findViewById(R.id.pop_layout);
		((TextView) contentView.findViewById(R.id.pop_layout_cancel))
				.setOnClickListener(this);

		String[] names = { hostActivity.getString(R.string.facebook),
				hostActivity.getString(R.string.line_app),
				hostActivity.getString(R.string.wechat),
				hostActivity.getString(R.string.weixincicle),
				hostActivity.getString(R.string.copy_link) };
		int[] icons = { R.drawable.share_fb_friends, R.drawable.share_to_line,
				R.drawable.ic_wx, R.drawable.ic_wx_circle,
				R.drawable.icn_copy_link };
		shareAdapter = new ShareGridAdapter(hostActivity, names, icons);

		shareGrid = (GridView) contentView
				.findViewById(R.id.friend_song_share_pop_gridview);
		shareGrid.setAdapter(shareAdapter);
		shareGrid.setOnItemClickListener(this);

		// Images are scaled to exactly the requested size and are not cached on disk.
		imageOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(false)
				.build();

		clipboard = (ClipboardManager) hostActivity
				.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	public void showForUser(View parent, int gravity, int x, int y, KRoomUserInfo user) {
		super.showAtLocation(parent, gravity, x, y);
		this.userInfo = user;

		ImageSize size = new ImageSize(100, 100);
		// A local drawable is loaded synchronously as the image to use until, or unless, the
		// avatar loads.
		shareImage = ImageLoader.getInstance().loadImageSync(
				"drawable://2130838074", size, imageOptions);
		// The avatar loads asynchronously at 100 by 100; a share started before it finishes uses
		// the fallback bitmap.
		ImageLoader.getInstance().loadImage(user.getAvatar(), size,
				new ShareImageListener(this));

		// Someone else's room gets share_content2 with its XXX placeholder replaced by their nick;
		// the current user's own room gets share_content.
		if(user.getUid() != HSingApplication.getInstance().getUid()){
			shareContent = hostActivity.getString(
					R.string.share_content2).replace("XXX", user.getNick());
		}else{
			shareContent = hostActivity.getString(R.string.share_content);
		}
		contentView.startAnimation(AnimationUtils.loadAnimation(
				hostActivity, R.anim.show_from_bottom_in));
		shareTitle = user.getNick();
		// The user's uid fills both the uid and the rid query values, so uid 42 gives
		// liveSharingUrl followed by uid=42&rid=42.
		shareLink=ApiUrls.liveSharingUrl+"uid="+user.getUid()+"&rid="+user.getUid();
	}

	public void release(){
		shareHelper.release();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		shareHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only starts the exit animation; the window stays open until the animation ends and
	 * DismissAnimationListener calls superDismiss.
	 */
	@Override
	public void dismiss() {
		Animation animation = AnimationUtils.loadAnimation(hostActivity,
				R.anim.show_from_bottom_out);
		animation.setAnimationListener(new DismissAnimationListener(this));
		contentView.startAnimation(animation);
	}

	/**
	 * Real close for the animation listener, bypassing the animated dismiss override.
	 */
	void superDismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.pop_layout_cancel:
				dismiss();
				break;
		}
	}

	// GridView Item点击
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without a network the popup shows a tip and stays open; otherwise it closes after any
		// item, including an unknown position.
		if (!NetworkUtils.isNetworkConnected()) {
			MessageToast.showResource(hostActivity, R.string.net_is_invalid_tip);
			return;
		}
		switch (position) {
			case 0: {// facebook
				shareToFacebook();
			}
				break;
			case 1: {// line
				shareToLine();
			}
				break;
			case 2: {// wx
				shareToWechat();
			}
				break;
			case 3://wechat circle
				shareToWechatCircle();
				break;
			case 4:
			{// copy link
				// Creates a new text clip to put on the clipboard
				ClipData clip = ClipData.newPlainText("mLink", shareLink);

				// Set the clipboard's primary clip.
				clipboard.setPrimaryClip(clip);
				Toast.makeText(hostActivity, hostActivity.getString(R.string.is_copy),
						Toast.LENGTH_SHORT).show();
			}
				break;
			default:
				break;
		}

		dismiss();
	}

	private void shareToFacebook() {
		// Facebook gets the avatar URL rather than the bitmap, with 2 as the last argument as in
		// shareToWechat.
		shareHelper.shareLink(shareTitle, shareLink, shareContent, userInfo.getAvatar(),
				2);
	}

	private void shareToWechat() {
		shareHelper.shareVideoToWeChat(shareLink, shareTitle, shareContent,
				shareImage, 2);
	}

	private void shareToWechatCircle() {
		// Unlike shareToWechat, this passes shareContent as both title and description, and 1 as
		// the last argument.
		shareHelper.shareVideoToWeChat(shareLink, shareContent, shareContent,
				shareImage, 1);
	}

	private void shareToLine() {
		// LINE takes a single text: title, content and link on separate lines, joined with the
		// platform line separator.
		String text = shareTitle + System.getProperty("line.separator")
				+ shareContent + System.getProperty("line.separator")
				+ shareLink;
		shareHelper.shareToLine(text);
	}

}
