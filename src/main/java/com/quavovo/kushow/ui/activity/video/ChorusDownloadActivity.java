/*
 * Shows the lyrics of a chorus video while its material downloads, then lets the user move on to
 * the chorus shooting screen. Progress and completion arrive as ChorusManager listener calls,
 * which are turned into handler messages 1 and 2 so the mask and lyric list are updated on the
 * handler's thread. On completion the downloaded lyric file is parsed into the lyrics list that
 * backs the adapter and is later handed to ChorusShootActivity. The video item may come from
 * VideoInfoManager in onCreate or later from onVideoInfo, and each listener and event registration
 * made in onCreate is undone in onDestroy.
 */
package com.quavovo.kushow.ui.activity.video;

import android.content.Intent;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.adapter.LyricAdapter;
import com.quavovo.kushow.api.ChorusManager;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.model.LyricObject;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.LyricParser;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.util.VideoInfoManager;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.LyricDrawer;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.views.video.KMusicMaskView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 参与合唱前歌词界面
 */
public class ChorusDownloadActivity extends BasicActivity implements Handler.Callback, View.OnClickListener, EventDispatcher.EventCallback,
        ChorusManager.ChorusListener, VideoInfoManager.VideoCallback {

    /**
     * Replaced in onCreate by the manager's copy; while it is null the title and lyric load wait
     * for onVideoInfo.
     */
    private VideoItem video;
    /**
     * Callbacks from the shared managers carry an id and are ignored unless it matches this one.
     */
    private int mvId;

    private KMusicMaskView progressMask;

    private GLSurfaceView performerView;
    private ImageView coverView;
    private RelativeLayout performerLayout;
    private LinearLayout plotLayout;

    /**
     * Built on the thread that creates the activity, so messages sent from listener callbacks are
     * handled there; set to null in onDestroy.
     */
    public Handler handler = new Handler(this);

    private LyricAdapter lyricAdapter;
    private RecyclerView lyricRecycler;
    /**
     * Last progress value forwarded to the handler, used to drop callbacks that did not advance by
     * at least one.
     */
    private int lastProgress;
    /**
     * Backing list of lyricAdapter; filled only when the download finishes and passed whole to the
     * shooting screen.
     */
    private ArrayList<LyricObject> lyrics;
    /**
     * First lyric line whose text is the tip marker, held aside while marks are applied and then
     * put back at the top.
     */
    private LyricObject tipLyric;
    private TextView tipView;
    private TextView startButton;

    /**
     * 合唱素材是否已下载完成
     */
    private boolean downloaded = false;
    /**
     * Created lazily by the show methods and nulled by dismissDialogs, so each is rebuilt after a
     * dismissal.
     */
    ConfirmDialog recordDialog;
    ConfirmDialog undownloadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chorus_download);
        VideoInfoManager.getInstance().addCallback(this);
        ChorusManager.getInstance().addListener(this);

        // An id from the VideoItem extra wins over the extra_mv_id extra; with neither, mvId stays
        // 0.
        video = (VideoItem) getIntent().getSerializableExtra("extra_data");
        if (video == null) {
            mvId = getIntent().getIntExtra("extra_mv_id", 0);
        } else {
            mvId = video.getId();
        }
        // The intent item is replaced by the manager's copy; if that is null, the title and lyric
        // load happen in onVideoInfo instead.
        video = VideoInfoManager.getInstance().getVideo(mvId, true);
        if (video != null) {
            TitleBarHelper.setup(getToolbar(), this, video.getName(), backClickListener);
            ChorusManager.getInstance().loadChorusLyric(video);
        }

        getToolbar().setBackgroundColor(0xFF232D38);
        // -40: 开始合唱后关闭本界面的事件
        EventDispatcher.getInstance().register(this, new int[]{-40});
        initViews();
        ChorusDownloadActivity.this.onSetupComplete();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages still queued once the activity is finishing or its handler is cleared are
        // dropped, so they never touch views being torn down.
        if (handler == null || this == null || this.isFinishing()) {
            return false;
        }

        switch (msg.what) {
            case 1:
                // 合唱歌曲下载进度
                progressMask.setDownloadProgress(msg.arg1);
                break;
            case 2:
                // 合唱歌曲下载完成
                progressMask.setDownloadProgress(100);
                progressMask.setVisibility(View.GONE);
                lyricRecycler.setVisibility(View.VISIBLE);
                // The start button gets its click listener only here, so tapping it before the
                // download completes does nothing.
                startButton.setOnClickListener(this);
                // The lyric file is named by video id plus the .l suffix, e.g. id 123 reads 123.l
                // inside PathUtils.getIdolDir().
                File lrcFile = new File(PathUtils.getIdolDir(), video.getId() + ".l");

                LinkedList<LyricObject> objs = LyricParser.parseLyric(
                        lrcFile.getPath(), true, LyricDrawer.TEXT_SIZE_MEDIUM, true);
                final int size = objs.size();
                // Appended rather than assigned because the adapter holds this same list instance.
                for (int i = 0; i < size; i++) {
                    lyrics.add(objs.get(i));
                }
                Iterator<LyricObject> iterator = lyrics.iterator();
                while (iterator.hasNext()) {
                    LyricObject obj = iterator.next();
                    obj.mType = 1;
                }

                if (lyrics.size() > 0) {
                    final LyricObject obj = lyrics.get(0);
                    final String tipStr = "●●●";
                    // If the first parsed line is exactly the tip marker it is removed so
                    // applyMarks sees only real lyric lines, then reinserted at index 0; e.g.
                    // lines [●●●, A, B] are marked as [A, B] and shown as [●●●, A, B].
                    if (tipStr.equals(obj.lrc)) {
                        tipLyric = obj;
                        lyrics.remove(tipLyric);
                    }
                }

                LyricParser.applyMarks(lrcFile, lyrics, 1);
                if (tipLyric != null) {
                    lyrics.add(0, tipLyric);
                }

                lyricAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback as well.
        return false;
    }

    public void initViews() {
        progressMask = (KMusicMaskView) findViewById(R.id.lyric_download_progress);
        // The mask covers the lyrics until message 2 hides it and shows the recycler.
        progressMask.setVisibility(View.VISIBLE);
        initRecycler();
        initPerformer();
        initTip();
    }

    public void initPerformer() {
        coverView = (ImageView) findViewById(R.id.performer_iv);
        coverView.setBackgroundResource(R.drawable.video_cover_default_big);
        // The display width is used as the cover height, so the cover is as tall as the screen is
        // wide.
        int height = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        coverView.getLayoutParams().height = height;
        coverView.requestLayout();

        plotLayout = (LinearLayout) findViewById(R.id.chorus_plot_ll);
        performerLayout = (RelativeLayout) findViewById(R.id.performer_rl);
        if (video != null) {
            ImageLoader.getInstance().displayImage(video.getCover_img(), coverView, HSingApplication.blankDisplayOptions);
        }
        // The GL surface is wired up first, but showPerformer then hides performerLayout and
        // leaves the cover visible.
        initGlView();
        showPerformer();
    }

    public void initRecycler() {
        lyricRecycler = (RecyclerView) findViewById(R.id.chorus_download_recycler_view);
        lyricRecycler.setLayoutManager(new LinearLayoutManager(this));
        lyricRecycler.setItemAnimator(null);
        lyricRecycler.setHasFixedSize(true);

        // Created empty here; it stays empty until the download-complete message fills it.
        lyrics = new ArrayList<>();
        lyricAdapter = new LyricAdapter(this, lyrics);
        lyricRecycler.setAdapter(lyricAdapter);
    }

    public void initTip() {
        tipView = (TextView) findViewById(R.id.start_chorus_tip_tv);
        startButton = (TextView) findViewById(R.id.start_chorus_btn);
        //初始化状态的tip的字体颜色
        final ForegroundColorSpan grayHeadSpan = new ForegroundColorSpan(Color.parseColor("#7e8995"));
        final ForegroundColorSpan grayMiddleSpan = new ForegroundColorSpan(Color.parseColor("#7e8995"));
        final ForegroundColorSpan grayTailSpan = new ForegroundColorSpan(Color.parseColor("#7e8995"));
        final ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.parseColor("#4ddfb7"));
        final ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#ff5858"));
        final SpannableStringBuilder builder = new SpannableStringBuilder(HSingApplication.getInstance().getString(R.string.start_chorus_tip));
        // Spans cover the index ranges 0-4, 4-6, 6-9, 9-11 and 11-end, so the start_chorus_tip
        // string needs at least 11 characters or setSpan throws; greenSpan and redSpan take the
        // second and fourth ranges.
        builder.setSpan(grayHeadSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(greenSpan, 4, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(grayMiddleSpan, 6, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(redSpan, 9, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(grayTailSpan, 11, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipView.setText(builder);
    }

    public void initGlView() {
        // Only the GLSurfaceView binding is made; the GPUImage object is not kept in a field.
        jp.co.cyberagent.android.gpuimage.GPUImage gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(this);
        performerView = (GLSurfaceView) findViewById(R.id.performer_glsv);
        gpuImage.setGLSurfaceView(performerView);
    }

    public void showPerformer() {
        coverView.setVisibility(View.VISIBLE);
        performerLayout.setVisibility(View.GONE);
    }

    public void onSetupComplete() {}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed before the handler is cleared, and queued messages are then
        // dropped so none reaches the destroyed views.
        ChorusManager.getInstance().removeVideo(video);
        ChorusManager.getInstance().removeListener(this);
        EventDispatcher.getInstance().unregister(this);
        VideoInfoManager.getInstance().removeCallback(this);
        dismissDialogs();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_chorus_btn:
                // Lyrics go as an ArrayList extra, so each LyricObject must be serializable for
                // the intent to carry it.
                Intent intent = new Intent(this, ChorusShootActivity.class);
                intent.putExtra("extra_data", video);
                intent.putExtra("extra_lyric", lyrics);
                startActivity(intent);
                // Posting -40 makes every registered listener for that event finish, including any
                // other open instance of this screen; this instance finishes either way.
                EventDispatcher.getInstance().post(new EventDispatcher.ResponseEvent(-40));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onChorusProgress(final int mvId, int progress) {
        if (mvId != this.mvId) {
            return;
        }
        // A lost network only shows a toast; progress handling continues, and the toast repeats on
        // each callback while offline.
        if (!NetworkUtils.isNetworkConnected()) {
            MessageToast.showResource(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
        }

        // Progress is forwarded only when it rose by at least one since the last send, e.g. with
        // last 10 a repeat 10 is dropped and 11 is sent and stored; lower values are dropped too.
        if (progress - lastProgress >= 1) {
            lastProgress = progress;

            final Message msg = handler.obtainMessage(1);
            msg.arg1 = progress;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onChorusFinished(final int mvId, boolean success) {
        // Failures are ignored here, so the mask stays on screen and downloaded stays false.
        if (success && mvId == this.mvId) {
            downloaded = true;
            final Message msg = handler.obtainMessage(2);
            msg.arg1 = 100;
            handler.sendMessage(msg);
        }
    }

    public void showRecordAgainDialog() {
        // Built once and reused until dismissDialogs clears it.
        if (recordDialog == null) {
            recordDialog = new ConfirmDialog(this);
            recordDialog.setContentResource(R.string.record_again);
            recordDialog.setNegativeButton(HSingApplication.getInstance().getString(R.string.continue_record), new ChorusDownloadRecordCancelListener(this));
            recordDialog.setPositiveButton(HSingApplication.getInstance().getString(R.string.exit), new ChorusDownloadExitDialogListener(this));
        }
        recordDialog.show();
    }

    public void showUndownloadedDialog() {
        if (undownloadDialog == null) {
            undownloadDialog = new ConfirmDialog(this);
            undownloadDialog.setContentResource(R.string.mv_undownload);
            undownloadDialog.setNegativeButton(getString(R.string.cancel), new ChorusDownloadUndownloadCancelListener(this));
            undownloadDialog.setPositiveButton(getString(R.string.ok), new ChorusDownloadFinishDialogListener(this));
        }
        undownloadDialog.show();
    }

    public void dismissDialogs() {
        if (recordDialog != null) {
            recordDialog.dismiss();
            recordDialog = null;
        }
        if (undownloadDialog != null) {
            undownloadDialog.dismiss();
            undownloadDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; the dialog shown depends on whether the download
        // completed, and its listeners decide what happens next.
        if (downloaded) {
            showRecordAgainDialog();
        } else {
            showUndownloadedDialog();
        }
    }

    @Override
    public void onEvent(EventDispatcher.ResponseEvent event) {
        switch (event.requestId) {
            case -40:
                finish();
                break;
        }
    }

    @Override
    public void onVideoDeleted(boolean success, int mvId) {

    }

    @Override
    public void onVideoInfo(int err, final int vid, VideoItem videoItem, Object requestParam) {
        // Only fills video when onCreate found none, so a later info update for the same id
        // neither replaces it nor reloads the lyrics.
        if (err == 0 && mvId == vid && video == null) {
            video = videoItem;
            ChorusManager.getInstance().loadChorusLyric(video);
            TitleBarHelper.setup(getToolbar(), this, video.getName(), backClickListener);
        }

        // 10010: 作品不存在
        if (mvId == vid && err == 10010) {
            // This check runs whether or not video is already set, so it also closes a screen that
            // has its item.
            MessageToast.showResource(this, R.string.work_not_exists);
            finish();
        }
    }
}
