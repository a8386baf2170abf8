/*
 * Shows a tab's video feed plus a banner for uploading the draft held in HSingApplication.draft.
 * Loading starts from the cache: onCachedVideos hands the list to UpdateListTask, which then
 * requests page 0. onVideos takes that reply and, if the list ends up empty, switches to
 * recommended content answered by onRecommended. Upload events in onEvent toggle the banner rows
 * and keep or clear the shared draft and uploadingDraftId that the retry button reads. A published
 * video waits in pendingVideo until the fragment is both resumed and visible.
 */
package com.quavovo.kushow.ui.userspace;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.api.VideoManager;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.event.MessageListener;
import com.quavovo.kushow.model.AppControlModel;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.model.video.Draft;
import com.quavovo.kushow.task.DraftSaveTask;
import com.quavovo.kushow.task.ExecutorManager;
import com.quavovo.kushow.task.VideoUploadTask;
import com.quavovo.kushow.ui.adapter.FocusVideoAdapter;
import com.quavovo.kushow.ui.adapter.FriendsWorksAdapter;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.NetworkStatus;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.util.ShareManager;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.upload.UploadManager;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.views.video.ComposeProgressDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Video list for one tab, plus a banner that tracks a draft upload and offers a retry. Listens on
 * VideoManager from onCreate to onDestroy and on EventDispatcher and the service from onCreateView
 * to onDestroy.
 */
public class UploadWorkFragment extends BaseVideoListFragment implements
        View.OnClickListener, MessageListener,
        EventDispatcher.EventCallback, VideoManager.VideoListener {
    /**
     * A uid change forces a reload only when this held a nonzero uid, so the first visit relies on
     * the other checks.
     */
    private int lastUid = 0;
    private int lastSize = 0;// 上一次刷新时关注列表的人数
    private int lastItemId = 0;// 上一次刷新时关注列表的最后一个人id
    /**
     * Holds 0 until the first visible refresh, so the first time the tab is shown it always
     * reloads. After that it reloads whenever foregroundStartTime differs.
     */
    private long lastVersion = 0;

    /**
     * Set in onResume and cleared in onStop, so it still reads true between onPause and onStop.
     */
    private boolean resumed;
    private boolean visibleToUser;

    /**
     * Published video whose share screen has not opened yet. onResume, setUserVisibleHint or
     * onEvent opens it once and then sets this back to null.
     */
    private VideoItem pendingVideo;

    /**
     * Set only by loadRecommended and cleared by onRecommended, so a recommended reply this
     * fragment did not ask for is ignored.
     */
    private boolean awaitingRecommended;

    private ComposeProgressDialog dialog;

    private TextView reuploadText;
    private ProgressBar progressBar;
    private TextView progressText;
    private RelativeLayout reuploadLayout;
    private RelativeLayout uploadingLayout;
    private RelativeLayout chorusUploadLayout;
    private RelativeLayout closeUploadLayout;
    /**
     * Empty until setArguments runs. It keys the cache and list requests, and onVideos and
     * onCachedVideos drop replies carrying any other action.
     */
    private String action = "";
    private AppControlModel.TabInfoBean.ItemsBean tabItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VideoManager.getInstance().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle state) {
        // These are the three ids that onEvent handles: 110122 and 207 update the progress bar,
        // and 2041 carries the upload outcome.
        int[] eventIds = new int[]{207,
                110122, 2041};
        EventDispatcher.getInstance().register(this, eventIds);

        // Without the service no NetworkStatus messages reach onMessage.
        if (HSingApplication.getInstance().getHSingService() != null) {
            HSingApplication.getInstance().getHSingService().addStatusListener(this);
        }

        // The parent builds the view first, because bindViews looks up the banner views inside it.
        View view = super.onCreateView(inflater, container, state);
        this.bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        chorusUploadLayout = (RelativeLayout) view
                .findViewById(R.id.chorus_upload_rl);
        // The banner stays hidden until setUploadingState shows it.
        chorusUploadLayout.setVisibility(View.GONE);

        reuploadLayout = (RelativeLayout) view.findViewById(R.id.re_upload_rl);
        uploadingLayout = (RelativeLayout) view.findViewById(R.id.uploading_rl);

        reuploadText = (TextView) view.findViewById(R.id.re_upload_tv);
        reuploadText.setOnClickListener(this);

        closeUploadLayout = (RelativeLayout) view
                .findViewById(R.id.close_upload_work_rl);
        closeUploadLayout.setOnClickListener(this);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressText = (TextView) view.findViewById(R.id.progress_value_tv);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.re_upload_tv:

                // A null shared draft means there is nothing to retry.
                if (HSingApplication.draft == null) {
                    MessageToast.showResource(HSingApplication.getInstance(),
                            R.string.deleted_work_cant_upload);
                    return;
                }
                if (!NetworkUtils.isNetworkConnected()) {
                    MessageToast.showResource(HSingApplication.getInstance(),
                            R.string.net_is_invalid_tip);
                    return;
                }
                // The failure paths reset draftId to 0, so the retry restores it from
                // uploadingDraftId before uploading again.
                HSingApplication.draft.draftId = HSingApplication.uploadingDraftId; // 获得草稿id
                // Type 0 drafts are a single .v file sent by VideoUploadTask. Other types need .mv
                // and .star files sent through UploadManager.
                if (HSingApplication.draft.type == 0) {
                    uploadCurrentDraft();
                } else {
                    uploadDraft(HSingApplication.draft);
                }
                break;
            case R.id.close_upload_work_rl:
                // Only hides the banner; the shared draft stays set, so a later retry can still
                // use it.
                setChorusUploadVisible(false);

                break;
            default:
                break;
        }
    }

    public void uploadCurrentDraft() {
        // For a createTime T the file is <draftDir>/T/T.v.
        File draftFile = new File(PathUtils.getDraftDir() + File.separator
                + HSingApplication.draft.createTime, HSingApplication.draft.createTime + ".v");
        if (draftFile.exists()) {
            VideoUploadTask task = new VideoUploadTask();
            task.uploadDraftAsync(HSingApplication.draft);
            // The fragment is registered for 110122, so onEvent resets the bar to 0% and shows the
            // uploading row.
            EventDispatcher.getInstance().post(
                    new EventDispatcher.ResponseEvent(
                            110122));
        } else {
            // Clearing the shared draft makes the next retry tap show the deleted-work toast at
            // once.
            HSingApplication.draft = null;
            HSingApplication.uploadingDraftId = 0;
            MessageToast.showResource(HSingApplication.getInstance(),
                    R.string.deleted_work_cant_upload);
        }
    }

    public void uploadDraft(Draft draft) {

        String draftPath = PathUtils.getDraftDir() + File.separator
                + draft.createTime + File.separator + draft.createTime;
        File videoFile = new File(draftPath + ".mv");
        File musicFile = new File(draftPath + ".star");
        File coverFile = new File(draftPath + ".cover");

        // Only the video and music files must exist; the cover file is passed whether or not it is
        // on disk.
        if (videoFile.exists() && musicFile.exists()) {
            UploadManager.getInstance().upload(draft, videoFile,
                    musicFile, coverFile, draft.draftDesc, draft.dubId);
            EventDispatcher.getInstance().post(
                    new EventDispatcher.ResponseEvent(
                            110122));
        } else {
            HSingApplication.draft = null;
            HSingApplication.uploadingDraftId = 0;
            MessageToast.showResource(HSingApplication.getInstance(),
                    R.string.deleted_work_cant_upload);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventDispatcher.getInstance().unregister(this);
        VideoManager.getInstance().removeListener(this);
        if (HSingApplication.getInstance().getHSingService() != null) {
            HSingApplication.getInstance().getHSingService().removeStatusListener(this);
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // Stops a running refresh spinner so it does not stay visible when the fragment comes
        // back.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.destroyDrawingCache();
            swipeRefresh.clearAnimation();
        }
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            // When args is non-null the bundle must hold a tab item, because its action is read
            // straight away. A null bundle leaves action as the empty string.
            tabItem = (AppControlModel.TabInfoBean.ItemsBean) args.getSerializable("extra_item_bean");
            action = tabItem.getAction();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // A share deferred while the fragment was stopped opens here, once.
        if (pendingVideo != null) {
            ShareManager.startShareActivity(pendingVideo, true);
            pendingVideo = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            // Opens a deferred share when the tab becomes visible while already resumed.
            if (resumed && pendingVideo != null) {
                ShareManager.startShareActivity(pendingVideo, true);
                pendingVideo = null;
            }

            EventDispatcher.ResponseEvent event = new EventDispatcher.ResponseEvent(
                    9502);
            event.extraInfo = false;
            EventDispatcher.getInstance().post(event);

            // Decides whether to reload. Example: on the first visit with 3 followed users,
            // lastUid goes from 0 to the uid without forcing a reload, lastSize goes from 0 to 3
            // and forces one, and lastVersion 0 forces one too. On a later visit with the same
            // uid, the same list and the same foregroundStartTime, nothing changes and the shown
            // rows just resume autoplay.
            int uid = HSingApplication.getInstance().getUid();
            int size = RelationManager.getInstance().getFocusIds().size();
            int lastId;
            // The last followed id joins the count as a marker of the focus list, so following one
            // user changes both values.
            if (size > 0) {
                lastId = RelationManager.getInstance().getFocusIds()
                        .get(size - 1);
            } else {
                lastId = 0;
            }
            boolean refresh = false;
            if (lastUid != uid) {
                if (lastUid != 0) {
                    refresh = true;
                }
                lastUid = uid;
            }
            if (lastSize != size || lastItemId != lastId) {
                lastSize = size;
                lastItemId = lastId;
                refresh = true;
            }
            if (lastVersion == 0
                    || lastVersion != HSingApplication.getInstance().foregroundStartTime) {
                lastVersion = HSingApplication.getInstance().foregroundStartTime;
                refresh = true;
            }
            if (refresh) {
                // videos can still be null before the list exists. When it is set, the rows are
                // cleared and the adapter's holders are released before reloading.
                if (videos != null) {
                    videos.clear();
                    worksAdapter.notifyDataSetChanged();
                    worksAdapter.releaseHolders();
                }
                // startLoading reads the cache only; the network request for page 0 follows from
                // UpdateListTask.
                startLoading();
            } else {// 直接显示上一次刷新的内容
                if (videos != null && videos.size() != 0 && worksAdapter != null) {
                    worksAdapter.autoPlayVisible(recyclerView);
                }
            }
        } else {
            // Going hidden stops the spinner and moves the play position to -100.
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(false);
            setPlayPosition(-100);
        }
    }

    @Override
    protected FriendsWorksAdapter createAdapter() {
        return new FocusVideoAdapter(videos, getActivity(), this.getView());
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new TopSpacingDecoration();
    }

    @Override
    protected void loadFirstPage() {
        startLoading();
    }

    @Override
    protected void startLoading() {
        // The loading view appears only over an empty list, so rows already shown stay in place
        // while the cache is read.
        if (videos != null && videos.isEmpty())
            loadingView.show();
        loadCachedVideos();
    }

    @Override
    protected void loadCachedVideos() {
        VideoManager.getInstance().loadCachedList(action);
    }

    @Override
    protected void loadPage(int page) {
        // If a request is already running this returns without touching the spinner.
        if (loading) {
            return;
        }
        loading = true;
        this.page = page;
        // The first argument is fixed at 6 here.
        VideoManager.getInstance().requestVideoList(6, page,
                action);
    }

    /**
     * Unlike loadPage this does not check loading, so it can start while the flag is already set.
     */
    private void loadRecommended() {
        loading = true;
        loadingView.show();
        awaitingRecommended = true;
        VideoManager.getInstance().requestRecommendedPersons();
    }

    @Override
    public void onCachedVideos(boolean success, ArrayList<VideoItem> videoItems, String action, int pageNo) {
        // Replies for another tab or after the activity has gone are dropped. runOnUiThread runs
        // the task at once when already on the UI thread and posts it otherwise.
        if (getActivity() == null || getActivity().isFinishing() || isDetached() || this.action == null || !this.action.equals(action))
            return;
        getActivity().runOnUiThread(new UpdateListTask(this, success, videoItems));
    }

    @Override
    public void onVideos(boolean success, ArrayList<VideoItem> videoItems, String action, int pageNo) {
        if (getActivity() == null || getActivity().isFinishing() || isDetached())
            return;

        // The empty-string default for action means a reply with a null action never matches.
        if (!(UploadWorkFragment.this.action.equals(action))) {
            return;
        }

        loading = false;
        swipeRefresh.setRefreshing(false);
        loadingView.hide();

        if (success) {
            if (videoItems != null && videoItems.size() > 0) {
                noMore = false;
                noDataView.setVisibility(View.GONE);
                if (videos.size() == 0) {

                }
                // The branch uses this.page, the page last requested, not the pageNo in the reply.
                // A page 0 reply replaces the list and later pages append.
                if (page == 0) {
                    ((FocusVideoAdapter) worksAdapter).setHasTip(false);
                    worksAdapter.pause(-100);
                    videos.clear();
                }

                videos.addAll(videoItems);

                // A reply under 20 items ends paging: for 15 items noMore becomes true and the
                // footer is hidden by setHasMore(false).
                if (videoItems.size() < 20) {
                    noMore = true;
                }

                // Each successful non-empty reply, on any page, moves playback back to row 0 and
                // plays it when the tab is visible.
                if (videos.size() > 0) {
                    setPlayPosition(0);
                    if (getUserVisibleHint())
                        playAt(0);
                }
            } else {
                noMore = true;
            }
            worksAdapter.setHasMore(!noMore);
            worksAdapter.setHeaderVisible(true);
            // An empty feed after success switches to recommended content; loadRecommended sets
            // loading again right after it was cleared.
            if (videos.isEmpty()) {
                ((FocusVideoAdapter) worksAdapter).setHasTip(true);

                loadRecommended();
            }
            worksAdapter.notifyDataSetChanged();
        } else {
            // On failure the rows already shown stay; the failed view appears only over an empty
            // list.
            if (videos.isEmpty()) {
                noDataView.showLoadFailed();
            }
        }
    }

    @Override
    public void onRecommended(boolean success, ArrayList<VideoItem> videoItems, String action, int pageNo) {
        // Unlike onVideos, there is no action check here: only a tab that asked for recommended
        // content takes the reply.
        if (getActivity() == null || getActivity().isFinishing() || isDetached())
            return;
        if (!awaitingRecommended)
            return;
        awaitingRecommended = false;
        loading = false;
        swipeRefresh.setRefreshing(false);
        loadingView.hide();

        if (success) {
            if (videoItems != null && videoItems.size() > 0) {
                noMore = false;
                noDataView.setVisibility(View.GONE);
                if (videos.size() == 0) {

                }
                // Recommended content always replaces the list; it has no paging.
                videos.clear();
                videos.addAll(videoItems);

                if (videoItems.size() < 20) {
                    noMore = true;
                }

                if (videos.size() > 0) {
                    setPlayPosition(0);
                    if (getUserVisibleHint())
                        playAt(0);
                }
            } else {
                noMore = true;
            }
            worksAdapter.setHasMore(!noMore);
            worksAdapter.setHeaderVisible(true);
            // An empty recommended reply shows the no_focus text and drops the tip.
            if (videos.isEmpty()) {
                noDataView.setNoDataText(R.string.no_focus);
                noDataView.showNoData();
                ((FocusVideoAdapter) worksAdapter).setHasTip(false);
            }
            worksAdapter.notifyDataSetChanged();
        } else {
            if (videos.isEmpty()) {
                noDataView.showLoadFailed();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView parent, int dx, int dy) {
        // This cast requires the list to use a LinearLayoutManager; any other kind throws
        // ClassCastException.
        LinearLayoutManager llayoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int firstComplete = llayoutManager.findFirstCompletelyVisibleItemPosition();
        int firstVisible = llayoutManager.findFirstVisibleItemPosition();
        int lastVisible = llayoutManager.findLastVisibleItemPosition();
        // Swipe stays enabled when firstComplete is 0, or when both visible positions are 0.
        if (firstComplete != 0 && (firstVisible != 0 || lastVisible != 0)) {
            swipeRefresh.setEnabled(false);
        } else {
            swipeRefresh.setEnabled(true);
        }
    }

    @Override
    public void onRefresh() {
        setPlayPosition(-100);
        // lastSize is the followed-user count recorded the last time the tab was shown. With 0
        // followed users the refresh goes to recommended content, otherwise to the feed's page 0.
        if (lastSize == 0) {
            // recommends
            loadRecommended();
        } else {
            // focus friend videos
            loadPage(0);
        }
    }


    @Override
    public void onEvent(EventDispatcher.ResponseEvent event) {
        switch (event.requestId) {
            case 110122:
                // Upload started: the bar restarts at 0% and the uploading row replaces the retry
                // row.
                progressBar.setProgress(0);
                progressText.setText(String.format(HSingApplication
                        .getInstance().getString(R.string.percent), 0));

                setUploadingState(true);
                break;
            case 207:
                // extraInfo is scaled by 100, so 0.42 shows as 42% and any value of 1.0 or more is
                // clamped to 100%.
                float progress = (float) event.extraInfo * 100;
                if (progress < 100) {
                    progressBar.setProgress((int) progress);
                    progressText.setText(String.format(HSingApplication
                            .getInstance().getString(R.string.percent), (int) progress));
                } else if (progress >= 100) {
                    progressBar.setProgress(100);
                    progressText.setText(String.format(HSingApplication
                            .getInstance().getString(R.string.percent), 100));

                }

                break;
            case 2041:
                // The bar is set to 100% first, whatever the outcome.
                progressBar.setProgress(100);
                progressText.setText(String.format(HSingApplication
                        .getInstance().getString(R.string.percent), 100));
                if (event.handleError()) {
                    // A network failure resets draftId, and the retry restores it from
                    // uploadingDraftId.
                    if (event.netInvalid) {
                        HSingApplication.draft.draftId = 0;
                    }

                    setUploadingState(false);

                    EventDispatcher.getInstance().post(
                            new EventDispatcher.ResponseEvent(
                                    110123));
                } else {
                    if (!event.success) {
                        MessageToast.showText(
                                HSingApplication.getInstance(),
                                getString(R.string.upload_work_fail)
                                        + " ("
                                        + event.errorCode + ")");

                        // A failed upload keeps the draft but resets draftId; the retry sets it
                        // again from uploadingDraftId.
                        HSingApplication.draft.draftId = 0;

                        setUploadingState(false);

                        EventDispatcher.getInstance().post(
                                new EventDispatcher.ResponseEvent(
                                        110123));
                    } else if (event.success) {
                        // Only type 0 drafts post 110120, with data 0.
                        if (HSingApplication.draft != null && HSingApplication.draft.type == 0) {
                            EventDispatcher.ResponseEvent event2 = new EventDispatcher.ResponseEvent(
                                    110120);
                            event2.data = 0;
                            EventDispatcher.getInstance().post(event2);
                        }
                        VideoItem video = (VideoItem) event.extraObject;
                        // A clone is taken for DraftSaveTask before the shared draft is set to
                        // null a few lines below. The video id falls back to 0 when the event
                        // carries no video.
                        Draft draft = HSingApplication.draft != null
                                ? (Draft) HSingApplication.draft.clone() : null;
                        int videoId = video != null ? video.getId() : 0;

                        if (draft != null) {
                            ExecutorManager.getInstance().executeLong(
                                    new DraftSaveTask(draft, videoId));
                        }

                        HSingApplication.draft = null;
                        HSingApplication.uploadingDraftId = 0;

                        setChorusUploadVisible(false);
                        EventDispatcher.getInstance().post(
                                new EventDispatcher.ResponseEvent(
                                        110123));

                        try {
                            // Sleeps for one second on the thread that delivered the event before
                            // page 0 is requested.
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        loadPage(0);
                        // The share screen opens at once when the tab is visible and resumed;
                        // otherwise it waits in pendingVideo.
                        pendingVideo = video;
                        if (visibleToUser && resumed && pendingVideo != null) {
                            ShareManager.startShareActivity(pendingVideo, true);
                            pendingVideo = null;
                        }

                        MessageToast.showResource(HSingApplication.getInstance(),
                                R.string.public_work_success);

                    }
                }
                break;

            default:
                break;
        }

    }

    public void setChorusUploadVisible(boolean visible) {
        chorusUploadLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * Always shows the banner, then shows exactly one of its rows: the progress row while
     * uploading, the retry row otherwise.
     */
    public void setUploadingState(boolean isUploading) {
        chorusUploadLayout.setVisibility(View.VISIBLE);
        uploadingLayout.setVisibility(isUploading ? View.VISIBLE : View.GONE);
        reuploadLayout.setVisibility(isUploading ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onMessage(NetworkStatus msg) {
        // While a draft is held (an upload), a message that is null or not connected is handled like a
        // failed upload: draftId reset, retry row shown, 110123 posted.
        if (msg != null && msg.connected || HSingApplication.draft == null) {

        } else {
            HSingApplication.draft.draftId = 0;
            setUploadingState(false);
            EventDispatcher.getInstance().post(
                    new EventDispatcher.ResponseEvent(110123));
        }
    }

    @Override
    public boolean onBackPressed() {

        // Always returns true, so the back press is consumed. When dialog is set only the dialog
        // is dismissed; otherwise the activity finishes.
        if (dialog != null) {
            dialog.dismiss();
        } else {
            getActivity().finish();
        }

        return true;
    }

    public class TopSpacingDecoration extends RecyclerView.ItemDecoration {
        private int topOffset;

        TopSpacingDecoration() {
            // Reads the dimension once, when the decoration is created from createItemDecoration.
            topOffset = getResources().getDimensionPixelOffset(R.dimen.video_item_horizontal);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The value from getChildAdapterPosition must be above 0 and below the video count plus
            // headers; when item 0 has view type 11, the value 1 is skipped as well.
            if (parent.getChildAdapterPosition(view) > 0
                    && parent.getChildAdapterPosition(view) < videos.size() + worksAdapter.getHeaderCount()
                    && !(11 == worksAdapter.getItemViewType(0) && parent
                    .getChildAdapterPosition(view) == 1)) {
                // Example: with a header count of 1 and 10 videos, positions 1 to 10 get the top
                // offset, except position 1 when item 0 has type 11. RecyclerView passes a zeroed
                // rect, so every other item gets no offset.
                outRect.set(0, topOffset, 0, 0);
            }
        }

    }

}
