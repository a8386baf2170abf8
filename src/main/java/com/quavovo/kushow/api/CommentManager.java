/*
 * Loads, posts and deletes video comments through one singleton and fans each result out to
 * registered listeners. Every request carries a Bundle as its extra, holding at least the video
 * id, which onResult and notifyFailure read back so listeners know which video a result is for. A
 * successful post also sends an instant message through IMInterface, to the video's owner or, for
 * a reply, to the user being answered, unless that user is the current one. A non-200 status or an
 * unparsable body becomes a false result for the matching listener method.
 */
package com.quavovo.kushow.api;

import JNI.pack.IMInterface;

import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.model.FriendsSongCommentItem;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.http.RequestSender;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentManager implements RequestSender.ResultCallback {

	private static CommentManager instance;
	
	private ArrayList<CommentListener> listeners;
	
	public static interface CommentListener {
		public void onCommentsLoaded(boolean result, int videoId,
				ArrayList<FriendsSongCommentItem> comments);
		public void onCommentPosted(boolean result, int videoId);
		public void onCommentDeleted(boolean result, int videoId);
	}
	
	private CommentManager() {
		listeners = new ArrayList<CommentListener>();
	}
	
	public static CommentManager getInstance() {
		if (instance == null) {
			synchronized (CommentManager.class) {
				if (instance == null) {
					instance = new CommentManager();
				}
			}
		}
		return instance;
	}
	
	public void addListener(CommentListener listener){
		if (!listeners.contains(listener)){
			listeners.add(listener);
		}
	}
	
	public void removeListener(CommentListener listener){
		listeners.remove(listener);
	}
	
	/**
	 * Request types that RequestSender echoes back into onResult to pick the listener method.
	 */
	private static final int TYPE_REQUEST_COMMENT = 1;
	private static final int TYPE_POST_COMMENT = 2;
	private static final int TYPE_DELETE_COMMENT = 3;
	
	@Override
	public void onResult(int statusCode, String content, int requestType,
			Object extra) {
		if (statusCode != 200) {
			notifyFailure(requestType, extra);
			return;
		}
		// The cast holds because postComment, deleteComment and getComments each pass a Bundle as
		// the extra.
		Bundle bundle = (Bundle) extra;
		int videoId = bundle.getInt("extra_video_id", 0);
		try {
			JSONObject jsonObject = new JSONObject(content);
			boolean succeeded = ResponseParser.isSuccess(jsonObject);
			switch (requestType) {
			case TYPE_REQUEST_COMMENT:
				ArrayList<FriendsSongCommentItem> comments = null;
				// On failure listeners get a null list. On success each element of response_data
				// becomes one comment, and a JSONException partway through sends the whole load to
				// notifyFailure instead of delivering a partial list.
				if (succeeded) {
					comments = new ArrayList<FriendsSongCommentItem>();
					JSONArray data = jsonObject.getJSONArray("response_data");
					int length = data.length();
					for (int i = 0; i < length; i++) {
						comments.add(FriendsSongCommentItem
								.parseFriendsSongCommentItemFromJson(data
										.getJSONObject(i)));
					}
				}
				for (CommentListener listener:listeners){
					listener.onCommentsLoaded(succeeded, videoId, comments);
				}
				break;
			case TYPE_POST_COMMENT:
				// notify the video owner or the replied user
				if(succeeded) {
					String desc = bundle.getString("extra_video_desc");
					int answerUid = bundle.getInt("extra_answer_uid", 0);
					int answerId = bundle.getInt("extra_answer_id", 0);
					String answer = bundle.getString("extra_answer");
					int videoUid = bundle.getInt("extra_video_uid", 0);
					String comment = bundle.getString("extra_comment");
					String cover_img = bundle.getString("cover_img");
					// A non-zero answerUid redirects the notice from the video owner to the
					// replied user. For example, answerUid 17 on a video owned by 42 sends to 17;
					// if 17 is the current user, no message goes out.
					if(answerUid != 0){
						videoUid = answerUid;
					}
					if(videoUid != HSingApplication.getInstance().getUid()) {
						JSONObject object = new JSONObject();
						try {
							String noticeText = UserInfoCache.getInstance()
									.getMyUserInfo().nick
									+ HSingApplication.getInstance().getString(
											R.string.comment_your_work);
							// The reply wording replaces the comment wording whenever answerUid is
							// set, matching the recipient chosen above.
							if (answerUid != 0) {
								noticeText = UserInfoCache.getInstance()
										.getMyUserInfo().nick
										+ HSingApplication.getInstance()
												.getString(
														R.string.reply_your_comment);
							}
							object.put("desc", desc);
							object.put("video_id", videoId);
							object.put("comment", comment);
							object.put("answer", answer);
							object.put("answer_uid", answerUid);
							object.put("answer_id", answerId);
							object.put("name", UserInfoCache.getInstance()
									.getMyUserInfo().nick);
							object.put("body", "");
							object.put("cover_img", cover_img);
							IMInterface.talkto(videoUid, 102,
									noticeText, object.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				for (CommentListener listener:listeners){
					listener.onCommentPosted(succeeded, videoId);
				}
				break;
			case TYPE_DELETE_COMMENT:
				for (CommentListener listener : listeners) {
					listener.onCommentDeleted(succeeded, videoId);
				}
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			notifyFailure(requestType, extra);
		}
	}

	/**
	 * Reports false to the listener method matching requestType, with a null list for loads;
	 * unknown types notify nobody.
	 */
	private void notifyFailure(int requestType, Object extra) {
		int videoId = ((Bundle) extra).getInt("extra_video_id", 0);
		for (CommentListener listener : listeners) {
			if (requestType == TYPE_REQUEST_COMMENT) {
				listener.onCommentsLoaded(false, videoId, null);
			} else if (requestType == TYPE_POST_COMMENT) {
				listener.onCommentPosted(false, videoId);
			} else if (requestType == TYPE_DELETE_COMMENT) {
				listener.onCommentDeleted(false, videoId);
			}
		}
	}

	public boolean postComment(VideoItem item, int answerUid, int answerId, String answer, String content){
		// The CRLF pass must come first, because in "\r\n\r\n" neither CR nor LF repeats back to
		// back, so the single-character passes would leave it. For example, "hi\n\n\nthere  " ends
		// as "hi\nthere" after the LF pass and trim.
		content = content.replaceAll("(\r\n){2,}", "\r\n");
		content = content.replaceAll("\r{2,}", "\r");
		content = content.replaceAll("\n{2,}", "\n");
		content = content.trim();
		// The bundle holds the owner, description, cover image and texts that onResult uses to
		// build the notice once the post succeeds.
		Bundle bundle = new Bundle();
		bundle.putInt("extra_video_uid", item.getUid());
		bundle.putInt("extra_video_id", item.getId());
		bundle.putString("extra_video_desc", item.getDesc());
		bundle.putInt("extra_answer_uid", answerUid);
		bundle.putInt("extra_answer_id", answerId);
		bundle.putString("extra_answer", answer);
		bundle.putString("extra_comment", content);
		bundle.putString("cover_img", item.getCover_img());
		RequestParams params = new RequestParams();
		params.put("action", "PostComment");
		params.put("videoId", item.getId());
		params.put("comment", content);
		// toUid is sent only for replies; a top-level comment omits it.
		if (answerUid != 0){
			params.put("toUid", answerUid);
		}
		return RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, this, TYPE_POST_COMMENT, bundle, null, 0);
	}
	
	public boolean deleteComment(VideoItem item, int commentId){
		RequestParams params = new RequestParams();
		params.put("action", "DeleteComment");
		params.put("vcid", commentId);
		// The bundle carries only the video id, which is all the delete path in onResult reads.
		Bundle bundle = new Bundle();
		bundle.putInt("extra_video_id", item.getId());
		return RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, this, TYPE_DELETE_COMMENT, bundle, null, 0);
	}
	
	/**
	 * Forwards commentId and qty to the server unchanged; the result arrives through
	 * onCommentsLoaded tagged with this item's id.
	 */
	public boolean getComments(VideoItem item, int commentId, int qty) {
		RequestParams params = new RequestParams();
		params.put("action", "GetComment");
		params.put("videoId", item.getId());
		params.put("commentId", commentId);
		params.put("qty", qty);
		Bundle bundle = new Bundle();
		bundle.putInt("extra_video_id", item.getId());
		return RequestSender.sendRequest(ApiUrls.indexUrl,
				RequestSender.HttpMethod.POST, params, this,
				TYPE_REQUEST_COMMENT, bundle, null, 0);
	}

}
