/*
 * Drives a chorus recording: a ChorusRecorder is built from the item's downloaded video, a
 * FrameConsumer drawing on a square GL view, and the camera surface, while a lyric view scrolls
 * along. onCreate builds the views and a recorder, then shows a TimerDialog whose timeout posts
 * message 3, which starts the render thread and the recording. Recorder callbacks reach the views
 * only through handler messages: onProgress posts 1 to update the time and the progress bar, and
 * onFinished posts 2 to open ChorusPreviewActivity. currentTime is the shared clock, written by
 * onProgress and read by the lyric drawer through getPlaybackTime. Lifecycle callbacks, the play
 * button and headset changes pause the recorder or rebuild it.
 */
package com.quavovo.kushow.ui.activity.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.event.NetworkStateListener;
import com.quavovo.kushow.filterandrecord.camera.CameraSurfaceView;
import com.quavovo.kushow.chorus.render.FrameConsumer;
import com.quavovo.kushow.chorus.ChorusRecorder;
import com.quavovo.kushow.model.LyricObject;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.NumberFormatUtil;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.LyricDrawer;
import com.quavovo.kushow.views.LyricView;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.rtmplive.dialog.TimerDialog;

import java.io.File;
import java.util.ArrayList;

public class ChorusShootActivity extends BasicActivity implements Handler.Callback, View.OnClickListener,
        Animation.AnimationListener, ChorusRecorder.RecorderListener, NetworkStateListener,
        LyricDrawer.LyricTimeSource, TimerDialog.TimeoutListener {
    /**
     * Starts true and is cleared by stopRecordThread, together with an interrupt of recordThread.
     */
    public boolean running = true;
    private VideoItem videoItem;
    /**
     * Wall-clock time of the last progress message sent by onProgress; it starts at zero, so the
     * first progress call always posts.
     */
    private long lastUpdateTime;
    private RelativeLayout performerRl;
    private GLSurfaceView performerGlView;
    private CameraSurfaceView cameraSurfaceView;
    private ImageView performerIv;
    private RelativeLayout totalRl, recordRl, stopRl;
    RelativeLayout playRl;
    private TextView inTimeText;
    private TextView allTimeText;
    ProgressBar progressBar;
    LyricView lyricView;
    private LyricDrawer lyricDrawer;

    /**
     * Null until startRecorder finds a video file, and again after releaseRecorder; callers check
     * for null, or, as onStop does, rely on recordStarted, which is only set after a null check.
     */
    ChorusRecorder recorder;

    /**
     * The render loop thread; startRecordThread replaces it with a new one each time.
     */
    private Thread recordThread = null;
    /**
     * Built with this activity as its callback on the thread that creates the activity, so
     * messages 1 to 3 are handled in handleMessage on the main thread.
     */
    private Handler handler = new Handler(this);
    private ArrayList<LyricObject> lyrics = new ArrayList<>();

    private FrameConsumer performerRenderer;
    /**
     * Last recorder position given to onProgress; getPlaybackTime returns it to the lyric drawer,
     * and startRecorder resets it to zero.
     */
    private long currentTime;
    /**
     * While true, onAnimationEnd keeps chaining fade-in and fade-out, so the record dot blinks;
     * set by startRecorder and toggled by the play button.
     */
    boolean playing;
    private Animation fadeInAnim, fadeOutAnim;
    private ImageView cameraIv;
    private TimerDialog loadingDialog;
    /**
     * Set only once message 3 has started recording; decides whether onStop pauses the recorder
     * and whether onRestart rebuilds it.
     */
    private boolean recordStarted;
    ConfirmDialog exitDialog;
    ConfirmDialog backDialog;
    ConfirmDialog recordAgainDialog;
    ConfirmDialog insertHeadsetDialog;
    ConfirmDialog pushHeadsetDialog;
    /**
     * True from onStop until onRestart; onTimeout reads it so that recording is not started while
     * the screen is stopped.
     */
    private boolean paused;
    private ImageView shootPot;
    /**
     * Marks that the cover bitmap in background has already been fed to the current recorder.
     */
    boolean backgroundSet = false;
    Bitmap background = null;
    Runnable lyricRedrawTask = new ChorusShootInvalidateTask(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chorus_shoot);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoItem = (VideoItem) getIntent().getSerializableExtra("extra_data");
        // videoItem must be non-null here, since its name is read at once and its id and cover are
        // used when the views are built.
        TitleBarHelper.setup(getToolbar(), this, videoItem.getName(), backClickListener);
        // Registers for connection callbacks that arrive in onConnectionChanged; onDestroy removes
        // the listener.
        HSingApplication.getInstance().getHSingService().addClientListener(this);
        getToolbar().setBackgroundResource(R.drawable.bg_toolbar_gradient);
        // initViews must run before setLyrics below, because lyricDrawer is only obtained in
        // initRecordViews.
        initViews();
        bindClicks();
        // The same list is passed on to the preview screen when message 2 arrives.
        lyrics = (ArrayList<LyricObject>) getIntent().getSerializableExtra("extra_lyric");
        setLyrics(lyrics);
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean handled = true;
        if (!isFinishing()) {
            switch (message.what) {
                // Progress update: process is a fraction scaled by 10000 for the bar, so 0.25
                // becomes 2500, and curTime is formatted after the recording label.
                case 1:
                    Bundle data = message.getData();
                    float process = data.getFloat("process");
                    long timeValue = data.getLong("curTime");
                    String timeStr = NumberFormatUtil.formatTime(timeValue);
                    inTimeText.setText(HSingApplication.getInstance().getString(R.string.recording) + timeStr);
                    progressBar.setProgress((int) (process * 10000));
                    break;
                case 2:
                    // Recording finished: the lyrics and item go on to the preview screen, and
                    // this screen closes.
                    Intent intent = new Intent(ChorusShootActivity.this, ChorusPreviewActivity.class);
                    intent.putExtra("extra_lyric", lyrics);
                    intent.putExtra("extra_data", videoItem);
                    startActivity(intent);
                    finish();
                    stopBlink();
                    break;
                case 3:
                    // A timeout with no recorder, as when no video file was found, starts nothing.
                    if (recorder == null) {
                        break;
                    }
                    // Rewinds the lyrics to the first line and the middle of the screen before the
                    // render thread and recording start.
                    lyricDrawer.findLineIndex(0L);
                    lyricDrawer.setScrollY((float) (DisplayUtil.getScreenHeight() / 2));
                    startRecordThread();
                    recorder.startRecording();
                    recordStarted = true;
                    startBlink();
                    cameraIv.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            // Only reported as handled while the activity is finishing
            handled = false;
        }
        return handled;
    }

    public void initViews() {
        cameraIv = (ImageView) findViewById(R.id.camera_iv);
        initPerformer();
        initRecordViews();
        // Runs last because startRecorder uses performerRenderer and cameraSurfaceView from
        // initPerformer and playRl and allTimeText from initRecordViews.
        startRecorder();
    }

    /**
     * Builds a new recorder for the item's downloaded video and shows the loading dialog. The
     * dialog's timeout later posts message 3. If neither video file exists, only a toast is shown
     * and recorder is left null.
     */
    public void startRecorder() {
        // Tears down any earlier thread and recorder first, so a rebuild from onRestart starts
        // from nothing.
        stopRecordThread();
        releaseRecorder();
        recordStarted = false;
        // The dialog is made once and reused, so each later call just shows it again and restarts
        // its timeout.
        if (loadingDialog == null) {
            loadingDialog = new TimerDialog(this, R.style.myDialog);
            loadingDialog.setTimeoutListener(this);
        }
        loadingDialog.show();
        // Fall back to the partially downloaded file when the complete one is missing
        File vFile = new File(PathUtils.getFriendsVideoDir(), String.valueOf(videoItem.getId()) + ".v");
        boolean exist = vFile.exists();
        if (!exist) {
            vFile = new File(PathUtils.getFriendsVideoDir(), String.valueOf(videoItem.getId()) + ".v.temp");
            exist = vFile.exists();
        }
        if (exist) {
            // A 480 by 480 recorder, matching the square performer area that initPerformer sizes
            // to the screen width.
            recorder = new ChorusRecorder(480, 480,
                    this, performerRenderer, cameraSurfaceView, vFile.getPath());
            currentTime = 0L;
            // playing true with the play button unselected marks the running state before capture
            // begins.
            playing = true;
            playRl.setSelected(false);
            // The total time shows the recorder's duration, while the elapsed time is filled in by
            // message 1.
            allTimeText.setText(NumberFormatUtil.formatTime(recorder.getDuration()));
            recorder.startCapture();
            // The cover image is fed at most once, until releaseRecorder clears backgroundSet. If it
            // has not loaded yet, nothing is fed here.
            if (!backgroundSet && background != null) {
                recorder.feedFrame(background);
                backgroundSet = true;
            }
        } else {
            MessageToast.show(HSingApplication.getInstance(), R.string.file_no_exist);
        }
    }

    public void initPerformer() {
        performerRl = (RelativeLayout) findViewById(R.id.performer_rl);
        performerRl.setVisibility(View.VISIBLE);
        performerIv = (ImageView) findViewById(R.id.performer_iv);
        performerGlView = (GLSurfaceView) findViewById(R.id.performer_glsv);
        cameraSurfaceView = (CameraSurfaceView) findViewById(R.id.camera_sv);
        cameraSurfaceView.setup(1, 24);
        // The cover loads asynchronously, and its listener is handed this activity.
        ImageLoader.getInstance().loadImage(videoItem.getCover_img(), HSingApplication.plainDisplayOptions,
                new ChorusShootImageLoadListener(this));
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // Height is set to the screen width, so the performer area is square.
        performerRl.getLayoutParams().height = screenWidth;
        performerRl.requestLayout();
        // Drawing target for the performer video, handed to every recorder that startRecorder
        // builds.
        performerRenderer = new FrameConsumer(HSingApplication.getInstance(), performerGlView);
    }

    public void initRecordViews() {
        totalRl = (RelativeLayout) findViewById(R.id.chorus_shoot_total_rl);
        shootPot = (ImageView) findViewById(R.id.shoot_pot);
        inTimeText = (TextView) findViewById(R.id.chorus_shoot_intime);
        allTimeText = (TextView) findViewById(R.id.chorus_shoot_alltime);
        progressBar = (ProgressBar) findViewById(R.id.chorus_shoot_progress);
        recordRl = (RelativeLayout) findViewById(R.id.shoot_record_rl);
        playRl = (RelativeLayout) findViewById(R.id.shoot_play_rl);
        stopRl = (RelativeLayout) findViewById(R.id.shoot_stop_rl);
        fadeInAnim = AnimationUtils.loadAnimation(HSingApplication.getInstance(), R.anim.fade_in);
        fadeInAnim.setAnimationListener(this);
        fadeOutAnim = AnimationUtils.loadAnimation(HSingApplication.getInstance(), R.anim.fade_out);
        fadeOutAnim.setAnimationListener(this);
        lyricView = (LyricView) findViewById(R.id.lyric_view);
        lyricView.setShowLines(3);
        lyricDrawer = lyricView.getDrawer();
        // The drawer takes its time from getPlaybackTime, so the lyrics follow currentTime.
        lyricDrawer.setTimeSource(this);
        lyricDrawer.setFillHighlight(false);
    }

    public void bindClicks() {
        cameraIv.setOnClickListener(this);
        recordRl.setOnClickListener(this);
        playRl.setOnClickListener(this);
        stopRl.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HSingApplication.getInstance().getHSingService().removeClientListener(this);
        // Stops the thread and drops pending messages before the recorder is released, so a queued
        // message 1, 2 or 3 cannot run after destroy.
        stopRecordThread();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        releaseRecorder();
        dismissExitDialog();
        dismissBackDialog();
        dismissRecordAgainDialog();
        dismissExitDialog();
        dismissInsertHeadsetDialog();
        dismissPushHeadsetDialog();
        if (lyricView != null) {
            lyricView.release();
        }
    }

    /**
     * Stops the recorder and drops it. backgroundSet is cleared so a new recorder is fed the cover.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            recorder.stopCapture();
            recorder.stopVideoEncoding();
            backgroundSet = false;
            // release is called only when the recorder reports finished; in both cases the
            // reference is dropped and capture and encoding are stopped.
            if (recorder.isFinished()) {
                recorder.release();
            }
            recorder = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Setting paused makes a loading-dialog timeout that fires while stopped skip the start of
        // recording.
        paused = true;
        stopRecordThread();
        // A started recording is paused and the play button is marked, so tapping it later resumes
        // through onClick.
        if (recordStarted) {
            recorder.pause();
            playRl.setSelected(true);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        paused = false;
        // If recording never started, the recorder is rebuilt from scratch, which shows the
        // loading dialog again and waits for its timeout; a started recording stays paused until
        // the play button is tapped.
        if (!recordStarted) {
            progressBar.setProgress(0);
            startRecorder();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.camera_iv:
                if (recorder != null) {
                    recorder.switchCamera();
                }
                break;
            case R.id.shoot_record_rl:
                showRecordAgainDialog();
                break;
            case R.id.shoot_play_rl:
                if (recorder != null) {
                    // Toggle: resuming restarts the render thread and the blink, and pausing stops
                    // both; playing decides whether the blink keeps chaining.
                    if (recorder.isPaused()) {
                        playing = true;
                        recorder.resume();
                        playRl.setSelected(false);
                        startRecordThread();
                        startBlink();
                    } else {
                        playing = false;
                        recorder.pause();
                        playRl.setSelected(true);
                        stopRecordThread();
                        stopBlink();
                    }
                }
                break;
            case R.id.shoot_stop_rl:
                showExitDialog();
                break;
        }
    }

    @Override
    public void onProgress(float progress, long position) {
        currentTime = position;
        // Integer division throttles the posts: at least 20 ms must pass, since 19 ms gives 1,
        // which is not above 1, and 20 ms gives 2. currentTime is still updated on every call.
        if ((System.currentTimeMillis() - lastUpdateTime) / 10 > 1) {
            Message msg = handler.obtainMessage(1);
            Bundle data = new Bundle();
            data.putLong("curTime", position);
            data.putFloat("process", progress);
            msg.setData(data);
            handler.sendMessage(msg);
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onFinished() {
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onTimeout() {
        // The loading dialog has timed out; recording starts through message 3 unless the activity
        // is stopped.
        if (!paused) {
            handler.sendEmptyMessage(3);
        }
    }

    public void showExitDialog() {
        if (exitDialog == null) {
            // Built once and reused; dismissExitDialog clears the field, so the next show builds
            // it again.
            exitDialog = new ConfirmDialog(this);
            exitDialog.setSingleButton();
            exitDialog.setContentResource(R.string.dont_finish);
            exitDialog.setPositiveButton(HSingApplication.getInstance().getString(R.string.i_know),
                    new ChorusShootProgressDismissListener(this));
        }
        exitDialog.show();
    }

    public void dismissExitDialog() {
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
    }

    /**
     * Shown on back press instead of closing, so leaving always goes through this confirmation.
     */
    public void showBackDialog() {
        if (backDialog == null) {
            backDialog = new ConfirmDialog(this);
            backDialog.setContentResource(R.string.back_with_no_confirm);
            backDialog.setPositiveButton(HSingApplication.getInstance().getString(R.string.ok),
                    new ChorusShootExitDialogListener(this));
            backDialog.setNegativeButton(HSingApplication.getInstance().getString(R.string.cancel),
                    new ChorusShootWarningDismissListener(this));
        }
        backDialog.show();
    }

    public void dismissBackDialog() {
        if (backDialog != null) {
            backDialog.dismiss();
            backDialog = null;
        }
    }

    public void showRecordAgainDialog() {
        if (recordAgainDialog == null) {
            recordAgainDialog = new ConfirmDialog(this);
            recordAgainDialog.setContentResource(R.string.record_again);
            recordAgainDialog.setPositiveButton(HSingApplication.getInstance().getString(R.string.ok),
                    new ChorusShootStopDialogListener(this));
            recordAgainDialog.setNegativeButton(HSingApplication.getInstance().getString(R.string.cancel),
                    new ChorusShootCancelDialogListener(this));
        }
        recordAgainDialog.show();
    }

    public void dismissRecordAgainDialog() {
        if (recordAgainDialog != null) {
            recordAgainDialog.dismiss();
            recordAgainDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        showBackDialog();
    }

    private void setLyrics(ArrayList<LyricObject> lyrics) {
        // Resets the drawer to the first line and scrolls it to half the screen height.
        lyricDrawer.setLyrics(lyrics);
        lyricDrawer.findLineIndex(0L);
        lyricDrawer.setScrollY((float) (DisplayUtil.getScreenHeight() / 2));
        // No lines above and two below, which fits the three-line view set in initRecordViews.
        lyricDrawer.setVisibleAbove(0);
        lyricDrawer.setVisibleBelow(2);
    }

    @Override
    public long getPlaybackTime() {
        return currentTime;
    }

    public void stopRecordThread() {
        // The flag is cleared even when there is no thread yet.
        running = false;
        if (recordThread != null) {
            recordThread.interrupt();
        }
    }

    public void startRecordThread() {
        // Signals any earlier thread to stop before a new ChorusShootRenderLoop is started.
        stopRecordThread();
        recordThread = new Thread(new ChorusShootRenderLoop(this));
        recordThread.start();
    }

    public void startBlink() {
        // Starts the blink chain; onAnimationEnd then alternates the two animations for as long as
        // playing is true.
        shootPot.startAnimation(fadeInAnim);
    }

    public void stopBlink() {
        fadeInAnim.cancel();
        fadeOutAnim.cancel();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // When playing is false the chain ends after the current animation.
        if (playing) {
            if (animation == fadeInAnim) {
                shootPot.startAnimation(fadeOutAnim);
            } else if (animation == fadeOutAnim) {
                shootPot.startAnimation(fadeInAnim);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public void showInsertHeadsetDialog() {
        if (insertHeadsetDialog == null) {
            insertHeadsetDialog = new ConfirmDialog(this);
            insertHeadsetDialog.setSingleButton();
            insertHeadsetDialog.setContentResource(R.string.insert_headset_tip);
            insertHeadsetDialog.setPositiveButton(HSingApplication.getInstance().getString(R.string.continue_record),
                    new ChorusShootNextDialogListener(this));
        }
        insertHeadsetDialog.show();
    }

    @Override
    public void onConnectionChanged(boolean connected, boolean hasHeadsetBefore) {
        // In both cases the recorder is paused and the play button marked; connecting shows the
        // push-headset tip, and disconnecting shows the insert-headset tip.
        if (connected) {
            if (recorder != null) {
                recorder.pause();
            }
            playRl.setSelected(true);
            showPushHeadsetDialog();
        } else {
            if (recorder != null) {
                recorder.pause();
            }
            playRl.setSelected(true);
            showInsertHeadsetDialog();
        }
    }

    public void showPushHeadsetDialog() {
        if (pushHeadsetDialog == null) {
            pushHeadsetDialog = new ConfirmDialog(this);
            pushHeadsetDialog.setSingleButton();
            pushHeadsetDialog.setContentResource(R.string.push_headset_tip);
            pushHeadsetDialog.setPositiveButton(HSingApplication.getInstance().getString(R.string.continue_record),
                    new ChorusShootResetDialogListener(this));
        }
        pushHeadsetDialog.show();
    }

    public void dismissInsertHeadsetDialog() {
        if (insertHeadsetDialog != null) {
            insertHeadsetDialog.dismiss();
            insertHeadsetDialog = null;
        }
    }

    public void dismissPushHeadsetDialog() {
        if (pushHeadsetDialog != null) {
            pushHeadsetDialog.dismiss();
            pushHeadsetDialog = null;
        }
    }
}
