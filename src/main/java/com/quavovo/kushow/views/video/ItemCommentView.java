/*
 * Comment row that inflates its layout into itself and exposes setters for the commenter's avatar,
 * name, time and content. Each setter accepts either a value or a resource id. The String and
 * Drawable setters skip a missing child view, while the resource-id setters for time and avatar
 * use the child view directly.
 */
package com.quavovo.kushow.views.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.views.RoundImageView;

//评论条目
public class ItemCommentView extends RelativeLayout {

	private RoundImageView avatarView;  //用户头像
	private TextView nameView;  //用户昵称
	private TextView timeView;  //评论时间
	private TextView contentView;  //评论内容
	
	public ItemCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void initView(Context context){
		// The layout is inflated with this view as root, so its views become children here and
		// findViewById can find them.
		LayoutInflater.from(context).inflate(R.layout.item_comment_friend_works, this);
		avatarView = (RoundImageView) findViewById(R.id.item_comment_roundImg);
		nameView = (TextView) findViewById(R.id.item_comment_userName);
		timeView = (TextView) findViewById(R.id.item_comment_time);
		contentView = (TextView) findViewById(R.id.item_comment_content);
	}
	
	public void setName(String name){
		if(nameView != null){
			nameView.setText(name);
		}
	}
	
	public void setName(int resId){
		// The resource-id variants resolve the string and then delegate to the String setter.
		setName(getResources().getString(resId));
	}
	
	public void setTime(String time){
		if(timeView != null){
			timeView.setText(time);
		}
	}
	
	public void setTime(int resId){
		timeView.setText(getResources().getString(resId));
	}
	
	public void setContent(String content){
		if(contentView != null){
			contentView.setText(content);
		}
	}
	
	public void setContent(int resId){
		setContent(getResources().getString(resId));
	}
	
	public void setAvatar(Drawable avatar){
		if(avatarView != null){
			avatarView.setImageDrawable(avatar);
		}
	}
	
	public void setAvatar(int resId){
		avatarView.setImageResource(resId);
	}
}
