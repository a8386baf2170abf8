/*
 * Previews a chorus recording before it is saved, and composes the final media files. The video
 * and audio temp files are played through ChorusPlayer into the GLSurfaceView via FrameConsumer,
 * and the lyrics are redrawn from each progress callback. The user can shift the vocal timing in
 * 50 ms steps and set the vocal and accompaniment volumes; both settings are passed to the player
 * and later to ChorusMVComposer. Player and composer callbacks reach the UI through handler
 * messages 1 and 2 or through runOnUiThread tasks. onCreate must read the intent extras before
 * initAllViews, because initPlayerView hands the lyrics to the drawer.
 */
package com.quavovo.kushow.ui.activity.video;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.filterandrecord.media.StoragePaths;
import com.quavovo.kushow.chorus.ChorusMVComposer;
import com.quavovo.kushow.chorus.ChorusPlayer;
import com.quavovo.kushow.chorus.render.FrameConsumer;
import com.quavovo.kushow.model.LyricObject;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.model.video.Draft;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.NumberFormatUtil;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.LyricDrawer;
import com.quavovo.kushow.views.LyricView;
import com.quavovo.kushow.views.video.ComposeProgressDialog;
import com.quavovo.kushow.views.video.MoveVoiceProgressView;

import java.io.File;
import java.util.ArrayList;

/**
 * 修复页面
 *
 */
public class ChorusPreviewActivity extends BasicActivity
        implements Handler.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener, ChorusMVComposer.ComposerListener, ChorusPlayer.ChorusPlayerListener {
    /**
     * 矫正时间偏移默认值
     */
    private int voiceOffset = 1000;
    /**
     * Volumes are kept as 0..1 factors; the seek bars show them scaled by 1000, so 1.0 appears as
     * progress 1000.
     */
    private float musicVolume = 1.0f;
    private float humanVolume = 1.0f;
    /**
     * True while the user drags any of the three seek bars; handleMessage then stops moving
     * progressBar so the player does not fight the finger.
     */
    private boolean seeking;

    //------ video & lyrics
    VideoItem videoItem;
    /**
     * Both confirm dialogs are built lazily and set back to null on dismiss, so the next show
     * builds a fresh one.
     */
    ConfirmDialog backDialog;
    ConfirmDialog recordDialog;
    private ComposeProgressDialog composeDialog;
    boolean isPublic;
    ArrayList<LyricObject> lyrics;
    Draft draft;

    /**
     * 歌词容器
     */
    private LyricView lyricView;
    /**
     * 歌词画笔
     */
    private LyricDrawer lyricDrawer;

    /**
     * Created before preparePlayer, which passes it to the new ChorusPlayer as its render target.
     */
    private FrameConsumer frameConsumer;
    private ChorusPlayer player;
    /**
     * Set by onCompleted and never cleared; once true, every later preparePlayer reapplies the
     * current volumes.
     */
    private boolean playerReady;

    //-------------底部布局区域--------
    /**
     * 去录制
     */
    private RelativeLayout recordLayout;
    /**
     * 合成视频
     */
    private RelativeLayout publicLayout;
    /**
     * 仅保存视频
     */
    private RelativeLayout storeLayout;
    //----------移动录音区域的view
    private TextView voiceMoveText;
    /**
     * 矫正加
     */
    private Button forwardButton;
    /**
     * Lowers voiceOffset by 50, as forwardButton raises it; both clamp to 0..2000.
     */
    private Button backwardButton;
    private MoveVoiceProgressView voiceMoveView;
    //--------viewRoot-------

    /**
     * 视频播放View
     */
    private GLSurfaceView glView;
    /**
     * Current position, refreshed from handler message 1.
     */
    private TextView intimeText;
    /**
     * Total length, written once in initPlayerView from durationMs.
     */
    private TextView alltimeText;
    /**
     * 播放按钮
     */
    private ImageView playButton;
    /**
     * 歌曲播放进度条
     */
    private SeekBar progressBar;
    /**
     * 原声音量
     */
    private SeekBar humanVolumeBar;
    /**
     * 音乐音量
     */
    private SeekBar musicVolumeBar;
    /**
     * Read from the player right after prepare; it scales playback fractions and seek-bar
     * positions into milliseconds.
     */
    private long durationMs;
    /**
     * Time of the last progress message, used to throttle onPlayProgress.
     */
    private long lastUpdateTime;

    /**
     * composer handles modePublic and recordComposer handles any other mode; onDestroy finishes
     * whichever exists.
     */
    ChorusMVComposer composer;
    ChorusMVComposer recordComposer;
    /**
     * The mode is passed to the composer and echoed back in onProgress and onFinished; modePublic
     * maps to the first half of the dialog's percentage and modeStore to the second.
     */
    private final int modePublic = 0;
    private final int modeStore = 1;

    /**
     * Bound to the thread that creates the activity, so handleMessage runs there even when the
     * callbacks that post to it do not.
     */
    public Handler handler = new Handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chorus_preview);
        // Keeps the screen awake during playback and the long composition.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //接受参数
        videoItem = (VideoItem) getIntent().getSerializableExtra("extra_data");
        lyrics = (ArrayList<LyricObject>) getIntent().getSerializableExtra("extra_lyric");
        //初始化toolbar
        TitleBarHelper.setup(getToolbar(), this, videoItem.getName(), backClickListener);
        getToolbar().setBackgroundResource(R.drawable.bg_toolbar_gradient);
        initAllViews();
        bindClickListeners();
    }


    /**
     * Order matters: initProgressViews must run before initPlayerView, because initPlayerView
     * writes alltimeText; bindContainers must run before bindClickListeners, which onCreate calls
     * afterwards.
     */
    public void initAllViews() {
        initProgressViews();
        initPlayerView();
        initVoiceViews();
        initVolumeBars();
        bindContainers();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The progress bar works in 0..10000 units. For a fraction of 0.25, percent is 2500, and
        // with durationMs 200000 the time shown is 50000 ms. Case 2 turns the compose fraction
        // into 0..100 for the dialog.
        switch (msg.what) {
            case 1: {
                int percent = (int) ((float) msg.obj * 10000);
                long curms = Long.valueOf(durationMs * percent / 10000);
                if (!seeking) {
                    progressBar.setProgress(percent);
                }
                intimeText.setText(NumberFormatUtil.formatTime(curms));
                break;
            }
            case 2: {
                int percent = (int) ((float) msg.obj * 100);
                composeDialog.setProgressText(String.valueOf(percent));
                break;
            }
        }
        // Returning false marks the message as not fully handled; Handler's own handleMessage
        // still runs, and this class does not override it.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the player first stops further progress callbacks from posting into a dying
        // activity.
        releasePlayer();
        if (composer != null) {
            composer.finish();
            composer = null;
        }
        if (recordComposer != null) {
            recordComposer.finish();
            recordComposer = null;
        }
        dismissBackConfirm();
        dismissRecordConfirm();
        dismissComposeProgress();
        lyricView.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
        // A selected play button stands for the paused state, matching the toggle in onClick.
        playButton.setSelected(true);
    }

    //------------------容器的初始化----------------
    //----------初始化容器-----

    public void bindContainers() {
        //修复完成的操作可有三种，先去录制，或者合成发表，或者直接存起来
        recordLayout = (RelativeLayout) findViewById(R.id.preview_record_rl);
        publicLayout = (RelativeLayout) findViewById(R.id.preview_public_rl);
        storeLayout = (RelativeLayout) findViewById(R.id.preview_store_rl);
    }

    //------------------volume bar 的初始化----------
    public void initVolumeBars() {
        humanVolumeBar = (SeekBar) findViewById(R.id.preview_human_volumn_bar);
        musicVolumeBar = (SeekBar) findViewById(R.id.preview_music_volumn_bar);
        // Puts the bars at the stored volumes; with the defaults of 1.0 both start at 1000.
        musicVolumeBar.setProgress((int) (musicVolume * 1000));
        humanVolumeBar.setProgress((int) (humanVolume * 1000));
        musicVolumeBar.setOnSeekBarChangeListener(this);
        humanVolumeBar.setOnSeekBarChangeListener(this);
    }

    //---------------播放进度的初始化------------------
    public void initProgressViews() {
        playButton = (ImageView) findViewById(R.id.preview_play_iv);
        intimeText = (TextView) findViewById(R.id.chorus_preview_intime);
        alltimeText = (TextView) findViewById(R.id.chorus_preview_alltime);
        progressBar = (SeekBar) findViewById(R.id.chorus_preview_progress);
        progressBar.setOnSeekBarChangeListener(this);
    }

    //------------------播放显示区域的初始化--------------
    public void initPlayerView() {
        glView = (GLSurfaceView) findViewById(R.id.gpu_iv);
        frameConsumer = new FrameConsumer(HSingApplication.getInstance(), glView);
        // Makes the video area square, as tall as the screen is wide.
        glView.getLayoutParams().height = DisplayUtil.getScreenWidth();
        glView.requestLayout();
        //歌词渲染
        lyricView = (LyricView) findViewById(R.id.lyric_view);
        lyricDrawer = lyricView.getDrawer();
        lyricDrawer.setShadowEnabled(true);
        // The lyrics are not scrolled; onPlayProgress picks the current line by time instead.
        lyricDrawer.setScrolling(false);
        lyricDrawer.setLyrics(lyrics);
        // The player is created and prepared here, so durationMs is read immediately after
        // prepare.
        preparePlayer();
        durationMs = player.getDurationMs();
        alltimeText.setText(NumberFormatUtil.formatTime(durationMs));
    }

    //------------------移动声音提示的view-------------
    public void initVoiceViews() {
        voiceMoveText = (TextView) findViewById(R.id.voice_move_tv);
        forwardButton = (Button) findViewById(R.id.voice_forward_btn);
        backwardButton = (Button) findViewById(R.id.voice_backward_btn);
        voiceMoveView = (MoveVoiceProgressView) findViewById(R.id.voice_move_view);
    }

    //------------------------底部点击事件的绑定-----------------------
    public void bindClickListeners() {
        playButton.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        publicLayout.setOnClickListener(this);
        storeLayout.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        backwardButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The record, compose and store buttons pause or release playback before leaving the
        // preview; the offset buttons and the play button leave the player in place.
        switch (v.getId()) {
            case R.id.preview_record_rl:
                player.pause();
                playButton.setSelected(true);
                showRecordConfirm();
                break;
            case R.id.preview_public_rl:
                // The player is released before composing, which reads the same temp files; the
                // extra releasePlayer in startCompose then does nothing.
                releasePlayer();
                isPublic = true;
                // createDraft must come first, because startCompose builds every output path from
                // draft.createTime.
                createDraft();
                startCompose(modePublic);
                break;
            case R.id.preview_store_rl:
                releasePlayer();
                // Only isPublic differs from the branch above; both start composition in
                // modePublic.
                isPublic = false;
                createDraft();
                startCompose(modePublic);
                break;
            case R.id.voice_forward_btn:
                // The offset is stored as 0..2000 with 1000 meaning no shift, so the player
                // receives a signed value; at 1050 the call is seekTo(50).
                increaseOffset();
                if (player != null) {
                    player.seekTo(voiceOffset - 1000);
                }
                voiceMoveView.setProgress(voiceOffset);
                updateVoiceHint();
                break;

            case R.id.voice_backward_btn:
                decreaseOffset();
                if (player != null) {
                    player.seekTo(voiceOffset - 1000);
                }
                voiceMoveView.setProgress(voiceOffset);
                updateVoiceHint();
                break;
            //其实还是播放控制的那么几个按钮
            case R.id.preview_play_iv:
                // Each branch flips between paused and playing and updates the button to match.
                if (player != null) {
                    if (player.isPaused()) {
                        player.resume();
                        playButton.setSelected(false);
                    } else {
                        player.pause();
                        playButton.setSelected(true);
                    }
                }
                break;
        }
    }

    private void createDraft() {
        // createTime is both the draft folder name and the file name prefix, so the cover path is
        // <draftDir>/<t>/<t>.cover.
        draft = new Draft();
        draft.createTime = System.currentTimeMillis();
        draft.type = 1;
        draft.dubName = videoItem.getName();
        draft.dubId = videoItem.getId();
        draft.draftDesc = "";
        draft.cover = PathUtils.getDraftDir() + File.separator + draft.createTime + File.separator
                + draft.createTime + ".cover";
    }

    /**
     * 偏移限制在 0 到 2000 之间
     */
    private void decreaseOffset() {
        // Steps of 50 from the default of 1000 land exactly on 0 and 2000; the comparisons clamp
        // any other value to the range.
        if ((voiceOffset - 50) <= 0) {
            voiceOffset = 0;
        } else {
            voiceOffset -= 50;
        }
    }

    private void increaseOffset() {
        if ((voiceOffset + 50) >= 2000) {
            voiceOffset = 2000;
        } else {
            voiceOffset += 50;
        }
    }

    private void updateVoiceHint() {
        // The hint shows the distance from 1000. At 850 it reads the forward text with 150 ms; at
        // 1200 it reads the backward text with 200 ms; at exactly 1000 it shows the plain
        // move-voice prompt.
        if (voiceOffset < 1000) {
            voiceMoveText.setText(Html.fromHtml(getString(R.string.voice_forward)
                    + "<font color=#ec7f1e>" + (1000 - voiceOffset) + "</font>" + getString(R.string.ms)));
        } else if (voiceOffset > 1000) {
            voiceMoveText.setText(Html.fromHtml(getString(R.string.voice_backward)
                    + "<font color=#ec7f1e>" + (voiceOffset - 1000) + "</font>"
                    + getString(R.string.ms)));
        } else {
            voiceMoveText.setText(R.string.move_voice);
        }
    }

    final void startCompose(int mode) {
        // The dialog is shown before the work starts and is not cancelable, so the user cannot
        // return to a preview whose player is gone.
        showComposeProgress();
        releasePlayer();
        // The .mv and .star outputs both go inside the draft folder created just below, next to
        // the cover path from createDraft.
        File draftDir = new File(PathUtils.getDraftDir() + "/" + String.valueOf(draft.createTime));
        File mvFile = new File(PathUtils.getDraftDir() + "/" + String.valueOf(draft.createTime)
                + File.separator + draft.createTime + ".mv");
        File starFile = new File(PathUtils.getDraftDir() + "/" + String.valueOf(draft.createTime)
                + File.separator + draft.createTime + ".star");
        //尝试新建
        if (!draftDir.exists()) {
            draftDir.mkdirs();
        }
        // These are the same temp inputs that preparePlayer reads, plus camera.tmp, which only the
        // vocal-only branch uses as its video source.
        File cameraTmp = new File(StoragePaths.tempDir, "camera.tmp");
        File videoTmp = new File(StoragePaths.tempDir, "video.tmp");
        File audioTmp = new File(StoragePaths.tempDir, "audio.tmp");
        File videoInfoTmp = new File(StoragePaths.tempDir, "videoinfo.tmp");
        File timePtsTmp = new File(StoragePaths.tempDir, "timepts.tmp");
        File accomTmp = new File(StoragePaths.tempDir, "accom.tmp");
        if (mode == modePublic) {
            // The offset is passed as voiceOffset - 1000, a signed shift of -1000..1000, as in the
            // preview seeks. This composer takes video.tmp and writes the .mv file.
            composer = new ChorusMVComposer(HSingApplication.getInstance(), voiceOffset - 1000, this, mode);
            composer.setVocalVolume(humanVolume);
            composer.setAccompanyVolume(musicVolume);
            composer.start(mvFile.getPath(), videoInfoTmp, timePtsTmp, videoTmp, audioTmp, accomTmp);
        } else {
            recordComposer = new ChorusMVComposer(HSingApplication.getInstance(), voiceOffset - 1000, this, mode);
            recordComposer.setVocalVolume(humanVolume);
            recordComposer.setAccompanyVolume(musicVolume);
            // This branch keeps only the vocal and writes the .star file, using camera.tmp as its
            // video source.
            recordComposer.setVocalOnly(true);
            recordComposer.start(starFile.getPath(), videoInfoTmp, timePtsTmp, cameraTmp, audioTmp, accomTmp);
        }

    }

    //-----------bar item 的点击逻辑------------
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Set for any of the three bars; onStopTrackingTouch clears it after applying the change.
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Volume changes apply only when the drag ends, not on each step, since onProgressChanged
        // is empty.
        if (seekBar == musicVolumeBar) {
            // Progress 500 becomes 0.5; the music level goes to setVideoVolume and the vocal level
            // to setAudioVolume.
            musicVolume = seekBar.getProgress() / 1000.0f;
            if (player != null) {
                player.setVideoVolume(musicVolume);
            }
        } else if (seekBar == humanVolumeBar) {
            humanVolume = seekBar.getProgress() / 1000.0f;
            if (player != null) {
                player.setAudioVolume(humanVolume);
            }
        } else {
            if (player != null && durationMs != 0 && seekBar != null) {
                // Any other bar is the playback bar. Progress 5000 with durationMs 200000 gives
                // 5000*200000/10000 = 100000 ms, divided by 1000 gives 100, so seekAndSync gets
                // whole seconds. The long arithmetic keeps the product from overflowing int.
                player.seekAndSync((int) (seekBar.getProgress() * durationMs / 10000 / 1000));
            }
        }
        seeking = false;
    }

    //------------------player部分----------------------
    final void preparePlayer() {
        File videoTmp = new File(StoragePaths.tempDir, "video.tmp");
        File audioTmp = new File(StoragePaths.tempDir, "audio.tmp");
        File videoInfoTmp = new File(StoragePaths.tempDir, "videoinfo.tmp");
        File timePtsTmp = new File(StoragePaths.tempDir, "timepts.tmp");
        File accomTmp = new File(StoragePaths.tempDir, "accom.tmp");
        File keyFrameTmp = new File(StoragePaths.tempDir, "keyframe.tmp");
        // A new player is made on each call; reapplying the volumes only after an earlier
        // onCompleted keeps the user's levels instead of the player's defaults.
        player = new ChorusPlayer(frameConsumer, this);
        if (playerReady) {
            player.setVideoVolume(musicVolume);
            player.setAudioVolume(humanVolume);
        }
        player.prepare(videoInfoTmp, timePtsTmp, videoTmp, audioTmp, accomTmp, keyFrameTmp);
    }

    final void releasePlayer() {
        // The null check makes repeated calls harmless, and clearing the field lets other code
        // test player != null to know whether playback exists.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onCompleted() {
        // The refresh task runs on the UI thread, since this callback may arrive from the player's
        // own thread.
        playerReady = true;
        runOnUiThread(new ChorusPreviewRefreshTask(this));
    }

    @Override
    public void onPlayProgress(float progress) {
        // The fraction becomes milliseconds to pick the lyric line; postInvalidate is used because
        // it may be called off the UI thread.
        long curms = (long) (durationMs * progress);
        lyricDrawer.findLineIndex(curms);
        lyricView.postInvalidate();
        // Integer division by 10 makes this true only after at least 20 ms: 19 ms gives 1, 20 ms
        // gives 2. That caps messages at about one per 20 ms.
        if ((System.currentTimeMillis() - lastUpdateTime) / 10 > 1) {
            Message msg = handler.obtainMessage(1);
            msg.obj = progress;
            handler.sendMessage(msg);
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onFinished(int mode) {
        // The mode is passed along so the save task knows which composition has ended.
        runOnUiThread(new ChorusPreviewSaveTask(this, mode));
    }

    @Override
    public void onProgress(float progress, int mode) {
        // The two modes share one 0..1 bar: modePublic fills 0..0.5 and modeStore fills 0.5..1.
        // Store progress of 0.4 shows as 0.7, which the dialog displays as 70; any other mode
        // reports 0.
        float percent = 0;
        if (mode == modePublic) {
            percent = progress / 2;
        } else if (mode == modeStore) {
            percent = 0.5f + progress / 2;
        }
        Message msg = handler.obtainMessage(2);
        msg.obj = percent;
        handler.sendMessage(msg);
        Log.d("BasicActivity", " chorus compose progress : " + percent);
    }

    //----------------Normal dialog ---------------
    public void showBackConfirm() {
        // Reuses the dialog while it exists; its positive listener carries out the exit.
        if (backDialog == null) {
            backDialog = new ConfirmDialog(this);
            backDialog.setContentResource(R.string.back_with_no_store);
            backDialog.setPositiveButton(HSingApplication.getInstance().getString(
                    R.string.ok), new ChorusPreviewExitDialogListener(this));
            backDialog.setNegativeButton(HSingApplication.getInstance().getString(
                    R.string.cancel), new ChorusPreviewDismissListener(this));
        }
        backDialog.show();
    }

    public void dismissBackConfirm() {
        if (backDialog != null) {
            backDialog.dismiss();
            backDialog = null;
        }
    }

    public void showRecordConfirm() {
        // The positive listener moves on to recording and the negative one just closes the dialog.
        if (recordDialog == null) {
            recordDialog = new ConfirmDialog(this);
            recordDialog.setContentResource(R.string.record_with_no_store);
            recordDialog.setPositiveButton(HSingApplication.getInstance().getString(
                    R.string.ok), new ChorusPreviewNextDialogListener(this));
            recordDialog.setNegativeButton(HSingApplication.getInstance().getString(
                    R.string.cancel), new ChorusPreviewDismissNextListener(this));
        }
        recordDialog.show();
    }

    public void dismissRecordConfirm() {
        if (recordDialog != null) {
            recordDialog.dismiss();
            recordDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; leaving happens only through the confirm dialog's
        // positive button.
        showBackConfirm();
    }

    private void showComposeProgress() {
        if (composeDialog == null) {
            composeDialog = new ComposeProgressDialog(this, R.style.myProgressDialog,
                    getString(R.string.fix_effect_progress));
        }
        composeDialog.show();
        // Cancel on touch and on back are both turned off so that composition cannot be
        // interrupted from the dialog.
        composeDialog.setCanceledOnTouchOutside(false);
        composeDialog.setCancelable(false);
    }

    private void dismissComposeProgress() {
        if (composeDialog != null) {
            composeDialog.dismiss();
            composeDialog = null;
        }
    }

}
