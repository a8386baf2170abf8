/*
 * Binds comment-type mailbox messages to list rows. Each row shows an action text chosen by the
 * message subtype, a relative time, the sender's avatar and nickname, and a follow-state button.
 * Sender info comes from UserInfoCache: a cached result is bound at once, otherwise the row is
 * blanked and HolderUserInfoCallback binds a later result if the row still shows the same message.
 * Taps on the button go to the PositionCallback together with the row position kept in the
 * button's tag.
 */
package com.quavovo.kushow.ui.session;

import android.content.Context;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.callback2.PositionCallback;
import com.quavovo.kushow.model.MessageItem;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.ui.adapter.LoadMoreAdapter;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.util.TimeFormatter;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.views.FocusBtn;
import com.quavovo.kushow.views.RoundImageView;

import java.util.ArrayList;

public class SessionCommentAdapter extends LoadMoreAdapter implements OnClickListener {

	private Context context;
	private ArrayList<MessageItem> messages;
	private ForegroundColorSpan mutedColorSpan = new ForegroundColorSpan(0xFFa19faa);
	private ForegroundColorSpan accentColorSpan = new ForegroundColorSpan(0xFF27c2a3);
	private PositionCallback positionListener;

	public SessionCommentAdapter(Context context, ArrayList<MessageItem> objects, PositionCallback listener) {
		this.context = context;
		this.messages = objects;
		this.positionListener = listener;
		// Registers the list with the LoadMoreAdapter base class; getContentView reads rows from
		// this same messages field.
		setItems(messages);
	}

	@Override
	public View getContentView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.session_comment_item, null);
			holder.avatar = (RoundImageView) convertView.findViewById(R.id.msg_list_item_portrait);
			holder.comment = (TextView) convertView.findViewById(R.id.msg_list_item_comment);
			holder.name = (TextView) convertView.findViewById(R.id.msg_list_item_name);
			holder.time = (TextView) convertView.findViewById(R.id.msg_list_item_time);
			holder.answerBtn = (FocusBtn) convertView.findViewById(R.id.msg_list_item_answer);
			holder.actionLayout = (View) convertView.findViewById(R.id.msg_list_item_action_layout);

			// The action layout is hidden once, when the row is inflated; recycled rows stay
			// hidden because nothing here shows it again.
			holder.actionLayout.setVisibility(View.GONE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MessageItem m = messages.get(position);
		// Recording the bound message lets HolderUserInfoCallback tell when a recycled row now
		// shows another message, so it can drop the late result.
		holder.item = m;
		// The color is reset on every bind because case 1032 switches it to gray, and a recycled
		// view would otherwise keep that gray.
		holder.comment.setTextColor(context.getResources().getColor(R.color.font_black_3));
		switch (m.mSubTpye) {
		case 1031:
			holder.comment.setText(R.string.praise);
			break;
		case 1032:
			holder.comment.setTextColor(context.getResources().getColor(R.color.light_gray));
			holder.comment.setText(R.string.focus_you);
			break;
		case 1033:
			holder.comment.setText(R.string.chorus);
			break;
		default:
			holder.comment.setText(R.string.notice);
		}
		holder.time.setText(TimeFormatter.formatRelative(context, m.mTime));

		// A non-null return is bound right away; on null the row is blanked below and filling it
		// is left to the callback.
		UserInfo userInfo = UserInfoCache.getInstance().getUserInfo(m.mUid, new HolderUserInfoCallback(holder, m), null);
		if (userInfo != null) {
			bindUserInfo(holder, m, userInfo);
		} else {
			// Clears the avatar and name left over from the recycled row's previous message.
			ImageLoader.getInstance().displayImage(null, holder.avatar, HSingApplication.avatarDisplayOptions);
			holder.name.setText("");
		}

		// Width is 66.67 dp converted to pixels for the screen density; at density 3 that is about
		// 200 px.
		holder.answerBtn.getLayoutParams().width = DisplayUtil.dpToPx(holder.answerBtn.getContext(), 66.67f);
		holder.answerBtn.setGravity(Gravity.CENTER_VERTICAL);
		// Button type is 3 when the sender is followed and also a friend, 1 when followed only,
		// and 2 when not followed.
		if (RelationManager.getInstance().isFocused(m.mUid)) {
			if (RelationManager.getInstance().isFriend(m.mUid)) {
				holder.answerBtn.setType(3);
			} else {
				holder.answerBtn.setType(1);
			}
		} else {
			holder.answerBtn.setType(2);
		}
		// onClick reports the position stored in this tag, so it must be reset on every bind of a
		// recycled button.
		holder.answerBtn.setTag(position);
		holder.answerBtn.setOnClickListener(this);

		return convertView;
	}

	private final class HolderUserInfoCallback implements UserInfoCache.UserInfoCallback {

		private ViewHolder holder;
		private MessageItem item;

		public HolderUserInfoCallback(ViewHolder h, MessageItem m) {
			holder = h;
			item = m;
		}

		@Override
		public void onResult(boolean success, UserInfo result, Object tag) {
			if (success && holder.item == item) {
				bindUserInfo(holder, item, result);
			}
		}
	}

	/**
	 * A null info leaves the row unchanged, so a successful callback with a null result keeps the
	 * blanked avatar and name.
	 */
	private void bindUserInfo(ViewHolder holder, MessageItem message, UserInfo userInfo) {
		if (userInfo != null) {
			ImageLoader.getInstance().displayImage(userInfo.headImg, holder.avatar, HSingApplication.avatarDisplayOptions);
			holder.avatar.setAnchorIcon(userInfo.getIdentity_icon());
			holder.name.setText(userInfo.nick);
		}
	}

	final class ViewHolder {
		RoundImageView avatar;
		TextView comment, name, time;
		FocusBtn answerBtn;
		View actionLayout;
		MessageItem item;
	}

	@Override
	public void onClick(View v) {
		if (positionListener != null) {
			// Passes the clicked view's id and the Integer row position taken from its tag.
			positionListener.onPositionChanged(v.getId(), (Integer) v.getTag());
		}
	}

}
