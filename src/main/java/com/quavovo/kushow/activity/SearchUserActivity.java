/*
 * Looks up one user by the numeric id typed into the toolbar search field, then shows their
 * avatar, nickname, sex icon and a follow button. The search menu item runs `doSearch`, which asks
 * UserInfoCache. A cached hit is shown at once; otherwise the view is filled in `onResult`, but
 * only if the reply's uid matches the latest searched id. Follow state comes from RelationManager.
 * A follow request is tagged 3405, and EventDispatcher events 3405 and 3406 refresh the button.
 * The dispatcher registration made in onCreate is undone in onDestroy.
 */
package com.quavovo.kushow.activity;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.util.KeyboardUtils;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.FocusBtn;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.views.NoDataView3;
import com.quavovo.kushow.views.RoundImageView;

public class SearchUserActivity extends BasicActivity implements View.OnClickListener, EventDispatcher.EventCallback, UserInfoCache.UserInfoCallback
{
    private EditText searchEdit;
    private MenuItem searchMenuItem;
    private NoDataView3 noDataView;
    private LoadingTextView loadingView;
    /**
     * Id of the latest search. `onResult` ignores replies for any other uid, so a slow earlier
     * lookup cannot replace the current result.
     */
    private int searchUserId;
    private RelativeLayout userInfoLayout;
    private RoundImageView avatarView;
    private TextView nickView;
    private ImageView sexView;
    private FocusBtn focusBtn;
    /**
     * Stays null until a user has been shown; it is read by the click handlers and
     * `updateFocusButton`.
     */
    private UserInfo userInfo = null;
    private ConfirmDialog focusDialog;
    private FrameLayout userInfoFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_user);
        initSearchBar();
        findViews();

        // These two request ids are the ones `onEvent` reacts to.
        EventDispatcher.getInstance().register(this, new int[]
        { 3405, 3406 });

    }

    private void initSearchBar()
    {
        //标题栏
        searchEdit = TitleBarHelper.setupSearch(getToolbar(), this, backClickListener);
        searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));
        searchEdit.setHint(R.string.search_user_by_id_hint);
        // Digits only, since the text is parsed with `Integer.parseInt`.
        searchEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        KeyboardUtils.showKeyboard(searchEdit);
    }

    private void findViews()
    {
        userInfoFrame = (FrameLayout) findViewById(R.id.search_userinfo_frame);
        noDataView = (NoDataView3) findViewById(R.id.search_userinfo_no_data_view);
        noDataView.setText(R.string.no_search_result);
        noDataView.setVisibility(View.GONE);

        // The loading indicator is built in code and centered over the result frame, rather than
        // taken from the layout.
        loadingView = new LoadingTextView(this);
        loadingView.setImageSrc(R.drawable.loading);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        loadingView.setLayoutParams(params);
        userInfoFrame.addView(loadingView);

        /**搜索部分*/
        //联系人整体
        userInfoLayout = (RelativeLayout) findViewById(R.id.item_address_book_rlayout);
        avatarView = (RoundImageView) findViewById(R.id.item_address_book_avatar_riv);
        nickView = (TextView) findViewById(R.id.item_address_book_nick_tv);
        sexView = (ImageView) findViewById(R.id.item_address_book_sex_iv);
        focusBtn = (FocusBtn) findViewById(R.id.item_address_book_focus_tv);

        userInfoLayout.setOnClickListener(this);
        focusBtn.setOnClickListener(this);
    }

    /**
     * With no user shown, nothing happens. For the signed-in user's own entry, the button is
     * INVISIBLE, so it keeps its space. Otherwise, followed and friend gives type 3, followed only
     * gives 1, and not followed gives 2.
     */
    private void updateFocusButton()
    {
        if (userInfo != null)
        {
            if (HSingApplication.getInstance().getUid() == userInfo.uid)
            {
                focusBtn.setVisibility(View.INVISIBLE);
            } else
            {
                focusBtn.setVisibility(View.VISIBLE);
                boolean isFriend = RelationManager.getInstance().isFriend(userInfo.uid);
                if (RelationManager.getInstance().isFocused(userInfo.uid))
                {
                    focusBtn.setType(isFriend ? 3 : 1);
                } else
                {
                    focusBtn.setType(2);
                }
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        searchMenuItem = menu.add(0, R.id.search_id, 0, R.string.search);
        MenuItemCompat.setShowAsAction(searchMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        // Always returns true, so even unhandled menu items count as consumed.
        searchMenuItem.setEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case android.R.id.home:
            finish();
            break;
        case R.id.search_id:
            if (!NetworkUtils.isNetworkConnected())
            {
                MessageToast.showResource(this, R.string.net_is_invalid_tip);
            } else
            {
                doSearch();
            }
            break;
        default:
            break;
        }
        return true;
    }

    final void doSearch()
    {
        // Shown before validation; each branch hides it except a cache miss, where `onResult` is
        // the place that hides it.
        loadingView.show();

        String uidStr = searchEdit.getText().toString().trim();
        if (uidStr.length() == 0)
        {
            userInfoLayout.setVisibility(View.GONE);
            loadingView.hide();
            MessageToast.showResource(this, R.string.please_input_user_id);
        } else
        {
            try
            {
                noDataView.setVisibility(View.GONE);
                // Text that is numeric but too large for an int, such as "99999999999", throws
                // here and falls into the catch, which shows the no-result view.
                searchUserId = Integer.parseInt(uidStr);
                // A null return means no cached entry; this method then does nothing more, and
                // display depends on `onResult` with this activity as the callback.
                UserInfo userInfo = UserInfoCache.getInstance().getUserInfo(searchUserId, this, null);
                if (userInfo != null)
                {
                    this.userInfo = userInfo;
                    loadingView.hide();
                    showUserInfo();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                userInfoLayout.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                loadingView.hide();
            }
        }
    }

    private void showUserInfo()
    {
        userInfoLayout.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(userInfo.headImg, avatarView, HSingApplication.avatarDisplayOptions);
        avatarView.setAnchorIcon(userInfo.getIdentity_icon());
        nickView.setText(userInfo.nick);
        // A sex of 0 gets the boy icon; every other value gets the girl icon.
        sexView.setImageResource(userInfo.sex == 0 ? R.drawable.boy_60 : R.drawable.girl_60);

        updateFocusButton();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.item_address_book_rlayout:
            openUserSpace(userInfo.uid);
            break;

        case R.id.item_address_book_focus_tv:

            // If the user is already followed, tapping opens a confirmation dialog; otherwise a
            // follow request tagged 3405 is sent, and the button updates when that event arrives.
            boolean isFriend = RelationManager.getInstance().isFriend(userInfo.uid);
            if (RelationManager.getInstance().isFocused(userInfo.uid))
            {
                showCancelFocusDialog(userInfo.uid, isFriend);
            } else
            {
                RelationManager.getInstance().focus(userInfo.uid, 3405);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy()
    {
        EventDispatcher.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void finish()
    {
        super.finish();
        // Applies to every way of leaving, including the home button, which calls finish.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); //渐显渐隐效果
    }

    @Override
    public void onEvent(EventDispatcher.ResponseEvent event)
    {
        if (isFinishing())
        {
            return;
        }

        // Events whose `handleError` returns true stop here without refreshing the button.
        if (event.handleError())
        {
            return;
        }
        switch (event.requestId)
        {
        // Following (3405) and the other relation request (3406) share the same refresh.
        case 3405:
            noDataView.setVisibility(View.GONE);
            updateFocusButton();
            break;
        case 3406:
            noDataView.setVisibility(View.GONE);
            updateFocusButton();
            break;
        default:
            break;
        }
    }

    @Override
    public void onResult(boolean isSuccess, UserInfo userInfo, Object userData)
    {
        loadingView.hide();
        // The loader is hidden first. When offline, only a toast appears and the previous result
        // stays on screen.
        if (!NetworkUtils.isNetworkConnected())
        {
            MessageToast.showResource(this, R.string.net_is_invalid_tip);
            return;
        }

        // A failed or empty lookup hides the user row and shows the no-result view.
        if (userInfo == null || !isSuccess)
        {
            userInfoLayout.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            return;
        }
        if (userInfo.uid == searchUserId)
        {
            this.userInfo = userInfo;
            showUserInfo();
        }
    }

    private void showCancelFocusDialog(int uid, boolean isFriend)
    {
        focusDialog = buildCancelFocusDialog(uid, isFriend);
        focusDialog.show();
    }

    private ConfirmDialog buildCancelFocusDialog(int uid, boolean isFriend)
    {
        // A new dialog is built for each tap and replaces the field. The wording depends on
        // whether the relation is mutual, and the "yes" listener carries the uid to unfollow.
        focusDialog = new ConfirmDialog(this);
        focusDialog.setTextSize(17);
        focusDialog.setTitle(R.string.cancel_focus);
        focusDialog.setContentResource(isFriend ? R.string.is_cancel_each_focus :R.string.is_cancel_focus);
        focusDialog.setNegativeButton(getString(R.string.no), new SearchCancelListener(this));
        focusDialog.setPositiveButton(getString(R.string.yes), new SearchFollowDialogListener(this, uid));
            return focusDialog;
    }
}
