/*
 * Shows the users who liked one video, passed in by the launching intent, in a paged list where
 * each user can be followed or unfollowed. loadData builds the list and adapter and asks
 * PraiseManager for the first page of 20. The result comes back in onPraiseRankLoaded, which fills
 * the shared likeItems list that the adapter displays. Follow changes go out through
 * RelationManager or a confirm dialog, and their results come back as dispatcher events 3401 and
 * 3402, which flip isFocus on the matching rows. Both listener registrations made in onCreate are
 * removed in onDestroy.
 */
package com.quavovo.kushow.ui.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.api.PraiseManager;
import com.quavovo.kushow.callback2.ActionListener;
import com.quavovo.kushow.callback2.ItemClickListener;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.FriendsSongLikeItem;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.ui.adapter.ClickLikeAdapter;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.NoDataView2;

import java.util.ArrayList;

/**
 * 点过赞的人的界面
 */
public class ClickLikeActivity extends BasicActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, EventDispatcher.EventCallback,
        ItemClickListener, ActionListener, PraiseManager.PraiseListener {

    private ListView listView;
    // 加载不到数据的提示界面
    private NoDataView2 noDataView;
    private LoadingTextView loadingView;

    // 点过赞的人的数据
    private ArrayList<FriendsSongLikeItem> likeItems;
    private ClickLikeAdapter adapter;

    // 视频项
    private VideoItem videoItem;
    // 自定义对话框
    private ConfirmDialog cancelFocusDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews runs, or every findViewById lookup returns null.
        setContentView(R.layout.activity_click_like);
        TitleBarHelper.setup(getToolbar(), this,
                R.string.click_like_person, backClickListener);

        // 获取视频详细数据回调注册
        PraiseManager.getInstance().addListener(this);
        // 关注/取消关注消息回调注册
        EventDispatcher.getInstance().register(this,
                3401,
                3402);

        // Views are looked up before loadData, which shows the loading view and attaches the
        // adapter to listView.
        findViews();
        loadData();

        bindNoDataClick();

        adapter.setOnLoadMoreListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * 加载不到数据的提示界面的点击事件
     */
    private void bindNoDataClick() {
        noDataView.setOnClickListener(this);
    }

    /**
     * Each call starts over with a new empty list and adapter, so a retry from the no-data view
     * drops rows loaded earlier.
     */
    private void loadData() {
        loadingView.show();

        likeItems = new ArrayList<FriendsSongLikeItem>();
        adapter = new ClickLikeAdapter(this, likeItems, this);
        adapter.setOnLoadMoreListener(this);
        listView.setAdapter(adapter);
        Intent intent = getIntent();
        if ("action_get_video_item"
                .equals(intent.getAction())) {
            // 获取视频 VideoItem对象
            videoItem = (VideoItem) intent
                    .getSerializableExtra("get_video_item");

            // 网络故障，加载不到数据
            if (videoItem != null) {
                // Requests offset 0 with a page size of 20. A false return hides the loading view
                // at once instead of waiting for onPraiseRankLoaded.
                if (!PraiseManager.getInstance()
                        .loadPraiseRank(videoItem, 0, 20)) {
                    loadingView.hide();
                }
            }
        }
    }

    private void findViews() {
        noDataView = (NoDataView2) findViewById(R.id.click_like_no_data_view);
        loadingView = (LoadingTextView) findViewById(R.id.loading);
        loadingView.setImageSrc(R.drawable.loading);
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    public void onPraised(boolean success, int topicId, int offset) {

    }

    @Override
    public void onLikeDeleted(boolean success, int topicId, int offset) {

    }

    @Override
    public void onPraiseRankLoaded(boolean success, int videoId,
                                   ArrayList<FriendsSongLikeItem> datas, int offset) {

        // The loading view is hidden for every result, including failures and results for another
        // video.
        loadingView.hide();
        // The id check drops results for a different video, since PraiseManager is a shared
        // singleton that can report on other videos.
        if (success && videoItem.getId() == videoId) {
            // An empty page means the end of the list, so both paging and the footer are turned
            // off.
            if (datas.size() <= 0) {// 没有数据了

                adapter.setLoadMoreEnabled(false);
                adapter.setFooterVisible(false);
                return;
            } else {
                for (FriendsSongLikeItem item : datas) {
                    int uid = item.mUserInfo.uid;
                    boolean isFan = RelationManager.getInstance().isFan(uid);
                    boolean isFocus = RelationManager.getInstance().isFocused(uid);
                    // The nested branches just copy RelationManager's fan and followed flags onto
                    // the item, which drive the adapter's follow button.
                    if (isFan) {
                        if (isFocus) {
                            item.isFocus = true;
                        } else {
                            item.isFocus = false;
                        }
                        item.isFan = true;
                    } else {
                        if (isFocus) {
                            item.isFocus = true;
                        } else {
                            item.isFocus = false;
                        }
                        item.isFan = false;
                    }
                }
                // While fewer than 20 rows are held, the list is replaced rather than appended, so
                // a first page overwrites earlier content. Once 20 or more are held, pages are
                // appended. For example, 0 rows becomes 20 after the first page and 40 after the
                // next.
                if (likeItems.size() < 20
                        && likeItems.size() >= 0) {
                    likeItems.clear();
                }
                likeItems.addAll(datas);
                // Load-more stays on only when a full page of 20 came back. A page of 15 means
                // nothing is left.
                adapter.setLoadMoreEnabled(!(datas.size() < 20 && datas.size() >= 0));
                // The footer shows only while the total is under 20 rows.
                adapter.setFooterVisible(likeItems.size() < 20 && likeItems
                        .size() >= 0);
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onLikeChecked(boolean success, int topicId, boolean hasRead,
                                 int offset) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PraiseManager.getInstance().removeListener(this);
        EventDispatcher.getInstance().unregister(this);
        if (loadingView != null && loadingView.isShowing()) {
            loadingView.hide();
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // The position comes from the adapter and indexes likeItems directly, so the two must stay
        // in step.
        FriendsSongLikeItem likeItem = likeItems.get(position);
        if (likeItem == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.item_address_book_focus_tv: // 关注
                // Both branches do the same thing: followed users get a confirm dialog before
                // unfollowing, and others are followed at once under request id 3401. isFan only
                // picks the dialog text.
                if (likeItem.isFan) {
                    if (likeItem.isFocus) {
                        showCancelFocusDialog(likeItem.mUserInfo.uid,
                                true);
                    } else {
                        RelationManager.getInstance().focus(
                                likeItem.mUserInfo.uid,
                                3401);
                    }
                } else {
                    if (likeItem.isFocus) {
                        showCancelFocusDialog(likeItem.mUserInfo.uid,
                                false);
                    } else {
                        RelationManager.getInstance().focus(
                                likeItem.mUserInfo.uid,
                                3401);
                    }
                }
                likeItems.remove(position);
                likeItems.add(position, likeItem);
                break;
            default:
                break;
        }
    }

    /**
     * 显示自定义的取消关注的对话框
     *
     * @param uid    要取消关注的用户ID
     * @param isEach 是否是相互关注
     */
    private void showCancelFocusDialog(final int uid,
                                       boolean isEach) {
        // Each call builds a fresh dialog and keeps it in cancelFocusDialog.
        cancelFocusDialog = createCancelFocusDialog(uid, isEach);
        cancelFocusDialog.show();
    }

    /**
     * 创建自定义的取消关注的对话框
     *
     * @param uid    要取消关注的用户ID
     * @param isEach 是否是相互关注
     * @return 自定义的取消关注的对话框
     */
    private ConfirmDialog createCancelFocusDialog(final int uid,
                                                  boolean isEach) {
        cancelFocusDialog = new ConfirmDialog(this);
        cancelFocusDialog.setContentGravity(Gravity.CENTER);
        cancelFocusDialog.setTitle(R.string.cancel_focus);
        // isEach selects the mutual-follow wording, otherwise the plain unfollow wording.
        cancelFocusDialog.setContentResource(isEach ? R.string.is_cancel_each_focus
                : R.string.is_cancel_focus);
        cancelFocusDialog.setNegativeButton(getString(R.string.no), new CancelFocusNoListener(this));
        cancelFocusDialog.setPositiveButton(getString(R.string.yes), new CancelFocusYesListener(this, uid));
        return cancelFocusDialog;
    }

    @Override
    public void onEvent(EventDispatcher.ResponseEvent message) {
        // Any error response shows the load-failed view, whatever the request id.
        if (message.handleError()) {
            noDataView.showLoadFailed();
        } else {
            if (message.success) {
                noDataView.setVisibility(View.GONE);
                switch (message.requestId) {
                    // A successful follow marks the row whose uid equals the event's errorCode as
                    // followed and refreshes the list.
                    case 3401:
                        for (FriendsSongLikeItem item : likeItems) {
                            if (message.errorCode == item.mUserInfo.uid) {
                                item.isFocus = true;
                                adapter.notifyDataSetChanged();
                                System.out.println(
                                        "添加关注成功");
                            }
                        }
                        break;
                    // The same uid match under 3402 marks the row as no longer followed.
                    case 3402:
                        for (FriendsSongLikeItem item : likeItems) {
                            if (message.errorCode == item.mUserInfo.uid) {
                                item.isFocus = false;
                                adapter.notifyDataSetChanged();
                                System.out.println(
                                        "移除关注成功");
                            }
                        }
                        break;

                    default:
                        break;
                }
            } else {
                // A response without error whose success flag is false also shows the load-failed
                // view.
                noDataView.showLoadFailed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the no-data image reloads everything from offset 0 through loadData.
            case R.id.layout_no_data_img:
                loadData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pulling to refresh fetches the next page only once at least one full page is held, using
        // the current row count as the offset.
        if (likeItems.size() >= 20) {
            if (!PraiseManager.getInstance().loadPraiseRank(videoItem,
                    likeItems.size(), 20)) {
                loadingView.hide();
            }
        }

    }

    @Override
    public void onActionDone() {
        System.out.println(
                "点赞过的人 加载更多了。。。");
        // Load-more asks for 20 more starting at the current size, but only while fewer rows are
        // held than the video's praise count. For example, with 40 loaded and a count of 55, it
        // requests offset 40, size 20.
        if (likeItems.size() >= 20) {
            if (likeItems.size() < videoItem
                    .getPraiseCount()) {
                if (videoItem != null) {
                    if (!PraiseManager.getInstance().loadPraiseRank(videoItem,
                            likeItems.size(), 20)) {
                        loadingView.hide();
                    }
                }
            }
        }
    }
}
