package com.quavovo.kushow.ui.session;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.model.SessionItem;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.util.SmileUtils;
import com.quavovo.kushow.util.TimeFormatter;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.views.RoundImageView;

import java.util.ArrayList;

public class SessionItemAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SessionItem> items;

    public SessionItemAdapter(Context context, ArrayList<SessionItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (items != null && items.size() > position) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.msg_list_item, parent, false);
            holder.avatar = (RoundImageView) convertView
                    .findViewById(R.id.msg_list_item_icon);
            holder.unreadBadge = (TextView) convertView
                    .findViewById(R.id.msg_list_item_unread);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.msg_list_item_title);
            holder.actionView = (TextView) convertView
                    .findViewById(R.id.msg_list_item_action);
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.msg_list_item_time);
            holder.arrowView = (ImageView) convertView
            		.findViewById(R.id.msg_list_item_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SessionItem item = items.get(position);
        // set content
        switch (item.mType) {
        case 98: // new fans
        	holder.setTag(String.valueOf(item.mType));
        	 holder.titleView.setText(R.string.new_fans);
        	 RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
        	 params.addRule(RelativeLayout.ALIGN_TOP, R.id.msg_list_item_icon);
        	 holder.titleView.setLayoutParams(params);
        	 RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.unreadBadge.getLayoutParams();
        	 params1.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.msg_list_item_icon);
        	 holder.unreadBadge.setLayoutParams(params1);
        	 holder.avatar.setImageResource(R.drawable.session_fans);
            holder.actionView.setVisibility(View.VISIBLE);
            holder.actionView.setText(item.mName + " " + item.mBody);
            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeView.setText(TimeFormatter.formatRelative(context, item.mTime));
            holder.arrowView.setVisibility(View.GONE);
            break;
        case 99: // say hi
        	holder.setTag(String.valueOf(item.mType));
        	 holder.titleView.setText(R.string.say_hi);
        	 RelativeLayout.LayoutParams paramsHi = (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
        	 paramsHi.addRule(RelativeLayout.ALIGN_TOP, R.id.msg_list_item_icon);
        	 holder.titleView.setLayoutParams(paramsHi);
        	 RelativeLayout.LayoutParams paramsHi1 = (RelativeLayout.LayoutParams) holder.unreadBadge.getLayoutParams();
        	 paramsHi1.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.msg_list_item_icon);
        	 holder.unreadBadge.setLayoutParams(paramsHi1);
        	 holder.arrowView.setVisibility(View.GONE);
            holder.avatar.setImageResource(R.drawable.session_hi);
            holder.actionView.setVisibility(View.VISIBLE);
            holder.actionView.setText(SmileUtils.replaceSmiles(context, item.mBody, 18));
            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeView.setText(TimeFormatter.formatRelative(context, item.mTime));
            
            break;
        case 101: // gifts
        	holder.setTag(String.valueOf(item.mType));
        	holder.titleView.setText(R.string.gift);
        	RelativeLayout.LayoutParams paramsGift = (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
        	paramsGift.addRule(RelativeLayout.ALIGN_TOP, 0);
        	paramsGift.addRule(RelativeLayout.CENTER_VERTICAL);
        	holder.titleView.setLayoutParams(paramsGift);
       	 	RelativeLayout.LayoutParams paramsGift1 = (RelativeLayout.LayoutParams) holder.unreadBadge.getLayoutParams();
       	 	paramsGift1.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
       	 	paramsGift1.addRule(RelativeLayout.CENTER_VERTICAL);
       	 	holder.unreadBadge.setLayoutParams(paramsGift1);
        	holder.avatar.setImageResource(R.drawable.session_gift);
            holder.actionView.setVisibility(View.GONE);
            holder.timeView.setVisibility(View.GONE);
            if (item.mUnReadCount == 0) {
            	holder.arrowView.setVisibility(View.VISIBLE);
            } else {
            	holder.arrowView.setVisibility(View.GONE);
            }
        	break;
        case 102: // comments
        	holder.setTag(String.valueOf(item.mType));
        	holder.titleView.setText(R.string.comment);
        	RelativeLayout.LayoutParams paramsComment = (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
        	paramsComment.addRule(RelativeLayout.ALIGN_TOP, 0);
        	paramsComment.addRule(RelativeLayout.CENTER_VERTICAL);
        	holder.titleView.setLayoutParams(paramsComment);
       	 	RelativeLayout.LayoutParams paramsComment1 = (RelativeLayout.LayoutParams) holder.unreadBadge.getLayoutParams();
       	 	paramsComment1.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
       	 	paramsComment1.addRule(RelativeLayout.CENTER_VERTICAL);
       	 	holder.unreadBadge.setLayoutParams(paramsComment1);
        	holder.avatar.setImageResource(R.drawable.session_comment);
            holder.actionView.setVisibility(View.GONE);
            holder.timeView.setVisibility(View.GONE);
            if (item.mUnReadCount == 0) {
            	holder.arrowView.setVisibility(View.VISIBLE);
            } else {
            	holder.arrowView.setVisibility(View.GONE);
            }
        	break;
        case 103: // likes
        	holder.setTag(String.valueOf(item.mType));
        	holder.titleView.setText(R.string.like);
        	RelativeLayout.LayoutParams paramsLike = (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
        	paramsLike.addRule(RelativeLayout.ALIGN_TOP, 0);
        	paramsLike.addRule(RelativeLayout.CENTER_VERTICAL);
        	holder.titleView.setLayoutParams(paramsLike);
       	 	RelativeLayout.LayoutParams paramsLike1 = (RelativeLayout.LayoutParams) holder.unreadBadge.getLayoutParams();
       	 	paramsLike1.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
       	 	paramsLike1.addRule(RelativeLayout.CENTER_VERTICAL);
       	 	holder.unreadBadge.setLayoutParams(paramsLike1);
        	holder.avatar.setImageResource(R.drawable.session_like);
            holder.actionView.setVisibility(View.GONE);
            holder.timeView.setVisibility(View.GONE);
            if (item.mUnReadCount == 0) {
            	holder.arrowView.setVisibility(View.VISIBLE);
            } else {
            	holder.arrowView.setVisibility(View.GONE);
            }
        	break;
        default:
        	holder.setTag(String.valueOf(item.mUid));
        	RelativeLayout.LayoutParams params1Default = (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
        	params1Default.addRule(RelativeLayout.ALIGN_TOP, R.id.msg_list_item_icon);
        	holder.titleView.setLayoutParams(params1Default);
        	RelativeLayout.LayoutParams params2Default = (RelativeLayout.LayoutParams) holder.unreadBadge.getLayoutParams();
        	params2Default.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.msg_list_item_icon);
        	holder.unreadBadge.setLayoutParams(params2Default);
        	holder.actionView.setVisibility(View.VISIBLE);
        	holder.actionView.setText(SmileUtils.replaceSmiles(context, item.mBody, 18));
            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeView.setText(TimeFormatter.formatRelative(context, item.mTime));
            holder.arrowView.setVisibility(View.GONE);
            UserInfo userInfo = UserInfoCache.getInstance().getUserInfo(item.mUid, null, null, false, false);
            if (userInfo != null) {
            	bindUser(holder, item, userInfo);
            }        	
            break;
        }
        // set unread count
        int count = item.mUnReadCount;
        if (count > 0) {
            if (count > 99) {
                holder.unreadBadge.setText("99+");
            } else {
                holder.unreadBadge.setText(String.valueOf(count));
            }
            holder.unreadBadge.setVisibility(View.VISIBLE);
        } else {
            holder.unreadBadge.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
    
    private void bindUser(ViewHolder holder, SessionItem info, UserInfo user) {
        if(user == null) {
            return;
        }

        switch (info.mType) {
            case 102:
            case 101:
            case 103:
            	if (!String.valueOf(info.mType).equals(holder.getTag())) {
                   return;
                }
                break;
            default:
            	// skip views that were recycled for another session
            	if (!String.valueOf(info.mUid).equals(holder.getTag())) {
                    return;
                }
                // set avatar
        	    ImageLoader.getInstance().displayImage(user.headImg,
                        holder.avatar, HSingApplication.avatarDisplayOptions);
                holder.avatar.setAnchorIcon(user.getIdentity_icon());
                // set user name
                String name = user.nick;
                holder.titleView.setText(name);
                break;
        }
    }

    class ViewHolder {
        RoundImageView avatar;
        TextView unreadBadge;
        TextView titleView;
        TextView actionView;
        TextView timeView;
        ImageView arrowView;
        Object tag;
        
        public void setTag(Object tag) {
            this.tag = tag;
        }
        
        public Object getTag() {
            return tag;
        }
    }

}
