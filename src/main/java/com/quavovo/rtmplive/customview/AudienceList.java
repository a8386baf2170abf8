/*
 * Shows a row of up to eight circular avatars for room audience members, with rank badges on the
 * first three and a "more" button. addUser, removeUser and setUsers change the users list, and
 * each then calls refreshViews. refreshViews binds the fixed set of child views made in init to
 * that list and hides the whole row when the list is empty. onLayout places the children left to
 * right, vertically centred, with a spacing worked out once from the row's first measured width.
 * The two dialogs are created here, and setOnUserInfoCardClick hands them a shared UserListener.
 */
package com.quavovo.rtmplive.customview;

import JNI.pack.KRoomUserInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.views.RoundImageView;
import com.quavovo.rtmplive.callback.UserListener;
import com.quavovo.rtmplive.dialog.UserInfoCardPopup;
import com.quavovo.rtmplive.dialog.WatcherListDialog;

import java.util.ArrayList;
import java.util.List;

public class AudienceList extends ViewGroup
{
    /**
     * Reassigned for every child in init, so it ends up holding only the last child's params.
     */
    private LayoutParams itemLayoutParams;
    private int measuredWidth;
    private int measuredHeight;
    /**
     * Width of eight items, each counted with a 1.212 spacing factor. onLayout uses it to spread
     * the slack width.
     */
    private float totalWidth;
    private float itemSpacing;
    private int itemSize;
    List<KRoomUserInfo> users;

    /**
     * Number of child slots created in init. refreshViews binds every slot by index, so the count
     * must match.
     */
    private final int maxVisible = 8;
    
    WatcherListDialog watcherDialog;
    UserInfoCardPopup userCardDialog;
    
    private Context context;

    public AudienceList(Context context)
    {
        super(context);
        init(context);
    }

    public AudienceList(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
    	this.context = context;
    	users = new ArrayList<KRoomUserInfo>();
        itemSize = DisplayUtil.dpToPx(getContext(), 36.67f);
        // For example, an itemSize of 110 px gives 110 × 8 × 1.212 = 1066.56 px.
        totalWidth = itemSize * 8 * 1.212f;
        watcherDialog = new WatcherListDialog(context);
        userCardDialog = new UserInfoCardPopup(context);
        
        // The children are created once here. refreshViews only rebinds and shows or hides them.
        for (int i = 0; i < maxVisible; i++) {
        	RoundImageView riv = new RoundImageView(getContext());
            itemLayoutParams = new LayoutParams(itemSize, itemSize);
            riv.setLayoutParams(itemLayoutParams);
            riv.setScale(true);
            addView(riv);
        }
    }
    
    /**
     * Adds nothing once the list holds maxVisible + 3 (11) entries, or if an entry already has
     * userInfo's uid.
     */
    public void addUser (KRoomUserInfo userInfo, KRoomUserInfo ownerInfo, int userRole) {
    	if (users.size() < maxVisible + 3) {
    		boolean needAdd = true;
    		// Duplicates are found by uid with a linear scan.
    		for (int i = 0; i < users.size(); i++) {
    			if (users.get(i).getUid() == userInfo.getUid()) {
    				needAdd = false;
    				break;
    			}
    		}
    		if (needAdd) {
    			users.add(userInfo);
    			refreshViews(ownerInfo, userRole);
    		}
    	}
    }
    
    /**
     * Acts only while the list holds fewer than maxVisible + 2 (10) entries. Otherwise it neither
     * removes nor refreshes.
     */
    public void removeUser (KRoomUserInfo userInfo, KRoomUserInfo ownerInfo, int userRole) {
    	if (users.size() < maxVisible + 2) {
    		for (int i = 0; i < users.size(); i++) {
    			if (users.get(i).getUid() == userInfo.getUid()) {
    				users.remove(i);
    				break;
    			}
    		}
    		refreshViews(ownerInfo, userRole);
    	}
    }
    
    /**
     * Clears the list held until now, then keeps the caller's list object itself. Later addUser
     * and removeUser calls change that same list.
     */
    public void setUsers (List<KRoomUserInfo> users, KRoomUserInfo ownerInfo, int userRole) {
    	this.users.clear();
    	this.users = users;
    	refreshViews(ownerInfo, userRole);
    }
    
    /**
     * Shows the row when it gains users while GONE, and hides it and returns when it becomes empty
     * while VISIBLE.
     */
    private void refreshViews(KRoomUserInfo ownerInfo, int userRole) {
    	if (users.size() > 0 && getVisibility() == View.GONE) {
    		setVisibility(View.VISIBLE);
    	} else if (users.size() < 1 && getVisibility() == View.VISIBLE) {
    		setVisibility(View.GONE);
    		return;
    	}
    	if (getChildCount() == 0) {return;}
    	// Full mode: slots 0 to 6 show users 0 to 6, and slot 7 becomes the more button. Users
    	// from index 7 on are not drawn.
    	if (users.size() >= maxVisible) {
    		for (int i = 0; i < maxVisible; i++) {
                getChildAt(i).setVisibility(View.VISIBLE);
                // Slots 0, 1 and 2 get the FIRST, SECOND and THIRD badges. All other slots have
                // their badge set to NONE.
                if (i < 3) {
                	if (i == 0) {
                    	((RoundImageView)getChildAt(i)).setRank(true, RoundImageView.AnchorRank.FIRST);
            		} else if (i == 1) {
            			((RoundImageView)getChildAt(i)).setRank(true, RoundImageView.AnchorRank.SECOND);
            		} else if (i == 2) {
            			((RoundImageView)getChildAt(i)).setRank(true, RoundImageView.AnchorRank.THIRD);
            		}
            	} else {
            		((RoundImageView)getChildAt(i)).setRank(true, RoundImageView.AnchorRank.NONE);
            	}
                // The last slot uses a different listener type from the avatar slots before it.
                if (i == maxVisible - 1) {
                	((RoundImageView)getChildAt(i)).setImageResource(R.drawable.btn_moreaudience);
                	getChildAt(i).setOnClickListener(new ShowerClickListener(this, ownerInfo, userRole));
                } else {
                	((RoundImageView)getChildAt(i)).setAnchorIcon(users.get(i).getPropers().getIdenurl());
                	
                	ImageLoader.getInstance().displayImage(users.get(i).getAvatar(), (ImageView)getChildAt(i), HSingApplication.getInstance().avatarDisplayOptions);
                	getChildAt(i).setOnClickListener(new GiftClickListener(this, i, ownerInfo, userRole));
                }
            }
    	} else {
    		// Partial mode: with 5 users, slots 0 to 4 show avatars, slot 5 is the more button,
    		// and slots 6 and 7 are GONE.
    		for (int i = 0; i < maxVisible; i++) {
    			if (i < users.size()) {
    				getChildAt(i).setVisibility(View.VISIBLE);
    				if (i < 3) {
            			if (i == 0) {
                        	((RoundImageView)getChildAt(i)).setRank(true, RoundImageView.AnchorRank.FIRST);
                		} else if (i == 1) {
                			((RoundImageView)getChildAt(i)).setRank(true, RoundImageView.AnchorRank.SECOND);
                		} else if (i == 2) {
                			((RoundImageView)getChildAt(i)).setRank(true, RoundImageView.AnchorRank.THIRD);
                		}
                	} else {
                		((RoundImageView)getChildAt(i)).setRank(true, RoundImageView.AnchorRank.NONE);
                	}
    				((RoundImageView)getChildAt(i)).setAnchorIcon(users.get(i).getPropers().getIdenurl());
    				
    				ImageLoader.getInstance().displayImage(users.get(i).getAvatar(), (ImageView)getChildAt(i), HSingApplication.getInstance().avatarDisplayOptions);
    				getChildAt(i).setOnClickListener(new AudienceItemClickListener(this, i, ownerInfo, userRole));
    			} else if (i == users.size()) {
    				getChildAt(i).setVisibility(View.VISIBLE);
    				((RoundImageView)getChildAt(i)).setRank(true, RoundImageView.AnchorRank.NONE);
    				((ImageView)getChildAt(i)).setImageResource(R.drawable.btn_moreaudience);
    				getChildAt(i).setOnClickListener(new AvatarClickListener(this, ownerInfo, userRole));
    			} else {
    				getChildAt(i).setVisibility(View.GONE);
    			}
    		}
    	}
    }

    public void updateUserList(List<KRoomUserInfo> users) {
    	watcherDialog.appendUsers(users);
    }
    
    public void setOnUserInfoCardClick (UserListener ua) {
    	userCardDialog.setActionListener(ua);
    	watcherDialog.setUserSelectListener(ua);
    }
    
    /**
     * Spacing is worked out only while the cached size is 0. A later resize keeps the old
     * itemSpacing.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (0 == measuredWidth || 0 == measuredHeight)
        {
            measuredWidth = getWidth();
            measuredHeight = getHeight();
            // Slack width, with back a 0.212 item share. Example: width 1080 and itemSize 110 give
            // 1080 − 1066.56 + 23.32 = 36.76 px.
            float freeWidth = measuredWidth - totalWidth + itemSize * 0.21200001f;
            // Seven gaps between the eight items. 36.76 / 7 gives about 5.25 px, plus 0.3 dp.
            float additional = freeWidth / 7f;
            itemSpacing = additional + DisplayUtil.dpToPx(context, 0.3f);
        }

        int childCount = getChildCount();
        int leftPadding = 0;
        for (int i = 0; i < childCount; i++)
        {
            View child = getChildAt(i);
            if (i < maxVisible)
            {
                // Centres each child vertically within the row height.
                int top = (measuredHeight - child.getLayoutParams().height) / 2;
                int left = leftPadding;
                int right = leftPadding + child.getLayoutParams().width;
                int bottom = top + child.getLayoutParams().height;
                child.layout(left, top, right, bottom);
                // The compound assignment on an int truncates the float spacing at every step. The
                // fractional part is lost per child.
                leftPadding += right - left + itemSpacing;
            }
        }
    }
}
