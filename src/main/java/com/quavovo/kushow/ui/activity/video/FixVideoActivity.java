/*
 * Lets the user preview a captured video with a colour filter or a local MV clip, optionally mixed
 * with picked music or a dub track, then records the chosen result into a draft folder and opens
 * PublicWorkActivity with the work's details. onCreate reads the intent to set sourceMode (0 for a
 * shot video, 1 for a dub or draft with a dub) and restores draft state. initViews then builds the
 * grids and starts the first preview. A grid click either starts a FilterPlayer preview directly
 * or first runs an Mp3SoftDecoder whose completion arrives through onDecodeFinished. effectMode (1
 * filter, 2 MV) decides which player and which VideoRecorder are used. The four temp files are
 * shared by every player and recorder, and createTime names the draft folder that all saved output
 * goes into.
 */
package com.quavovo.kushow.ui.activity.video;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.event.EventDispatcher.ResponseEvent;
import com.quavovo.kushow.filterandrecord.audio.Mp3SoftDecoder;
import com.quavovo.kushow.filterandrecord.media.FilterFactory.FilterType;
import com.quavovo.kushow.filterandrecord.media.FilterPlayer;
import com.quavovo.kushow.filterandrecord.media.StoragePaths;
import com.quavovo.kushow.filterandrecord.media.VideoRecorder;
import com.quavovo.kushow.model.Dub;
import com.quavovo.kushow.model.MvMp4;
import com.quavovo.kushow.model.video.Draft;
import com.quavovo.kushow.model.video.FilterObject;
import com.quavovo.kushow.ui.activity.PublicWorkActivity;
import com.quavovo.kushow.ui.activity.SelectMusicActivity;
import com.quavovo.kushow.ui.adapter.FilterAdapter;
import com.quavovo.kushow.ui.adapter.GalleryFilterAdapter;
import com.quavovo.kushow.util.BitmapUtils;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.LocalResourceLoader;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.LyricDrawer;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.LyricView;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.views.video.ComposeProgressDialog;

import java.io.File;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class FixVideoActivity extends BasicActivity implements
        View.OnClickListener, EventDispatcher.EventCallback,
        Mp3SoftDecoder.DecodeListener, VideoRecorder.ProgressListener,
        FilterPlayer.FilterPlayerCallback {
    /**
     * Copied once from ApiUrls when the class loads.
     */
    private static final String mvDir = ApiUrls.mvDir;
    private RelativeLayout filterLayout;
    private RelativeLayout mvLayout;
    private RelativeLayout musicLayout;
    private ImageView filterIcon;
    private ImageView mvIcon;
    private ImageView musicIcon;
    private TextView filterText;
    private TextView mvText;
    private TextView musicText;
    GPUImageView surfaceView;
    /**
     * Set in readIntentData when the activity starts.
     */
    private long startTime;
    ComposeProgressDialog progressDialog;
    /**
     * Set when recording starts and cleared in onFinished, so a second "next" tap cannot start
     * another recording.
     */
    private boolean isSaving;
    float progressValue;
    private LoadingTextView effectLoadingView;
    private String musicId;
    /**
     * Index into filterObjects, kept so that switching tabs or returning from the music picker can
     * preview the same filter again.
     */
    int selectedFilterIndex;
    int selectedEffectIndex;
    /**
     * Id of the grid that started the music decode, kept for when decoding finishes.
     */
    int selectedGridId;
    String musicPath;
    private Mp3SoftDecoder mp3Decoder;
    String effectPath;
    ProgressBar progressBar;
    HorizontalScrollView effectScrollView;
    private GridView effectGrid;
    HorizontalScrollView filterScrollView;
    private GridView filterGrid;
    FilterAdapter filterAdapter;
    GalleryFilterAdapter effectAdapter;
    private Dub dub;
    LyricView lyricView;
    LyricDrawer lyricDrawer;
    /**
     * Dub audio path chosen by prepareDubAudio; a non-null value makes previews and recordings use
     * the decoded audio file.
     */
    String dubAudioPath;
    private ConfirmDialog backDialog;
    LoadingTextView loadingView;
    /**
     * Last id returned by the music picker, or 0 when nothing was picked; sent as get_mp3_id when
     * no draft is open.
     */
    private int musicIdFromResult;
    /**
     * The four temp files go to every FilterPlayer.start and VideoRecorder.start call; a draft
     * restore repoints them into that draft's folder.
     */
    File videoInfoFile;
    File timePtsFile;
    File videoFile;
    File audioFile;
    private Draft draft;
    private int typeFrom;
    private int thumbWidth;
    private int thumbSpacing;
    private int gridPadding;
    int screenWidth;
    private VideoRecorder filterRecorder;
    private VideoRecorder effectRecorder;
    /**
     * Lazily set to the current time by the first recording unless a draft already supplied it; it
     * names the draft folder and the .v and .cover files.
     */
    private long createTime;
    private Bitmap coverBitmap;
    /**
     * Remembered mute choice, reapplied to every new preview player through applyMuteState.
     */
    private boolean soundMuted;
    ImageView muteIcon;
    private ImageView resumeIcon;
    private ArrayList<BitmapDrawable> filterDrawables = null;
    private ArrayList<BitmapDrawable> filterPressedDrawables = null;
    private ArrayList<BitmapDrawable> filterIcons = null;
    private ArrayList<BitmapDrawable> filterPressedIcons = null;
    /**
     * Parallel to filterTypes and to the icon lists by position; buildFilterObjects takes its loop
     * bound from filterIcons, so these arrays need at least as many entries as filterIcons.
     */
    private int[] filterNameIds = { R.string.src_pic, R.string.skin_white,
            R.string.pure_color, R.string.moka, R.string.black_and_white,
            R.string.time, R.string.cool_color, R.string.sketch,
            R.string.morning_fog };

    /**
     * Label ids handed to GalleryFilterAdapter together with the MV drawables for the effect grid.
     */
    private int[] filterLabelIds = { R.string.src_pic,
            R.string.black_and_white, R.string.src_pic, R.string.src_pic,
            R.string.src_pic, R.string.black_and_white, R.string.src_pic,
            R.string.black_and_white, R.string.src_pic,
            R.string.src_pic };
    /**
     * Filter applied at each grid position; startFilterPreview takes the type from the
     * FilterObject built from this array.
     */
    private FilterType[] filterTypes = { FilterType.FILTER_NONE,
            FilterType.FILTER_Beauty, FilterType.FILTER_Contrast,
            FilterType.FILTER_Sepia, FilterType.FILTER_GrayScale,
            FilterType.FILTER_MonoChrome, FilterType.FILTER_RGB,
            FilterType.FILTER_Sketch, FilterType.FILTER_Haze };
    private ArrayList<FilterObject> filterObjects = null;
    FilterPlayer filterRenderer = null;
    FilterPlayer effectRenderer = null;
    FilterType currentFilterType = FilterType.FILTER_NONE;
    /**
     * 1 means the filter tab and filter player and recorder are active; 2 means the MV tab with
     * the effect player and recorder.
     */
    int effectMode = 1;
    /**
     * 0 for a shot video (filter and MV tabs plus music), 1 for a dub video (filter tab only, dub
     * audio); set in readIntentData.
     */
    int sourceMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fix_video);

        TitleBarHelper.setup(getToolbar(), this, R.string.edit_video, backClickListener);
        TitleBarHelper.setStatusBarColor(this, 0xFF232D38);


        // Subscribes to the two event ids that onEvent handles: 110115 toggles playback and 110120
        // closes the screen.
        EventDispatcher.getInstance().register(this, new int[] { 110115,
                110120 });
        IntentFilter filter = new IntentFilter("action_finish_activity");
        // Order matters. buildFilterObjects reads the lists filled by loadFilterIcons, initViews
        // reads the dub, draft and sourceMode set by readIntentData and may repoint the files from
        // initOutputFiles, and bindClickListeners needs the views found in initViews.
        loadFilterIcons();
        initOutputFiles();
        buildFilterObjects();
        readIntentData();
        initViews();
        bindClickListeners();
    }

    /**
     * Pairs each loaded icon with its name id, filter type and pressed icon, so position i in
     * filterObjects matches position i in all four sources.
     */
    private void buildFilterObjects() {
        if (filterObjects == null) {
            filterObjects = new ArrayList<FilterObject>();
        } else {
            filterObjects.clear();
        }

        int size = filterIcons.size();
        for (int i = 0; i < size; i++) {
            FilterObject fto = new FilterObject(filterNameIds[i],
                    filterTypes[i], filterIcons.get(i),
                    filterPressedIcons.get(i));
            filterObjects.add(fto);
        }
    }


    /**
     * Default temp file locations; a draft restore in initViews replaces all four with files
     * inside that draft's folder.
     */
    private void initOutputFiles() {
        File path = new File(StoragePaths.tempDir);
        // A missing temp directory is only logged and not created here.
        if (!path.exists()) {
            Log.i("BasicActivity", "文件不存在");
        }
        videoInfoFile = new File(path, "videoinfo.tmp");
        timePtsFile = new File(path, "timepts.tmp");
        videoFile = new File(path, "video.tmp");
        audioFile = new File(path, "audio.tmp");
    }


    /**
     * Loads eight normal and eight pressed icons in the same order, so both lists stay aligned by
     * index with filterNameIds and filterTypes.
     */
    private void loadFilterIcons() {
        filterIcons = new ArrayList<BitmapDrawable>();
        filterIcons.add(new BitmapDrawable(getResources(), BitmapUtils
                .decodeResource(getResources(), R.drawable.src_pic, null)));
        filterIcons
                .add(new BitmapDrawable(getResources(), BitmapUtils
                        .decodeResource(getResources(), R.drawable.skin_white,
                                null)));
        filterIcons.add(new BitmapDrawable(getResources(), BitmapUtils
                .decodeResource(getResources(), R.drawable.pure_color, null)));
        filterIcons.add(new BitmapDrawable(getResources(), BitmapUtils
                .decodeResource(getResources(), R.drawable.moka, null)));
        filterIcons.add(new BitmapDrawable(getResources(), BitmapUtils
                .decodeResource(getResources(), R.drawable.black_and_white, null)));
        filterIcons.add(new BitmapDrawable(getResources(), BitmapUtils
                .decodeResource(getResources(), R.drawable.time, null)));
        filterIcons.add(new BitmapDrawable(getResources(), BitmapUtils
                .decodeResource(getResources(), R.drawable.cool_color, null)));
        filterIcons.add(new BitmapDrawable(getResources(), BitmapUtils
                .decodeResource(getResources(), R.drawable.sketch, null)));

        filterPressedIcons = new ArrayList<BitmapDrawable>();
        filterPressedIcons.add(new BitmapDrawable(getResources(), BitmapUtils
                .decodeResource(getResources(), R.drawable.src_pic_press, null)));
        filterPressedIcons.add(new BitmapDrawable(getResources(), BitmapUtils
                .decodeResource(getResources(), R.drawable.skin_white_press, null)));
        filterPressedIcons.add(new BitmapDrawable(getResources(), BitmapUtils
                .decodeResource(getResources(), R.drawable.pure_color_press, null)));
        filterPressedIcons.add(new BitmapDrawable(getResources(), BitmapUtils
                .decodeResource(getResources(), R.drawable.moka_press, null)));
        filterPressedIcons.add(new BitmapDrawable(getResources(), BitmapUtils
                .decodeResource(getResources(), R.drawable.black_and_white_press, null)));
        filterPressedIcons.add(new BitmapDrawable(getResources(), BitmapUtils
                .decodeResource(getResources(), R.drawable.time_press, null)));
        filterPressedIcons.add(new BitmapDrawable(getResources(), BitmapUtils
                .decodeResource(getResources(), R.drawable.cool_color_press, null)));
        filterPressedIcons.add(new BitmapDrawable(getResources(), BitmapUtils
                .decodeResource(getResources(), R.drawable.sketch_press, null)));
    }


    /**
     * getAction() is dereferenced directly, so the starting intent must carry an action. A draft
     * action leaves sourceMode at 0 unless the draft has a dub id above 0.
     */
    private void readIntentData() {
        startTime = System.currentTimeMillis();
        Intent intent = getIntent();

        typeFrom = getIntent().getIntExtra("type_from", 0);
        String action = intent.getAction();
        dub = (Dub) getIntent().getSerializableExtra("dub_object");
        if (action.equals("from_mouth_show")) {
            sourceMode = 1;
        } else if (action.equals("from_shoot_video")) {
            sourceMode = 0;
        }
        if (action.equals("action_get_draft_data")) {

            draft = (Draft) intent.getSerializableExtra("get_draft_data");
            // isFirstExit starts as true from its field initializer, which runs before onCreate,
            // so this assignment holds: a screen opened from a draft closes on back without the
            // confirm dialog.
            isFirstExit = false;
            if (draft.dubId > 0) {
                sourceMode = 1;
            }
        }
    }

    /**
     * Stops any running decode and resolves the dub audio path. When no dub object came in, the
     * draft is dereferenced, so dub mode without a dub needs a draft. The draft path is tried
     * first and then the draft dub directory path, and a toast is shown if neither exists.
     * Decoding starts only when the resolved file exists, and its completion comes back through
     * onDecodeFinished.
     */
    private void prepareDubAudio() {
        if (mp3Decoder != null) {
            mp3Decoder.stopDecoding();
        }

        if (dub == null) {
            if (draft.dubId > 0) {
                String path = PathUtils.getDraftPath(draft);
                File dubFile = new File(path);
                if (dubFile.exists()) {
                    dubAudioPath = path;
                } else {
                    path = PathUtils.getDraftDubDirPath(draft);
                    dubFile = new File(path);
                    if (dubFile.exists()) {
                        dubAudioPath = path;
                    } else {
                        MessageToast.showResource(this, R.string.dub_mp3_no_exist);
                    }
                }
            }
        } else {
            dubAudioPath = PathUtils.getDubDirPath(dub);
        }

        if (dubAudioPath != null) {
            File dubAudioFile = new File(dubAudioPath);
            if (dubAudioFile.exists()) {
                mp3Decoder = new Mp3SoftDecoder();
                mp3Decoder.init(dubAudioPath, this);
                mp3Decoder.startAndWait();
            }
        }
    }

    private void initViews() {
        // Sizes in dp converted to pixels for the grid width formula; at a density of 3 they give
        // 232, 20 and 40 px.
        thumbWidth = DisplayUtil.dpToPx(this, 77.333336f);
        thumbSpacing = DisplayUtil.dpToPx(this, 6.6666665f);
        gridPadding = DisplayUtil.dpToPx(this, 13.333333f);
        surfaceView = (GPUImageView) findViewById(R.id.edit_video_surfaceview);
        progressBar = (ProgressBar) findViewById(R.id.edit_video_progress);
        effectLoadingView = new LoadingTextView(this);

        effectLoadingView.setImageSrc(R.drawable.loading);
        // The loading view wraps its content and sits centred over the preview.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        effectLoadingView.setLayoutParams(layoutParams);
        surfaceView.addView(effectLoadingView);

        loadingView = (LoadingTextView) findViewById(R.id.edit_video_loading_tv);
        loadingView.setImageSrc(R.drawable.loading);
        loadingView.show();

        muteIcon = (ImageView) findViewById(R.id.edit_video_mute_iv);
        resumeIcon = (ImageView) findViewById(R.id.edit_video_resume_iv);

        filterLayout = (RelativeLayout) findViewById(R.id.edit_video_filter_rlayout);
        mvLayout = (RelativeLayout) findViewById(R.id.edit_video_mv_rlayout);
        musicLayout = (RelativeLayout) findViewById(R.id.edit_video_music_rlayout);

        filterIcon = (ImageView) findViewById(R.id.edit_video_filter_iv);
        mvIcon = (ImageView) findViewById(R.id.edit_video_mv_iv);
        musicIcon = (ImageView) findViewById(R.id.edit_video_music_iv);

        filterText = (TextView) findViewById(R.id.edit_video_filter_tv);
        mvText = (TextView) findViewById(R.id.edit_video_mv_tv);
        musicText = (TextView) findViewById(R.id.edit_video_music_tv);

        lyricView = (LyricView) findViewById(R.id.lyric_view);
        // A dub loads its lyrics from the dub file path without scrolling.
        if (dub != null) {
            lyricView.setVisibility(View.VISIBLE);
            lyricDrawer = lyricView.getDrawer();
            lyricDrawer.setScrolling(false);
            lyricDrawer.loadLyrics(PathUtils.getDubFilePath(dub), false);
        }

        // For a draft with a dub, lyrics come from the draft video path when that file exists and
        // otherwise from the draft dub path. If both a dub object and such a draft are present,
        // this block runs after the one above and loads lyrics again.
        if ((draft != null) && (draft.dubId > 0)) {
            lyricView.setVisibility(View.VISIBLE);
            lyricDrawer = lyricView.getDrawer();
            lyricDrawer.setScrolling(false);
            String draftVideoPath = PathUtils.getDraftVideoPath(draft);
            File draftVideoFile = new File(draftVideoPath);
            if (draftVideoFile.exists()) {
                lyricDrawer.loadLyrics(draftVideoPath, false);
            } else {
                draftVideoPath = PathUtils.getDraftDubPath(draft);
                draftVideoFile = new File(draftVideoPath);
                if (draftVideoFile.exists()) {
                    lyricDrawer.loadLyrics(draftVideoPath, false);
                } else {
                    MessageToast.showResource(this, R.string.lryic_no_exist);
                }
            }
        }
        resizeSurface();
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        // Only shot videos get the MV drawables and effect grid; in dub mode effectGrid and
        // effectScrollView stay null.
        if (sourceMode == 0) {
            loadMvDrawables();
            setupFilterGrid();
            setupEffectGrid();
        } else {
            setupFilterGrid();
        }

        // Dub mode hides the MV and music tabs and the mute icon, leaving only filters.
        if (sourceMode == 1) {
            mvLayout.setVisibility(View.INVISIBLE);
            musicLayout.setVisibility(View.INVISIBLE);
            muteIcon.setVisibility(View.INVISIBLE);
        } else {
            musicLayout.setVisibility(View.VISIBLE);
            muteIcon.setVisibility(View.VISIBLE);
        }

        // Restores a draft by finding the filter whose id equals draft.effectId. On a match the
        // temp files, music and createTime come from the draft and that filter is previewed.
        // Without a match none of this runs and no preview is started from here.
        if (draft != null) {
            int size = filterObjects.size();
            int effectId = draft.effectId;
            for (int i = 0; i < size; i++) {
                FilterObject fto = filterObjects.get(i);
                if (fto.getFilterId() == effectId) {
                    videoInfoFile = new File(PathUtils.getDraftDir()
                            + File.separator + draft.createTime +File.separator+ "videoinfo.tmp");
                    videoFile = new File(PathUtils.getDraftDir() + File.separator
                            + draft.createTime +File.separator+ "video.tmp");
                    audioFile = new File(PathUtils.getDraftDir() + File.separator
                            + draft.createTime +File.separator+ "audio.tmp");
                    timePtsFile = new File(PathUtils.getDraftDir() + File.separator
                            + draft.createTime +File.separator+ "timepts.tmp");

                    // An mp3Id of 0 means no music. Any other id becomes a path, for example 5
                    // gives getMvMp3FileDir()/5.
                    if (draft.mp3Id == 0) {
                        musicId = null;
                        musicPath = null;
                    } else {
                        musicId = String.valueOf(draft.mp3Id);
                        musicPath = PathUtils.getMvMp3FileDir() + File.separator
                                + musicId;
                    }
                    createTime = draft.createTime;
                    selectedFilterIndex = i;
                    filterAdapter.setSelectedIndex(selectedFilterIndex);
                    filterAdapter.notifyDataSetChanged();
                    // The grid selection is set before the click handler runs, so the highlighted
                    // item matches the preview.
                    onFilterItemClick(filterGrid, i);
                    break;
                }
            }
        } else {
            // A new session starts on position 0, the first filter.
            onFilterItemClick(filterGrid, 0);
        }
    }

    /**
     * Makes the preview wrapper square, with both sides equal to the screen width, by editing its
     * existing layout params object.
     */
    private void resizeSurface() {
        View renderWrapper = findViewById(R.id.edit_video_surfaceview_layout);
        ViewGroup.LayoutParams params = renderWrapper.getLayoutParams();
        params.width = DisplayUtil.getScreenWidth(this);
        params.height = params.width;
    }

    /**
     * Copies each local MV's normal and pressed drawables into two lists, keeping null entries, so
     * list position i stays MV i. startEffectPreview relies on this when it maps position i to
     * file i + 1.
     */
    private void loadMvDrawables() {
        ArrayList<MvMp4> mvs = LocalResourceLoader.loadLocalMvs();

        filterDrawables = new ArrayList<BitmapDrawable>();
        filterPressedDrawables = new ArrayList<BitmapDrawable>();
        for (int i = 0; i < mvs.size(); i++) {
            BitmapDrawable normal = mvs.get(i).mDrawable;
            BitmapDrawable pressed = mvs.get(i).mPressedDrawable;
            if (normal == null) {
                filterDrawables.add(null);
            } else {
                filterDrawables.add(normal);
            }
            if (pressed == null) {
                filterPressedDrawables.add(null);
            } else {
                filterPressedDrawables.add(pressed);
            }
        }
    }

    private void setupEffectGrid() {
        effectGrid = ((GridView) findViewById(R.id.gridview_effect));
        effectScrollView = ((HorizontalScrollView) findViewById(R.id.scrollview_effect));
        effectScrollView.setHorizontalScrollBarEnabled(false);
        effectAdapter = new GalleryFilterAdapter(this, filterDrawables,
                filterPressedDrawables, filterLabelIds, 0);

        effectGrid.setAdapter(effectAdapter);

        // The grid is one row wide enough for every item: n thumbs, n - 1 gaps and the padding.
        // With 8 items, thumbWidth 232, thumbSpacing 20 and gridPadding 40 px, that is 8*232 +
        // 7*20 + 40 = 2036 px.
        int gridWidth = thumbWidth * filterDrawables.size()
                + thumbSpacing * (filterDrawables.size() - 1) + gridPadding;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                gridWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

        effectGrid.setLayoutParams(params);
        effectGrid.setColumnWidth(thumbWidth);
        effectGrid.setHorizontalSpacing(thumbSpacing);
        // NO_STRETCH keeps each column at thumbWidth. One column per item keeps
        // the grid to a single row inside the HorizontalScrollView.
        effectGrid.setStretchMode(GridView.NO_STRETCH);
        effectGrid.setNumColumns(effectAdapter.getCount());
        effectGrid.setOnItemClickListener(new FixVideoEffectClickListener(this));
    }

    private void setupFilterGrid() {
        filterGrid = (GridView) findViewById(R.id.gridview_filter);
        filterScrollView = (HorizontalScrollView) findViewById(R.id.scrollview_filter);
        filterScrollView.setHorizontalScrollBarEnabled(false);

        // The grid width uses the same formula as the effect grid; with the eight built filter
        // objects the count is 8.
        filterAdapter = new FilterAdapter(this, filterObjects, 0);
        filterGrid.setAdapter(filterAdapter);
        int gridWidth = thumbWidth * filterObjects.size() + thumbSpacing
                * (filterObjects.size() - 1) + gridPadding;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                gridWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        filterGrid.setLayoutParams(params);
        filterGrid.setColumnWidth(thumbWidth);
        filterGrid.setHorizontalSpacing(thumbSpacing);
        filterGrid.setStretchMode(GridView.NO_STRETCH);
        filterGrid.setNumColumns(filterAdapter.getCount());
        filterGrid
                .setOnItemClickListener(new FixVideoFilterClickListener(this));
    }

    /**
     * With music selected, the preview does not start here: the music is decoded again and only
     * the grid id is kept. position is not used on that branch. Without music the MV preview
     * starts at once.
     */
    final void onEffectItemClick(AdapterView<?> parent, int position) {
        if (musicPath != null) {
            if (mp3Decoder != null) {
                mp3Decoder.stopDecoding();
            }
            mp3Decoder = (new Mp3SoftDecoder());
            mp3Decoder.init(musicPath, this);
            mp3Decoder.startAndWait();
            selectedGridId = parent.getId();
        } else {
            startEffectPreview(position);
        }
    }

    /**
     * Shot videos follow the same music-or-preview choice as onEffectItemClick. Dub videos always
     * decode the dub audio first and do not use position here. Any earlier decoder is stopped
     * before a new one replaces it.
     */
    final void onFilterItemClick(AdapterView<?> parent, int position) {

            if (sourceMode == 0) {
            if (musicPath != null) {
                if (mp3Decoder != null) {
                    mp3Decoder.stopDecoding();
                }
                mp3Decoder = (new Mp3SoftDecoder());
                mp3Decoder.init(musicPath, this);
                mp3Decoder.startAndWait();
                selectedGridId = parent.getId();
            } else {
                // 开始预览
                startFilterPreview(position);
            }
        } else if (sourceMode == 1) {
                prepareDubAudio();
        }
    }

    private void bindClickListeners() {
        filterLayout.setOnClickListener(this);
        mvLayout.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        surfaceView.setOnClickListener(this);
        muteIcon.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        MenuItem nextItem = paramMenu.add(0, R.id.next_step, 0,
                R.string.next_step);
        MenuItemCompat.setShowAsAction(nextItem,
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home releases recorders and players before the default handling; next_step is ignored
        // while a save is running.
        switch (item.getItemId()) {
            case android.R.id.home:
                releaseRecorders();
                break;
            case R.id.next_step:
                if (isSaving) {
                    return super.onOptionsItemSelected(item);
                }
                showProgressDialog();
                startRecordByMode();
                isSaving = true;
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Recorders are stopped before the players are released; each field is nulled so later calls
     * and the null checks in onFinished skip them.
     */
    final void releaseRecorders() {
        if (filterRecorder != null) {
            filterRecorder.stop();
            filterRecorder = null;
        }

        if (effectRecorder != null) {
            effectRecorder.stop();
            effectRecorder = null;
        }

        releaseRenderers();
    }

    /**
     * Called before every new preview so that at most one player uses the surface at a time.
     */
    final void releaseRenderers() {
        if (filterRenderer != null) {
            filterRenderer.release();
            filterRenderer = null;
        }

        if (effectRenderer != null) {
            effectRenderer.release();
            effectRenderer = null;
        }
    }

    /**
     * The dialog is created once and reused; it cannot be dismissed by touch or back, so
     * onFinished closes it.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ComposeProgressDialog(this,
                    R.style.myProgressDialog,
                    getString(R.string.fix_effect_progress));
        }
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    /**
     * Records with whichever mode was last previewed; any other effectMode value starts nothing.
     */
    private void startRecordByMode() {
        switch (effectMode) {
            case 1:
                startFilterRecord();
                break;
            case 2:
                startEffectRecord();
                break;
        }
    }

    /**
     * Pauses the MV preview and records the MV at effectPath. The output goes to
     * draftDir/createTime/createTime.v, so with createTime 1000 the file is draftDir/1000/1000.v.
     * The decoded audio file is mixed in when music or dub audio is set.
     */
    private void startEffectRecord() {
        if (effectRenderer != null) {
            effectRenderer.pause();
        }
        effectRecorder = new VideoRecorder(this, effectPath, this);

        // createTime is fixed by the first recording and reused afterwards, so a repeated save,
        // the cover and the extras sent to PublicWorkActivity all refer to the same folder.
        if (createTime == 0L) {
            createTime = System.currentTimeMillis();
        }
        String filePath = PathUtils.getDraftDir() + File.separator
                + createTime;
        if (!new File(filePath).exists()) {
            new File(filePath).mkdirs();
        }
        if ((musicPath != null) || (dubAudioPath != null)) {
            effectRecorder.setMusic("mp3_dec_audio.tmp");
        }
        effectRecorder.start(filePath + File.separator + createTime + ".v",
                videoInfoFile, timePtsFile, videoFile, audioFile);
    }

    /**
     * Records the current filter type into the same draft folder layout as startEffectRecord. In
     * dub mode the recorder is put into its paused state before it starts.
     */
    private void startFilterRecord() {
        if (filterRenderer != null) {
            filterRenderer.pause();
        }

        filterRecorder = new VideoRecorder(this, currentFilterType, this);
        if (sourceMode == 1) {
            filterRecorder.setPaused(true);
        }

        if (createTime == 0L) {
            createTime = System.currentTimeMillis();
        }
        String filePath = PathUtils.getDraftDir() + File.separator + createTime;
        if (!new File(filePath).exists()) {
            new File(filePath).mkdirs();
        }
        if ((musicPath != null) || (dubAudioPath != null)) {
            filterRecorder.setMusic("mp3_dec_audio.tmp");
        }
        filterRecorder.start(filePath + File.separator + createTime + ".v",
                videoInfoFile, timePtsFile, videoFile, audioFile);
    }

    /**
     * The selected tab gets the accent colour and the 16.6 size; the others are white at 16.
     */
    private void highlightTab(TextView textView) {
        textView.setTextColor(0xff1dd8b2);
    }

    private void whitenTab(TextView textView) {
        textView.setTextColor(0xffffffff);
    }

    private void enlargeTab(TextView textView) {
        textView.setTextSize(16.6f);
    }

    private void shrinkTab(TextView textView) {
        textView.setTextSize(16f);
    }

    /**
     * Filter and MV tabs release the other mode's player, switch effectMode, restyle the tabs and
     * preview the remembered selection. The music tab opens the picker with request code 18, which
     * onActivityResult handles.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_video_surfaceview:
                togglePlayback();
                break;
            case R.id.edit_video_mute_iv:
                toggleMute(true);
                break;
            case R.id.edit_video_filter_rlayout:
                // effectScrollView is checked for null because it exists only in shot-video mode,
                // while the filter tab is shown in both modes.
                if (effectRenderer != null) {
                    effectRenderer.release();
                    effectRenderer = null;
                }
                effectMode = 1;
                selectFilterTab();
                onFilterItemClick(filterGrid, selectedFilterIndex);
                if (effectScrollView != null) {
                    effectScrollView.setVisibility(View.GONE);
                }
                filterScrollView.setVisibility(View.VISIBLE);
                break;
            case R.id.edit_video_music_rlayout:
                Intent intent = new Intent(this, SelectMusicActivity.class);
                // The current music id is passed with action_get_music_name only when music is
                // set.
                if (!(TextUtils.isEmpty(musicId))) {
                    intent.putExtra("get_music_name", musicId);
                    intent.setAction("action_get_music_name");
                }
                startActivityForResult(intent, 18);
                overridePendingTransition(R.anim.activity_open,
                        R.anim.activity_close);
                break;
            case R.id.edit_video_mv_rlayout:
                if (filterRenderer != null) {
                    filterRenderer.release();
                    filterRenderer = null;
                }
                effectMode = 2;
                selectEffectTab();
                onEffectItemClick(effectGrid, selectedEffectIndex);
                effectScrollView.setVisibility(View.VISIBLE);
                filterScrollView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Stopping pauses the preview and shows the resume icon; onRestart resumes it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        pauseOnStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        resumeOnRestart();
    }

    /**
     * Each player is toggled on its own. Previews release both players before creating one, so
     * normally only one exists.
     */
    private void togglePlayback() {
        if (filterRenderer != null) {
            if (filterRenderer.isPaused()) {
                filterRenderer.resume();
                hideResumeIcon();
            } else {
                filterRenderer.pause();
                resumeIcon.setVisibility(View.VISIBLE);
            }
        }

        if (effectRenderer != null) {
            if (effectRenderer.isPaused()) {
                effectRenderer.resume();
                hideResumeIcon();
            } else {
                effectRenderer.pause();
                resumeIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideResumeIcon() {
        resumeIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Posts an icon update to the UI thread only when the mute icon is not activated.
     */
    private void resetMuteIconIfInactive() {
        if (!muteIcon.isActivated()) {
            runOnUiThread(new FixVideoResetActivatedRunnable(this));
        }
    }

    /**
     * The player's isMuted decides the new state. updateIcon only controls whether the filter
     * player path updates the icon and soundMuted; the effect player path always updates both.
     */
    private void toggleMute(boolean updateIcon) {
        if (filterRenderer != null) {
            if (!filterRenderer.isMuted()) {
                filterRenderer.setMuted(true);
                if (updateIcon) {
                    muteIcon.setActivated(true);
                    soundMuted = true;
                }
            } else {
                filterRenderer.setMuted(false);
                if (updateIcon) {
                    muteIcon.setActivated(false);
                    soundMuted = false;
                }
            }
        }

        if (effectRenderer != null) {
            if (!effectRenderer.isMuted()) {
                effectRenderer.setMuted(true);
                muteIcon.setActivated(true);
                soundMuted = true;
            } else {
                effectRenderer.setMuted(false);
                muteIcon.setActivated(false);
                soundMuted = false;
            }
        }
    }

    private void selectEffectTab() {
        shrinkTab(filterText);
        enlargeTab(mvText);
        shrinkTab(musicText);

        whitenTab(filterText);
        highlightTab(mvText);
        whitenTab(musicText);

        filterIcon.setVisibility(View.GONE);
        mvIcon.setVisibility(View.VISIBLE);
        musicIcon.setVisibility(View.GONE);
    }

    private void selectFilterTab() {
        enlargeTab(filterText);
        shrinkTab(mvText);
        shrinkTab(musicText);

        highlightTab(filterText);
        whitenTab(mvText);
        whitenTab(musicText);

        filterIcon.setVisibility(View.VISIBLE);
        mvIcon.setVisibility(View.GONE);
        musicIcon.setVisibility(View.GONE);
    }


    /**
     * Starts the MV preview for grid position index, which maps to file index + 1 in the MV
     * folder; for example position 2 gives getMvMp4Dir()/3. Both players are released first, a
     * missing file only shows a toast, and the remembered mute state is applied to the new player.
     */
    void startEffectPreview(int index) {
        progressBar.setProgress(0);
        effectLoadingView.show();
        effectMode = 2;
        releaseRenderers();

        hideResumeIcon();
        resetMuteIconIfInactive();

        effectPath = PathUtils.getMvMp4Dir() + File.separator + (index + 1);

        System.out.println(("文件路径：" + effectPath.toString()));
        effectLoadingView.hide();

        if (!(new File(effectPath).exists())) {
            MessageToast.showResource(this, R.string.effect_file_no_exist);
        } else {

            // The decoded music file is used only when musicPath is set; otherwise null is passed
            // for the audio.
            effectRenderer = new FilterPlayer(surfaceView, effectPath,
                    musicPath != null ? "mp3_dec_audio.tmp" : null,
                    this);
            loadingView.hide();
            effectRenderer.start(videoInfoFile, timePtsFile, videoFile,
                    audioFile);
            applyMuteState(effectRenderer);
        }
    }


    /**
     * Starts the filter preview for position index. Shot videos take decoded audio only when music
     * is set and reapply the mute state. Dub videos take it when a dub path exists and are set to
     * stop at the end, with no mute state applied.
     */
    void startFilterPreview(int index) {
        String audioMixPath = null;
        progressBar.setProgress(0);
        // Redraws the grid so the highlighted item follows the current selection before the player
        // is replaced.
        filterAdapter.notifyDataSetChanged();
        if ((effectLoadingView != null)
                && (effectLoadingView.getVisibility() == View.VISIBLE)) {
            effectLoadingView.hide();
        }

        effectMode = 1;
        releaseRenderers();
        hideResumeIcon();
        resetMuteIconIfInactive();
        currentFilterType = filterObjects.get(index).fType;

        if (sourceMode == 0) {
            filterRenderer = new FilterPlayer(surfaceView,
                    currentFilterType,
                    (musicPath != null) ? "mp3_dec_audio.tmp" : null,
                    this);
        } else if (sourceMode == 1) {
            // audioMixPath is always null here, so dub mode without a dub path passes null for the
            // audio.
            filterRenderer = new FilterPlayer(surfaceView,
                    currentFilterType,
                    (dubAudioPath != null) ? "mp3_dec_audio.tmp" : audioMixPath,
                    this);
        }

        if (sourceMode == 0) {
            applyMuteState(filterRenderer);
        } else if (sourceMode == 1) {
            filterRenderer.setStopAtEnd(true);
        }

        loadingView.hide();
        filterRenderer.start(videoInfoFile, timePtsFile, videoFile, audioFile);
    }

    /**
     * Player callback; the handling is posted to the UI thread.
     */
    @Override
    public void onComplete() {
        runOnUiThread(new FixVideoCompleteRunnable(this));
    }

    /**
     * Keeps the player's mute state, the icon and soundMuted in step. The icon change goes through
     * runOnUiThread.
     */
    void applyMuteState(FilterPlayer renderer) {
        if (soundMuted) {
            renderer.setMuted(true);
            updateMuteIcon(true);
        } else {
            renderer.setMuted(false);
            updateMuteIcon(false);
        }
    }

    private void updateMuteIcon(boolean isActivate) {
        runOnUiThread(new FixVideoSetActivatedRunnable(this, isActivate));
    }

    /**
     * Scales the 0 to 1 fraction to an integer from 0 to 10000; for example 0.25 becomes 2500.
     */
    @Override
    public void onPlaybackProgress(float p) {
        runOnUiThread(new FixVideoProgressRunnable(this, (int) (10000.0F * p)));
    }

    /**
     * Recorder callback. It does nothing once the activity is finishing. Otherwise it stops the
     * active recorder, saves its last frame as the draft cover and then opens PublicWorkActivity
     * with the work's details. filterObjects is null after onDestroy, so the launch is skipped
     * then.
     */
    @Override
    public void onFinished() {
        if (!isFinishing()) {
            Logger.info("BasicActivity", "RecordFinish回調了");
            isSaving = false;
            if (filterRecorder != null) {
                filterRecorder.stop();
                showCover(filterRecorder.getLastFrame());
                filterRecorder = null;
            }

            if (effectRecorder != null) {
                effectRecorder.stop();
                showCover(effectRecorder.getLastFrame());
                effectRecorder = null;
            }

            if (filterObjects != null) {
                Intent workInfoIntent = new Intent(this,
                        PublicWorkActivity.class);

                workInfoIntent.putExtra("type_from", typeFrom);
                workInfoIntent.putExtra("get_create_time", createTime);
                // get_mp3_id is the music in use when a draft is open. Otherwise it comes from the
                // last music picker result, which is 0 when nothing was picked.
                if (sourceMode == 0) {
                    if (draft != null) {
                        workInfoIntent.putExtra("get_mp3_id",
                                musicId != null ? Integer.parseInt(musicId) : 0);
                        workInfoIntent.putExtra("get_desc", draft.draftDesc);
                    } else {
                        workInfoIntent.putExtra("get_mp3_id", musicIdFromResult);
                    }

                    workInfoIntent.putExtra("get_video_type", 0);
                    workInfoIntent.putExtra("get_effect_type", effectMode);

                    // The effect id is sent only in filter mode; in MV mode no get_effect_id extra
                    // is added.
                    if (effectMode == 1) {
                        workInfoIntent.putExtra("get_effect_id",
                                filterObjects.get(selectedFilterIndex)
                                        .getFilterId());
                    } else if (effectMode == 2) {
                    }
                } else if (sourceMode == 1) {
                    if (draft != null) {
                        workInfoIntent.putExtra("get_desc", draft.draftDesc);
                        workInfoIntent.putExtra("get_draft_id", draft.draftId);
                    }

                    workInfoIntent.putExtra("get_video_type", 1);

                    // Without a dub object the draft is dereferenced, so this path needs a draft;
                    // a draft dub id of 0 or below sends no dub extras.
                    if (dub == null) {
                        if (draft.dubId > 0) {
                            workInfoIntent.putExtra("get_dub_id", draft.dubId);
                            workInfoIntent.putExtra("get_dub_name",
                                    draft.dubName);
                        }
                    } else {
                        workInfoIntent.putExtra("get_dub_id", dub.mId);
                        workInfoIntent.putExtra("get_dub_name", dub.mName);
                    }

                    workInfoIntent.putExtra("get_effect_type", 1);
                    workInfoIntent.putExtra("get_effect_id",
                            filterObjects.get(selectedFilterIndex).getFilterId());
                    // Dub works always report filter mode with the selected filter, and 0 for
                    // get_mp3_id.
                    workInfoIntent.putExtra("get_mp3_id", 0);
                }
                workInfoIntent.setAction("action_get_work_info");
                // Closes the dialog opened by showProgressDialog before moving on.
                progressDialog.dismiss();
                startActivity(workInfoIntent);
            }
        }
    }

    /**
     * Converts the fraction to a percentage; for example 0.42 gives 42. Values below 100 post the
     * progress text update, and 100 or more posts the refresh runnable.
     */
    @Override
    public void onProgress(float p) {
        progressValue = p * 100.0F;
        if (progressValue < 100.0F) {
            runOnUiThread(new FixVideoProgressTextRunnable(this));
        } else if (progressValue >= 100.0F) {
            runOnUiThread(new FixVideoRefreshRunnable(this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 18:
                    // A music id of 0 clears the music. Any other id maps to getMvMp3FileDir()/id, so
                    // id 7 gives getMvMp3FileDir()/7.
                    musicIdFromResult = data.getIntExtra("get_music", 0);

                    if (musicIdFromResult == 0) {
                        musicId = null;
                        musicPath = null;
                    } else {
                        musicId = String.valueOf(musicIdFromResult);
                        musicPath = PathUtils.getMvMp3FileDir() + File.separator
                                + musicId;
                    }
                    Logger.info("BasicActivity", "獲取的MusicName" + musicId);

                    // Runs the current mode's selection again so the preview picks up the new
                    // music. In filter mode control falls through to default, which only breaks.
                    if (effectMode == 1) {
                        onFilterItemClick(filterGrid, selectedFilterIndex);
                    } else if (effectMode == 2) {
                        onEffectItemClick(effectGrid, selectedEffectIndex);
                        break;
                    }
                default:
                    break;
            }

        }
    }


    /**
     * Saves the frame as draftDir/createTime/createTime.cover, creating the folder first, and
     * passes 80 through to PathUtils.saveBitmap. createTime has to be set first, which the
     * recording methods do before any onFinished call.
     */
    public void showCover(Bitmap frame) {
        coverBitmap = frame;
        File coverFile = new File(PathUtils.getDraftDir() + File.separator
                + createTime);
        if (!coverFile.exists()) {
            coverFile.mkdirs();
        }
        coverFile = new File(PathUtils.getDraftDir() + File.separator
                + createTime, createTime + ".cover");

        PathUtils.saveBitmap(coverFile, coverBitmap, 80);
    }


    /**
     * Resumes any paused player, so a preview the user paused by hand also restarts after the
     * activity returns.
     */
    private void resumeOnRestart() {
        if (filterRenderer != null) {
            if (filterRenderer.isPaused()) {
                filterRenderer.resume();
                hideResumeIcon();
            }
        }

        if (effectRenderer != null) {
            if (effectRenderer.isPaused()) {
                effectRenderer.resume();
                hideResumeIcon();
            }
        }
    }


    /**
     * Only a running player is paused, and the resume icon then tells the user a tap on the
     * surface resumes it.
     */
    private void pauseOnStop() {
        if (filterRenderer != null) {
            if (!filterRenderer.isPaused()) {
                filterRenderer.pause();
                resumeIcon.setVisibility(View.VISIBLE);
            }
        }

        if (effectRenderer != null) {
            if (!effectRenderer.isPaused()) {
                effectRenderer.pause();
                resumeIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Unregisters events, stops recorders, players and the decoder, and clears the icon and filter
     * lists. onFinished checks filterObjects for null so that a late callback does nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventDispatcher.getInstance().unregister(this);
        releaseRecorders();
        if (mp3Decoder != null) {
            mp3Decoder.stopDecoding();
            mp3Decoder = null;
        }
        if (filterIcons != null) {
            filterIcons.clear();
            filterIcons = null;
        }

        if (filterPressedIcons != null) {
            filterPressedIcons.clear();
            filterPressedIcons = null;
        }

        if (filterObjects != null) {
            filterObjects.clear();
            filterObjects = null;
        }
    }

    /**
     * A HOME key event releases recorders and players before the default key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HOME:
                releaseRecorders();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Decoder callback that follows a music or dub decode started by a grid click; the follow-up
     * work is posted to the UI thread.
     */
    @Override
    public void onDecodeFinished() {
        runOnUiThread(new FixVideoProcessRunnable(this));
    }

    /**
     * Sends the base class's back action through onBackPressed, so both paths share the
     * confirm-dialog rule.
     */
    @Override
    protected void goBack() {
        onBackPressed();
    }

    /**
     * True for a new session, so back asks for confirmation first; readIntentData sets it false
     * for drafts.
     */
    private boolean isFirstExit = true;

    @Override
    public void onBackPressed() {
        // A first exit shows the dialog; otherwise recorders and players are released before
        // finishing.
        if (isFirstExit) {
            showBackDialog();
        } else {
            releaseRecorders();
            finish();
        }
    }


    /**
     * Builds a new dialog on each call; the result of the choice is handled by the two listener
     * classes.
     */
    public void showBackDialog() {
        backDialog = new ConfirmDialog(this);
        backDialog.setContentGravity(Gravity.CENTER);
        backDialog.setContentResource(R.string.is_give_up_and_start_over);
        backDialog.setNegativeButton(getString(R.string.no), new FixVideoCancelListener(this));
        backDialog.setPositiveButton(getString(R.string.yes), new FixVideoExitListener(this));
        backDialog.show();
    }

    @Override
    public void onEvent(ResponseEvent event) {
        switch (event.requestId) {
            case 110115:
                togglePlayback();
                break;
            // event.data is cast to Integer and unboxed, so this event must carry a non-null
            // Integer. A value of 1 also posts event 110121 before the screen finishes.
            case 110120:
                releaseRecorders();
                if (((Integer) event.data).intValue() == 1) {
                    ResponseEvent exitEvent = new ResponseEvent(110121);
                    EventDispatcher.getInstance().post(exitEvent);
                }
                finish();
                break;
        }
    }
}
