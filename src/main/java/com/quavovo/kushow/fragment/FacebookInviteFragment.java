/*
 * Shows the user's Facebook friends with follow and invite buttons, or a tip and an action button
 * when the friends can't be shown. On start it checks for a stored Facebook name: with none it
 * shows a bind prompt, whose button leads through startBinding, FacebookSession login,
 * BindResultCallback and a background bind; with a stored name it fetches friends at once. Every
 * result arrives asynchronously in onEvent by request id, so the views are set up before the
 * fragment registers for events, and all later UI changes happen there. The helper listener
 * classes in this package read and write the package-private fields users, focusPosition and the
 * fb account values, which is the state they share with this fragment.
 */
package com.quavovo.kushow.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.quavovo.kushow.R;
import com.quavovo.kushow.adapter.ContactsAdapter;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.ContactsUser;
import com.quavovo.kushow.ui.activity.UserSpaceActivity;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.util.AppPreferences;
import com.quavovo.kushow.util.FacebookApi;
import com.quavovo.kushow.util.FacebookSession;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.kushow.views.MessageToast;

import java.util.ArrayList;

/**
 * 查看Facebook好友界面
 */
public class FacebookInviteFragment extends Fragment implements ContactsAdapter.FollowClickListener, ContactsAdapter.ContactInviteListener
        , ContactsAdapter.ItemClickListener, EventDispatcher.EventCallback {
    private TextView noFriendTv;
    private TextView tipTv;
    private Button actionButton;
    private RecyclerView recyclerView;
    /**
     * This list backs the adapter. It is cleared and refilled in place so the adapter keeps the
     * same reference, and ConfirmDialogListener reads it.
     */
    ArrayList<ContactsUser>  users;
    private ContactsAdapter adapter;
    private ConfirmDialog confirmDialog;
    /**
     * Row of the last follow click. ConfirmDialogListener reads it when the unfollow is confirmed,
     * so it must be set before the dialog shows.
     */
    int focusPosition;

    private int spacePosition;

    private MessageDialog messageDialog;
    /**
     * Receives Messenger share results, which onActivityResult forwards to it.
     */
    private CallbackManager callbackManager;

    private FacebookSession facebookSession;

    private int retryCount = 0;
    /**
     * Facebook account values filled by BindResultCallback after login. They stay null if no login
     * happened in this fragment instance, and the reload buttons then pass a null token.
     */
    String fbUid = null;
    String fbAccessToken = null;
    String fbName = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_fb, container , false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // Registration comes after initViews so no response reaches onEvent before the views it
        // touches exist; onDestroy unregisters.
        EventDispatcher.getInstance().register(this, new int[]{701, 702, 703,
                704, 705, 3108, 3204, 3103,
                3203, 3105});
        checkBindStatus();
    }

    private void initViews() {
        noFriendTv = (TextView) getView().findViewById(R.id.fragment_find_fb_no_friend_tv);
        tipTv = (TextView) getView().findViewById(R.id.fragment_find_fb_tip_tv);
        actionButton = (Button) getView().findViewById(R.id.fragment_find_fb_action_btn);

        recyclerView = (RecyclerView) getView().findViewById(R.id.fragment_find_fb_rv);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        users = new ArrayList<ContactsUser>();
        adapter = new ContactsAdapter(users);
        adapter.setItemClickListener(this);
        adapter.setFollowListener(this);
        adapter.setInviteListener(this);
        recyclerView.setAdapter(adapter);

        callbackManager = CallbackManager.Factory.create();
        messageDialog = new MessageDialog(this);
        // InviteShareCallback hears results only because onActivityResult passes them to this
        // manager.
        messageDialog.registerCallback(callbackManager, new InviteShareCallback(this));

    }

    private void checkBindStatus() {
        String name = AppPreferences.getInstance().getFacebookName();
        // A missing stored name is treated as not bound. Otherwise friends are fetched straight
        // away with a null token.
        if (name == null) {
            showBindPrompt();
        } else {
            loadFriends(null);
        }

    }

    /**
     * Each of the three prompt methods reuses the same tip text and button and replaces the
     * button's click listener, so the button does what the most recently shown prompt says.
     */
    private void showBindPrompt()
    {
        tipTv.setVisibility(View.VISIBLE);
        tipTv.setText(R.string.see_fb_friend_use);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.bind_now);
        actionButton.setOnClickListener(new BindClickListener(this));
    }

    private void showAuthExpired() {
        tipTv.setVisibility(View.VISIBLE);
        tipTv.setText(R.string.your_facebook_auth_is_old);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.auth_now);
        actionButton.setOnClickListener(new AuthClickListener(this));
    }

    private void showNetError() {
        tipTv.setVisibility(View.VISIBLE);
        tipTv.setText(R.string.net_is_invalid_tip);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.refresh);
        actionButton.setOnClickListener(new RefreshClickListener(this));
    }

    @Override
    public void onDestroy() {
        EventDispatcher.getInstance().unregister(this);
        destroyConfirmDialog();
        LoadingDialog.dismiss();
        // The session exists only after startBinding has run, so its tracker is stopped only in
        // that case.
        if (facebookSession != null) {
            facebookSession.getTracker().stopTracking();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the loading dialog opened by startBinding or loadFriends when an external
        // activity returns, then lets the Facebook SDK route the result.
        LoadingDialog.dismiss();
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    void loadFriends(String token) {
        // The outcome comes back through onEvent under request id 701, which dismisses this
        // dialog.
        LoadingDialog.show(getActivity(), R.string.loading);
        FacebookApi.fetchFriendsInBackground(token);
    }

    final void  startBinding() {
        LoadingDialog.show(getActivity(), R.string.loading);
        // The session, its tracker and its listener are created once and reused on later bind
        // attempts; onDestroy stops the tracker.
        if (facebookSession == null) {
            facebookSession = new FacebookSession();
            facebookSession.getTracker().startTracking();
            facebookSession.setListener(new BindResultCallback(this));
        }

        facebookSession.login(this);
    }

    /**
     * 创建取消关注的对话框
     * @param ctx 上下文
     * @return 确认取消关注对话框
     */
    private ConfirmDialog createConfirmDialog(Context ctx) {
        confirmDialog = new ConfirmDialog(ctx);
        confirmDialog.setTextSize(17);
        confirmDialog.setContent(getString(R.string.is_cancel_focus));
        confirmDialog.setNegativeButton(getString(R.string.cancel), new UnfollowCancelListener(this));
        confirmDialog.setPositiveButton(getString(R.string.ok), new ConfirmDialogListener(this));
        return confirmDialog;
    }

    public void showConfirmDialog() {
        // The dialog is built lazily and reused. destroyConfirmDialog drops it, so the next call
        // builds a fresh one.
        if (confirmDialog == null) {
            confirmDialog = createConfirmDialog(getActivity());
        }
        confirmDialog.show();
    }

    public void dismissConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    public void destroyConfirmDialog() {
        dismissConfirmDialog();
        confirmDialog = null;
    }

    @Override
    public void onEvent(EventDispatcher.ResponseEvent e) {
        // A detached fragment has no activity for dialogs, toasts or views, so responses that
        // arrive late are dropped.
        if (getActivity() == null) {
            return;
        }
        switch (e.requestId) {
            case 701://FB 拉取好友
                LoadingDialog.dismiss();
                // The checks run in order: handled error, cancelled, success, then a failure code
                // in extraInfo. For example, code 408 shows the reauthorize prompt, 404 shows the
                // bind prompt, and any other code shows the network error prompt.
                if (e.handleError()) {
                    showNetError();
                } else if (e.cancelled) {
                    tipTv.setVisibility(View.GONE);
                    actionButton.setVisibility(View.GONE);
                    noFriendTv.setVisibility(View.VISIBLE);
                }
                else if (e.success) {
                    tipTv.setVisibility(View.GONE);
                    actionButton.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    users.clear();
                    // On success extraInfo holds the friend list; on a plain failure it holds an
                    // Integer code instead.
                    users.addAll((ArrayList<ContactsUser>)e.extraInfo);
                    adapter.notifyDataSetChanged();

                } else {
                    int code = (Integer)e.extraInfo;
                    if (code == 408) {
                        showAuthExpired();
                    } else if (code == 404){
                        showBindPrompt();
                    } else {
                        showNetError();
                    }
                }
                break;
            case 704://FB 绑定结果
            {
                LoadingDialog.dismiss();

                // On failure only the loading dialog is dismissed, and the current prompt stays as
                // it was.
                if (!e.handleError() && e.success) {
                    //切换到找Facebook好友
                    tipTv.setVisibility(View.GONE);
                    actionButton.setVisibility(View.GONE);

                    MessageToast.showResource(getActivity(), R.string.bind_success);
                    loadFriends(null);
                }
            }
            break;

            // e.data is used directly as the row position. 3108 comes from onFollowClick and marks
            // the row followed; 3204 comes from ConfirmDialogListener and marks it unfollowed.
            case 3108: {
                if (!e.handleError() && e.success) {
                    users.get((Integer)e.data).isFocus = true;
                    adapter.notifyItemChanged((Integer)e.data);
                }

            }
            break;
            case 3204:
            {
                if (!e.handleError() && e.success) {
                    users.get((Integer)e.data).isFocus = false;
                    adapter.notifyItemChanged((Integer)e.data);
                }
            }
            break;
            // These three ids identify the contact by the uid in extraObject instead of by row.
            // 3203 clears the followed flag, while 3105 and 3103 set it.
            case 3203: {
                if (e.success) {
                    updateFocusState(e, false);
                }
            }
            break;
            case 3105: {
                if (e.success) {
                    updateFocusState(e, true);
                }
            }

            break;
            case 3103:{
                if (e.success) {
                    updateFocusState(e, true);
                }
            }
            break;
            default:
                break;
        }
    }

    private void updateFocusState(EventDispatcher.ResponseEvent e, boolean isFocus) {
        int len = users.size();
        // The loop has no break, so every row with a matching uid is updated and redrawn; for
        // example, two rows with uid 42 both change.
        for(int i = 0 ; i < len; ++i) {
            ContactsUser contactsUser = users.get(i);
            if (contactsUser.uid == (Integer)e.extraObject) {
                contactsUser.isFocus = isFocus;
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onInviteClick(View view, int position) {

        // The share needs a Messenger app able to show link shares; otherwise only a toast
        // appears. The clicked position is not used, so every row sends the same invite carrying
        // the user's own head image.
        if(MessageDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("http://invite.example/"))
                    .setImageUrl(Uri.parse(UserInfoCache.getInstance().getMyUserInfo().headImg))
                    .setContentTitle(getString(R.string.domain))
                    .setContentDescription(getString(R.string.invite_contacts_friend_text))
                    .build();
            // The result reaches InviteShareCallback through callbackManager.
            messageDialog.show(this, linkContent);

        } else {
            MessageToast.showResource(getActivity(), R.string.messenger_uninstalled);
        }
    }

    @Override
    public void onFollowClick(View view, int position) {

        // The position is stored before branching because the confirm dialog reads it later, not
        // at click time.
        focusPosition = position;
        ContactsUser user = users.get(position);
        // Rows that are already followed ask for confirmation before unfollowing. Other rows are
        // followed at once with id 3108 and the row position.
        if (user.isFocus) {
            showConfirmDialog();

        } else {
            RelationManager.getInstance().focusAsync(user.uid, 3108, position);
        }


    }

    @Override
    public void onItemClick(View view, int position) {

        spacePosition = position;
        int uid = users.get(position).uid;
        // Rows with uid 0 open nothing.
        if (uid != 0) {
            Intent intent = new Intent(getActivity(), UserSpaceActivity.class);
            intent.putExtra("extra_uid", uid);
            ActivityUtil.startActivityWithFlags(getActivity(), intent);
        }

    }
}
