/*
 * Runs outbound sharing for one activity: web pages and videos through the WeChat API, links
 * through the Facebook share dialog, text through another app by intent, and in-app shares to
 * chosen friends as IM messages. The constructor registers with WeChat and wires the Facebook
 * dialog to ShareCallback, which reads activity, shareUrl and recordShare back from this object.
 * Before each WeChat request the share kind and target are written to WXEntryActivity's static
 * fields. Facebook, shareToLine and friend shares end in trackShareVideo. release unregisters from
 * WeChat and the event dispatcher once the activity is done.
 */
package com.quavovo.kushow.util;

import JNI.pack.ProtoInterface;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.api.TaskManager;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.ui.activity.SelectGoodFriendActivity;
import com.quavovo.kushow.ui.activity.ShareActivity;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.wxapi.WXEntryActivity;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class ShareManager implements EventDispatcher.EventCallback {
	/**
	 * Package-visible for ShareCallback's toasts; release sets it to null, so activity-based
	 * methods need to run before release.
	 */
	Activity activity;
	/**
	 * Needed by every WeChat send; release unregisters and nulls it.
	 */
	private IWXAPI wxApi;
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	/**
	 * When true, successful Facebook shares and shareToLine sends are also recorded with
	 * ShareRecorder.
	 */
	public boolean recordShare;
	/**
	 * URL of the latest shareLink call, read by ShareCallback on success.
	 */
	String shareUrl;
	private int shareScene;

	public ShareManager(Activity activity) {
		this.activity = activity;
		wxApi = WXAPIFactory
				.createWXAPI(this.activity.getApplicationContext(),
						"YOUR_WECHAT_APP_ID", false);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(activity);

		shareDialog.registerCallback(callbackManager,
				new ShareCallback(this));
	}

	/**
	 * Opens ShareActivity from the application context; ShareActivity must read the same two extra
	 * keys.
	 */
	public static void startShareActivity(VideoItem video, boolean isShowTitle) {
		Intent intent = new Intent(HSingApplication.getInstance(),
				ShareActivity.class);
		intent.putExtra("extra_video", video);
		intent.putExtra("is_show_titile", isShowTitle);
		ActivityUtil
				.startActivityWithFlags(HSingApplication.getInstance(), intent);
	}

	/**
	 * A second call skips the WeChat step because wxApi is already null.
	 */
	public void release() {
		if (wxApi != null) {
			wxApi.unregisterApp();
			wxApi = null;
		}
		EventDispatcher.getInstance().unregister(this);
		activity = null;
	}

	public void setShareScene(int mShareScene) {
		this.shareScene = mShareScene;
	}

	/**
	 * Records url, share type 3 and target 1 in WXEntryActivity before sending the page to the
	 * timeline scene; target 1 matches the timeline mapping used for videos.
	 */
	public void shareWebpageToTimeline(String url, String title,
			String description, Bitmap thumb) {
		WXEntryActivity.shareUrl = url;
	    WXEntryActivity.shareType = 3;
		WXEntryActivity.shareTarget = 1;
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		sendMediaMessage(webpage, title, description, thumb,
				"webpage", SendMessageToWX.Req.WXSceneTimeline);
	}

	/**
	 * Same as the timeline variant but with target 2 and the session scene.
	 */
	public void shareWebpageToFriend(String url, String title,
			String description, Bitmap thumb) {
		WXEntryActivity.shareUrl = url;
		WXEntryActivity.shareType = 3;
		WXEntryActivity.shareTarget = 2;
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		sendMediaMessage(webpage, title, description, thumb,
				"webpage", SendMessageToWX.Req.WXSceneSession);
	}

	/**
	 * Shared sender: the thumbnail is compressed by BitmapUtils and the transaction id is the type
	 * plus the current milliseconds, e.g. type webpage at millisecond 1234 gives webpage1234.
	 */
	public void sendMediaMessage(WXMediaMessage.IMediaObject mediaObject, String title,
			String description, Bitmap thumb, String type, int scene) {
		WXMediaMessage msg = new WXMediaMessage(mediaObject);
		msg.title = title;
		msg.description = description;
		msg.thumbData = BitmapUtils.compressThumb(thumb, false);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = createTransaction(type);
		req.message = msg;
		req.scene = scene;
		wxApi.sendReq(req);
	}

	/**
	 * 分享视频给微信。需要将视频发布到一个地址上，然后再用地址分享
	 *
	 * @param videoUrl
	 *            url
	 * @param title
	 *            标题
	 * @param description
	 *            描述
	 * @param thumb
	 *            略缩图
	 * @param whereShare
	 *            1；朋友圈。2；好友
	 */
	public void shareVideoToWeChat(String videoUrl, String title,
			String description, Bitmap thumb, int whereShare) {
		WXEntryActivity.shareType = 1;
		WXVideoObject video = new WXVideoObject();
		video.videoUrl = videoUrl;
		WXMediaMessage msg = new WXMediaMessage(video);
		msg.title = title;
		msg.description = description;
		// 设置视频缩率图
		msg.thumbData = BitmapUtils.compressThumb(thumb, false);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// transaction字段用于唯一标识一个请求
		req.transaction = createTransaction("video");
		req.message = msg;

		// Only 2 selects the session scene; any other value, such as 0 or 3, goes to the timeline
		// with target 1.
		if (whereShare == 2) {
			WXEntryActivity.shareTarget = 2;
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			WXEntryActivity.shareTarget = 1;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		wxApi.sendReq(req);

	}

	/**
	 * A null type gives the bare millisecond count; calls within the same millisecond with the
	 * same type get the same id.
	 */
	private String createTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Sends message as plain text to that package in a new task, then reports the share, records
	 * the message itself as type 4 when recordShare is on, and tracks it. A missing package and an
	 * activity that can't be resolved both end in the same toast and share_fail event.
	 */
	public void shareToLine(String message) {
		if (PackageUtil.isPackageInstalled(activity, "jp.naver.line.android")) {
			try {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.setPackage("jp.naver.line.android");
				intent.putExtra(Intent.EXTRA_TEXT, message);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);

				StatsReporter.reportShare(R.string.line);
				if (!TextUtils.isEmpty(message) && recordShare) {
					ShareRecorder.getInstance().reportShare(message, 4);
				}

				trackShareVideo();

			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				MessageToast.showResource(HSingApplication.getInstance(),
						R.string.line_uninstalled);
				StatsReporter.reportEvent("share_fail",
						HSingApplication.getInstance().getString(
								R.string.line_uninstalled));
			}

		} else {
			MessageToast.showResource(HSingApplication.getInstance(),
					R.string.line_uninstalled);
			StatsReporter.reportEvent("share_fail",
					HSingApplication.getInstance().getString(
							R.string.line_uninstalled));
		}
	}

	public void shareLink(String videoTitle, String url, String description,
						  String imgUrl, int scene) {
		// Stored first so ShareCallback can record it once the dialog succeeds; url must be
		// non-null for Uri.parse.
		this.shareUrl = url;
		setShareScene(scene);
		ShareLinkContent.Builder builder= new ShareLinkContent.Builder()
				.setContentTitle(videoTitle)
				.setContentUrl(Uri.parse(url))
				.setContentDescription(description);

		// The image is optional and only set for a non-empty imgUrl.
		if (!TextUtils.isEmpty(imgUrl)){
			builder.setImageUrl(Uri.parse(imgUrl));
		}

		ShareLinkContent shareLinkContent =builder.build();
		shareDialog.show(shareLinkContent);
	}


	/**
	 * Registers for event 9201, remembers the video and opens the friend picker; onEvent receives
	 * the picked users and sends them the video.
	 */
	public void shareToGoodFriend(VideoItem video) {
		EventDispatcher.getInstance().register(this,new int[]{9201});
		this.video = video;
		Intent intent = new Intent(activity, SelectGoodFriendActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	/**
	 * Offline it only toasts failure; a null or empty list toasts cancel. Otherwise each user gets
	 * an IM text message of type 40 carrying JSON with the video's id, cover, description and its
	 * user's nick, followed by one success toast.
	 */
	public static void shareToUsers(VideoItem video, ArrayList<UserInfo> users) {
		if(!NetworkUtils.isNetworkConnected()){
			MessageToast.showResource(HSingApplication.getInstance(), R.string.share_fail);
		}else {
			if (users == null || users.isEmpty()) {
				MessageToast.showResource(HSingApplication.getInstance(), R.string.share_cancel);
				return;
			}
			for (UserInfo userInfo : users) {
				JSONObject jsonObject = new JSONObject();
				JSONObject videoJson = new JSONObject();
				JSONObject userJson = new JSONObject();


				try {
					videoJson.put("id", video.getId());
					videoJson.put("cover_img", video.getCover_img());
					videoJson.put("desc", video.getDesc());
					// A null mUserInfo throws inside the try and is handled like a JSON error.
					UserInfo info = video.mUserInfo;
					userJson.put("nick", info.nick);
					jsonObject.put("video", videoJson);
					jsonObject.put("user", userJson);
				} catch (Exception e1) {
					e1.printStackTrace();
					// Returning here skips the remaining users, while earlier ones have already
					// been sent the message.
					MessageToast.showResource(HSingApplication.getInstance(), R.string.share_fail);
					return;
				}
                // The text is the localized works_share label in brackets, and the sender name is
                // the current user's nick.
                ProtoInterface.getInstance().getImEventDispatcher().sendTextMessage(0,0,userInfo.uid,40,
                        "【" + HSingApplication.getInstance().getString(R.string.works_share) + "】",
                        0L, UserInfoCache.getInstance().getMyUserInfo().nick,jsonObject);
			}
			MessageToast.showResource(HSingApplication.getInstance(), R.string.share_success);

			trackShareVideo();
		}



	}

	/**
	 * Video from the last shareToGoodFriend call, sent when event 9201 arrives.
	 */
	private VideoItem video;

	@Override
	public void onEvent(EventDispatcher.ResponseEvent event) {
		switch (event.requestId) {
		case 9201:
			// The unchecked cast of extraInfo is why the class suppresses unchecked warnings.
			ArrayList<UserInfo> users = (ArrayList<UserInfo>) event.extraInfo;
			if (users == null && !NetworkUtils.isNetworkConnected()) {
				MessageToast.showResource(activity, R.string.share_cancel);
			}
			shareToUsers(video, users);
			// Unregistering after one result ties each registration to a single shareToGoodFriend
			// call.
			EventDispatcher.getInstance().unregister(this);
			break;

		default:
			break;
		}
	}

	public static void trackShareVideo(){
		TaskManager.getInstance().requestTask("shareVideo");
	}

	/**
	 * Must be forwarded from the owning activity's onActivityResult; otherwise the Facebook dialog
	 * result never reaches ShareCallback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public void setRecordShare(boolean recordShare){
		this.recordShare = recordShare;
	}
}
