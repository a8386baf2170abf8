/*
 * Runs a friend-finding screen with three entry rows (Facebook, phone address book, WeChat
 * invite), a search box and a list of suggested users to follow or unfollow. reload shows the
 * loading view and sends request 17. onResult then rebuilds friendList from the reply and
 * refreshes the adapter, which shares that same list. Follow taps go to RelationManager with
 * request id 3403. Follow changes come back as dispatcher events 3403 and 3404, which update the
 * matching entry in place. The event registration made in onCreate is undone in onDestroy,
 * together with the WeChat API handle created in reload.
 */
package com.quavovo.kushow.ui.activity.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.activity.SearchUserActivity;
import com.quavovo.kushow.callback2.PositionCallback;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.event.EventDispatcher.EventCallback;
import com.quavovo.kushow.event.EventDispatcher.ResponseEvent;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.http.RequestSender.ResultCallback;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.BitmapUtils;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.model.FocusUser;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.ui.activity.AddressBookActivity;
import com.quavovo.kushow.ui.activity.FaceBookActivity;
import com.quavovo.kushow.ui.adapter.FocusUserAdapter;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.views.NoDataView2;
import com.quavovo.kushow.views.video.element.ITTIView;
import com.quavovo.kushow.wxapi.WXEntryActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGoodFriendActivity extends BasicActivity implements View.OnClickListener,
        EventCallback, PositionCallback, ResultCallback {
    /**
     * Tapping it spins the icon and requests a new batch of suggested users.
     */
    private LinearLayout changeListLayout;
    private RelativeLayout searchLayout;
    private NoDataView2 noDataView;
    private FocusUserAdapter friendAdapter;
    private RecyclerView friendRecyclerView;
    private ImageView changeListIcon;
    /**
     * The adapter holds this same list, so it is changed in place and then followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList<FocusUser> friendList;
    /**
     * Set from the extraInfo of event 109.
     */
    private String currentKeyword;
    /**
     * Assigned only in reload and released in onDestroy.
     */
    public IWXAPI wxApi;
    // 加载进度条
    private LoadingTextView loadingView;
    FrameLayout tempLayout;
    private ConfirmDialog cancelFocusDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_good_friend);
        TitleBarHelper.setup(getToolbar(), this, R.string.search_friend, backClickListener);
        // Subscribes to event ids 109, 3403 and 3404, which onEvent handles.
        EventDispatcher.getInstance().register(this, new int[]{109,
                3403, 3404});

        initViews();
        setListeners();
    }

    private void setListeners() {
        changeListLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
    }

    /**
     * Also used as the retry action when the no-data image is tapped.
     */
    final void reload() {
        loadingView.show();
        loadInterestedPeople();

        wxApi = WXAPIFactory.createWXAPI(this.getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
    }

    private void loadInterestedPeople() {
        RequestParams params = new RequestParams();
        params.put("action", "getInterestedPerson");

        // onResult uses request id 17 to recognise this reply. If sendRequest returns false, the
        // loading view is hidden at once rather than left waiting for a reply.
        if (!RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST,
                params, this, 17, null, null,
                0))
            loadingView.hide();
    }

    private void initViews() {
        friendRecyclerView = (RecyclerView) findViewById(R.id.search_good_friend_listview);
        tempLayout = (FrameLayout) findViewById(R.id.temp_layout);
        View frameView = findViewById(R.id.search_good_friend_frame);
        // The frame view and this activity are given to SearchGoodFriendLayoutListener, which is
        // called on each global layout pass.
        frameView.getViewTreeObserver().addOnGlobalLayoutListener(
                new SearchGoodFriendLayoutListener(this, frameView));

        noDataView = (NoDataView2) findViewById(R.id.search_good_friend_no_data_view);
        noDataView.setVisibility(View.GONE);
        noDataView.setOnClickListener(this);
        setupEntryItems();

        loadingView = (LoadingTextView) findViewById(R.id.loading_text);
        loadingView.setImageSrc(R.drawable.loading);
        searchLayout = (RelativeLayout) findViewById(R.id.search_good_friend_search_rlayout);

        changeListLayout = (LinearLayout) findViewById(R.id.search_good_friend_change_list_llayout);
        changeListIcon = (ImageView) findViewById(R.id.search_good_friend_change_list_iv);

        friendList = new ArrayList<>();
        // The adapter receives this activity as its PositionCallback, so taps on list items arrive
        // in onPositionChanged.
        friendAdapter = new FocusUserAdapter(this, friendList, this);

        friendRecyclerView.setAdapter(friendAdapter);
        friendRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Each row is built from an icon, a label and a trailing arrow. Its root gets a view id that
     * onClick switches on.
     */
    private void setupEntryItems() {
        LinearLayout baseLayout = (LinearLayout) findViewById(R.id.include_base_llayout);
        ITTIView faceBook = new ITTIView(this, R.drawable.share_fb_friends, R.string.facebook, 0,
                R.drawable.ic_draft_box_next);
        faceBook.setIdAndGetRoot(R.id.search_facebook).setOnClickListener(this);
        faceBook.setBackgroundResource(R.drawable.selector_list_item);

        ITTIView address = new ITTIView(this, R.drawable.ic_search_address,
                R.string.phone_address_book, 0, R.drawable.ic_draft_box_next);
        address.setIdAndGetRoot(R.id.search_address).setOnClickListener(this);
        address.setBackgroundResource(R.drawable.selector_list_item);

        ITTIView wechat = new ITTIView(this, R.drawable.ic_wx,
                R.string.invite_wechat_friend_video, 0, R.drawable.ic_draft_box_next);
        wechat.setIdAndGetRoot(R.id.search_wechat).setOnClickListener(this);
        wechat.setBackgroundResource(R.drawable.selector_list_item);
        // The last row hides its divider line.
        wechat.hideLine();

        // Rows appear in the order they are added: Facebook, then address book, then WeChat.
        baseLayout.addView(faceBook);
        baseLayout.addView(address);
        baseLayout.addView(wechat);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_facebook:
                startActivity(new Intent(this, FaceBookActivity.class));
                break;

            case R.id.search_wechat:
                shareToWeChat();
                break;

            case R.id.search_address:
                startActivity(new Intent(this, AddressBookActivity.class));
                break;

            case R.id.search_good_friend_search_rlayout:
                ActivityUtil.startActivityWithFlags(this, new Intent(this, SearchUserActivity.class));
                // The search screen opens with the platform fade-in and fade-out transition.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            case R.id.search_good_friend_change_list_llayout:
                Animation anim = AnimationUtils.loadAnimation(this,
                        R.anim.rotate_image_change_list);
                // The icon spin plays while the new list is requested. The loading view is not
                // shown for this refresh.
                changeListIcon.startAnimation(anim);
                loadInterestedPeople();
                break;

            case R.id.layout_no_data_img:
                reload();
                break;

            default:
                break;
        }
    }

    private void shareToWeChat() {
        // Sharing needs WeChat to be installed and to support the SDK API. Otherwise only a
        // failure toast is shown.
        boolean hasAbilityToShare =
                wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
        if (!hasAbilityToShare) {
            MessageToast.showResource(this, R.string.open_wx_fail);
        } else {
            // WXEntryActivity's static share type is set before the request goes out.
            WXEntryActivity.shareType = 2;

            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = "http://app.example/";

            WXMediaMessage message = new WXMediaMessage(webpageObject);
            message.title = getString(R.string.invite_wechat_friend_text);

            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo_72);
            // The thumbnail is the app logo, decoded from resources and compressed by BitmapUtils.
            message.thumbData = BitmapUtils.compressThumb(bmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = createTransactionId("webpage");
            req.message = message;
            // WXSceneSession sends the link into a WeChat chat rather than to Moments.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        }
    }

    /**
     * Builds a request tag from the type plus the current time in milliseconds, so "webpage" at
     * 1000 gives "webpage1000". A null type yields the time alone.
     */
    private String createTransactionId(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) :
                type + System.currentTimeMillis();
    }

    @Override
    public void onResult(int statusCode, String content, int requestId, Object addition) {
        // The loading view is hidden for every reply, whether it succeeds or fails.
        loadingView.hide();

        // Any status other than 200 shows the load-failed state, whatever the request id.
        if (statusCode == 200) {
            noDataView.setVisibility(View.GONE);
            switch (requestId) {
                case 17:
                    try {
                        JSONObject json = new JSONObject(content);
                        JSONArray userDetail = json
                                .getJSONArray("response_data");

                        // The list is cleared before parsing, so each reply replaces it rather
                        // than adding to it. A JSONException partway through keeps only the
                        // entries parsed before it, and the adapter is not notified.
                        friendList.clear();

                        for (int i = 0; i < userDetail.length(); i++) {
                            UserInfo tempUserInfo = UserInfo.parseFromJson((JSONObject) userDetail
                                    .get(i));
                            // The follow flags come from RelationManager's local state, not from
                            // the reply. isFriend supplies the mutual-follow flag.
                            boolean isEachFocus = RelationManager.getInstance().isFriend(
                                    tempUserInfo.uid);
                            boolean isFocus = RelationManager.getInstance().isFocused(
                                    tempUserInfo.uid);

                            FocusUser focusUser = new FocusUser();
                            focusUser.mUserInfo = tempUserInfo;

                            if (isFocus)
                                focusUser.isFocus = true;
                            else
                                focusUser.isFocus = false;

                            if (isEachFocus)
                                focusUser.isEachFocus = true;
                            else
                                focusUser.isEachFocus = false;

                            friendList.add(focusUser);
                        }

                        friendAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        } else {
            noDataView.showLoadFailed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventDispatcher.getInstance().unregister(this);
        // The WeChat handle is unregistered and cleared only if reload created it.
        if (wxApi != null) {
            wxApi.unregisterApp();
            wxApi = null;
        }
    }

    @Override
    public void onEvent(ResponseEvent event) {
        // The loading view is hidden first, even for events that handleError consumes.
        loadingView.hide();

        // When handleError returns true, the event counts as handled and nothing else runs.
        if (event.handleError()) {
            return;
        }

        if (event.success) {
            int i;
            FocusUser user = null;

            // The size is read once before the loop. Removing and re-adding at the same index
            // leaves the count unchanged, so it stays valid.
            final int size = friendList.size();

            switch (event.requestId) {
                case 109:
                    noDataView.setVisibility(View.GONE);
                    currentKeyword = (String) event.extraInfo;
                    break;

                case 3403:
                    noDataView.setVisibility(View.GONE);

                    for (i = 0; i < size; i++) {
                        user = friendList.get(i);

                        // The event carries the uid of the affected user in errorCode. Only the
                        // first matching entry is updated, because the loop breaks after it.
                        if (user.mUserInfo.uid == event.errorCode) {
                            // Both events set the flag to the state the event reports.
                            user.isFocus = true;
                            // Removing and reinserting at index i keeps the user at the same
                            // position in the list.
                            friendList.remove(i);
                            friendList.add(i, user);
                            friendAdapter.notifyDataSetChanged();
                            MessageToast.showText(this, "添加關注成功");
                            break;
                        }
                    }
                    break;

                case 3404:
                    noDataView.setVisibility(View.GONE);

                    for (i = 0; i < size; i++) {
                        user = friendList.get(i);

                        if (user.mUserInfo.uid == event.errorCode) {
                            user.isFocus = false;
                            friendList.remove(i);
                            friendList.add(i, user);
                            friendAdapter.notifyDataSetChanged();
                            MessageToast.showText(this, "移除關注成功");
                            break;
                        }
                    }
                    break;
            }
        } else {
            // A failed event shows the load-failed state.
            noDataView.showLoadFailed();
        }
    }

    /**
     * The adapter calls this with the tapped view's id and the item's position, which indexes
     * friendList directly.
     */
    @Override
    public void onPositionChanged(int viewId, int position) {
        FocusUser user = friendList.get(position);

        switch (viewId) {
            case R.id.item_interest_focus_tv:
                // Unfollowing asks for confirmation first. Following is sent at once with request
                // id 3403, and its result comes back as event 3403.
                if (user.isFocus) {
                    showCancelFocusDialog(user.mUserInfo.uid, user.isEachFocus);
                } else {
                    RelationManager.getInstance().focus(user.mUserInfo.uid,
                            3403);
                }
                break;

            case R.id.item_address_book_rlayout:
                // A tap on the row itself passes the user's uid to openUserSpace.
                openUserSpace(user.mUserInfo.uid);
                break;

            default:
                break;
        }
    }

    /**
     * A new dialog is built on every call and replaces the one held in the field.
     */
    private void showCancelFocusDialog(int uid, boolean isEachFocus) {
        cancelFocusDialog = buildCancelFocusDialog(uid, isEachFocus);
        cancelFocusDialog.show();
    }

    private ConfirmDialog buildCancelFocusDialog(int uid, boolean isEachFocus) {
        cancelFocusDialog = new ConfirmDialog(this);
        cancelFocusDialog.setTextSize(17);
        cancelFocusDialog.setTitle(R.string.cancel_focus);
        // Mutual followers see a different confirmation text from one-way follows.
        cancelFocusDialog.setContentResource(isEachFocus ? R.string.is_cancel_each_focus
                : R.string.is_cancel_focus);
        // "No" goes to SearchGoodFriendCancelListener, and "Yes" passes the uid to
        // SearchGoodFriendConfirmListener.
        cancelFocusDialog.setNegativeButton(getString(R.string.no),
                new SearchGoodFriendCancelListener(this));
        cancelFocusDialog.setPositiveButton(getString(R.string.yes),
                new SearchGoodFriendConfirmListener(this, uid));
        return cancelFocusDialog;
    }
}
