/*
 * Screen that records video from a camera preview, with a Recorder that reports back through
 * onProgress, onFinished and onError. Taps on the record button switch between start, pause and
 * resume. hasSegment decides whether a tap resumes the current take or starts a new one, and
 * whether back asks before leaving. The sure button appears once progress reaches 10 and stops the
 * recorder. onFinished then opens FixVideoActivity when needFix is set. A broadcast receiver for
 * "action_finish_activity" and event 110114 are registered in onCreate and released in onDestroy.
 */
package com.quavovo.kushow.ui.activity.video;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.api.MvManager;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.filterandrecord.camera.CameraSurfaceView;
import com.quavovo.kushow.filterandrecord.media.Recorder;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.MessageToast;

public class ShootVideoActivity extends BasicActivity  implements View.OnClickListener, EventDispatcher.EventCallback, Recorder.RecorderCallback {
    public static final String TAG = ShootVideoActivity.class.getSimpleName();


    private CameraSurfaceView cameraSurfaceView;
    private View footerLayout;
    ImageView toggleCameraButton;
    ImageView banExposureButton;


    private ProgressBar progressBar;
    TextView startShootDescText;
    ImageView recordButton;
    private ImageView cancelButton;
    ImageView sureButton;

    private ConfirmDialog giveUpDialog;

    //视频录制
    private boolean hasSegment = false;//是否录有视频片段
    /**
     * True only while frames are being captured. A paused take has recording false and hasSegment
     * true.
     */
    boolean recording;
    Recorder recorder;
    boolean needFix;//录制结束后是否进入FixVideoActivity
    private boolean recordFinished = false;//录制完成状态(配合onFinished()使用)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MvManager.getInstance().refreshMvs();
        setContentView(R.layout.activity_shoot_video);
        TitleBarHelper.setup(getToolbar(), this, R.string.shoot_video, backClickListener);
        TitleBarHelper.setStatusBarColor(ShootVideoActivity.this, 0xFF232D38);
        // onDestroy removes this registration again.
        EventDispatcher.getInstance().register(this, new int[]{110114});

        IntentFilter intentFilter = new IntentFilter("action_finish_activity");
        // This registration is paired with unregisterReceiver in onDestroy, so the receiver does
        // not leak.
        registerReceiver(finishReceiver, intentFilter);

        initViews();
        setClickListeners();

        // Keeps the display awake during long takes while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
        EventDispatcher.getInstance().unregister(this);
        // Cancels any open give-up dialog so its window does not outlive the activity.
        if (giveUpDialog != null) {
            giveUpDialog.cancel();
            giveUpDialog = null;
        }

        if (recorder != null) {
            recorder.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (recorder != null) {
            cameraSurfaceView.pauseRecording();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (recorder != null) {
            // After the recorder is paused, the UI goes into its paused state with the resume
            // hint. recording is now false, so the next record tap takes the resume branch.
            recorder.pause();
            pauseRecordUi();
            startShootDescText.setText(R.string.click_resume_record);
        }
    }

    /**
     * This is built at instance creation, so it already exists when onCreate registers it.
     */
    private BroadcastReceiver finishReceiver = new ShootVideoFinishReceiver(this);

    private void setClickListeners() {
        toggleCameraButton.setOnClickListener(this);
        banExposureButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
    }

    /**
     * Only onError with "audio" sets this to false. After that, the toggle, flash and record
     * buttons show a toast instead of acting.
     */
    private boolean microphoneAllowed = true;

    private void initViews() {
        cameraSurfaceView = (CameraSurfaceView) findViewById(R.id.shoot_video_surface_view);
        cameraSurfaceView.setup(0, 24);

        footerLayout = findViewById(R.id.footer_shoot_video_tool_layout);
        toggleCameraButton = (ImageView) footerLayout.findViewById(R.id.shoot_video_toggle_camera_iv);
        banExposureButton = (ImageView) footerLayout.findViewById(R.id.shoot_video_ban_exposure_iv);

        progressBar = (ProgressBar) findViewById(R.id.shoot_video_progress);
        startShootDescText = (TextView) findViewById(R.id.shoot_video_start_shoot_desc_tv);
        recordButton = (ImageView) findViewById(R.id.shoot_video_record_iv);
        cancelButton = (ImageView) findViewById(R.id.shoot_video_cancel_iv);
        sureButton = (ImageView) findViewById(R.id.shoot_video_sure_iv);
        // The button stays hidden and inactive until onProgress reports at least 10.
        sureButton.setClickable(false);
        sureButton.setVisibility(View.INVISIBLE);
        adjustPreviewLayout();
    }

    private void adjustPreviewLayout() {
        RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams) cameraSurfaceView.getLayoutParams();
        previewParams.width = DisplayUtil.getScreenWidth(this);
        // The height multiplies before dividing to keep precision. For a width of 1081 this gives
        // 4324/3 = 1441, while dividing first would give 1440.
        previewParams.height = previewParams.width * 4 / 3;

        RelativeLayout.LayoutParams cancelParams = (RelativeLayout.LayoutParams) footerLayout.getLayoutParams();
        // The footer sits so that its bottom edge lines up with a square as wide as the screen.
        // For example, a width of 1080 and a footer height of 200 give a top margin of 880.
        cancelParams.topMargin = DisplayUtil.getScreenWidth(this) - cancelParams.height;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shoot_video_toggle_camera_iv:
                if (!cameraSurfaceView.isCameraOpen()) {
                    MessageToast.show(this, R.string.camera_not_allow);
                    break;
                }
                if (!microphoneAllowed) {
                    MessageToast.show(this, R.string.microphone_not_allow);
                    break;
                }
                // After the switch, the flash button appears only on the back camera, once the
                // flash state is synced.
                cameraSurfaceView.switchCamera();
                // The flash control is offered only on the back camera, after syncing its state.
                if (cameraSurfaceView.isBackCamera()) {
                    cameraSurfaceView.syncFlash();
                    banExposureButton.setVisibility(View.VISIBLE);
                } else {
                    banExposureButton.setVisibility(View.GONE);
                }
                break;

            case R.id.shoot_video_ban_exposure_iv:
                if (!cameraSurfaceView.isCameraOpen()) {
                    MessageToast.show(this, R.string.camera_not_allow);
                    break;
                }
                if (!microphoneAllowed) {
                    MessageToast.show(this, R.string.microphone_not_allow);
                    break;
                }
                // Flash toggles only on the back camera. The button's activated state follows the
                // new flash state.
                if (cameraSurfaceView.isBackCamera()) {
                    if (cameraSurfaceView.isFlashOn()) {
                        cameraSurfaceView.toggleFlash();
                        banExposureButton.setActivated(false);
                    } else {
                        cameraSurfaceView.toggleFlash();
                        banExposureButton.setActivated(true);
                    }
                }
                break;

            case R.id.shoot_video_record_iv:
                // A tap while recording pauses the take and shows the camera controls again.
                // hasSegment stays true, so the next tap resumes.
                if (recording) {
                    recording = false;
                    toggleCameraButton.setVisibility(View.VISIBLE);
                    banExposureButton.setVisibility(View.VISIBLE);
                    recordButton.setActivated(false);
                    startShootDescText.setText(R.string.click_resume_record);
                    if (recorder != null) {
                        recorder.pause();
                    }
                } else {
                    if (!cameraSurfaceView.isCameraOpen()) {
                        MessageToast.show(this, R.string.camera_not_allow);
                        break;
                    }
                    if (!microphoneAllowed) {
                        MessageToast.show(this, R.string.microphone_not_allow);
                        break;
                    }

                    recording = true;
                    toggleCameraButton.setVisibility(View.INVISIBLE);
                    banExposureButton.setVisibility(View.INVISIBLE);
                    recordButton.setActivated(true);
                    startShootDescText.setText(R.string.tip_release_to_change_scene);
                    // needFix is set on every start or resume, so a later onFinished opens
                    // FixVideoActivity unless onBackPressed clears it.
                    needFix = true;

                    // After a finished take the bar still shows the old progress, so it is reset
                    // before new recording starts.
                    if (recordFinished)
                        resetProgress();//需重置进度条

                    // With a segment this tap resumes it. Otherwise a Recorder is created once,
                    // reused, and started.
                    if (hasSegment) {
                        if (recorder != null) {
                            recorder.resume();
                        }
                    } else {
                        if (recorder == null) {
                            recorder = new Recorder(cameraSurfaceView, this);
                        }
                        recorder.start();
                        hasSegment = true;
                    }
                }
                break;

            case R.id.shoot_video_sure_iv:
                // hasSegment is cleared first so a back press during the stop does not ask to give
                // up. needFix makes onFinished open the fix screen.
                hasSegment = false;
                needFix = true;
                if (recorder != null) {
                    recorder.stop();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sets only the paused look and flag. It does not pause the recorder itself.
     */
    public void pauseRecordUi() {
        recording = false;
        recordButton.setActivated(false);
        toggleCameraButton.setVisibility(View.VISIBLE);
        banExposureButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinished() {
        // View updates go through runOnUiThread, while the flags below are written on the thread
        // that calls this method.
        runOnUiThread(new ShootVideoStopRunnable(this));

        recordFinished = true;

        hasSegment = false;

        // Set by any record start or sure tap, and cleared only by a back press with no segment.
        if (needFix) {
            Intent intent = new Intent(this, FixVideoActivity.class);
            intent.setAction("from_shoot_video");
            startActivity(intent);
        }
    }

    private void resetProgress() {
        progressBar.setProgress(0);
    }

    @Override
    public void onProgress(float progress) {
        // The fraction is scaled and truncated. For example, 0.099 becomes 9 and keeps the sure
        // button hidden, while 0.10 becomes 10 and shows it.
        int p = (int) (progress * 100);
        progressBar.setProgress(p);
        if (p >= 10) {
            sureButton.setVisibility(View.VISIBLE);
            sureButton.setClickable(true);
        } else {
            sureButton.setVisibility(View.INVISIBLE);
            sureButton.setClickable(false);
        }
    }

    @Override
    public void onError(String reason) {
        // Only the "audio" reason is handled. Any other reason is ignored.
        if (reason.equals("audio")) {
            microphoneAllowed = false;
            runOnUiThread(new ShootVideoMicDeniedRunnable(this));
        }
    }

    @Override
    public void onBackPressed() {
        // With a segment recorded, a back press asks before leaving. Without one, needFix is
        // cleared before finishing so that no later onFinished opens the fix screen.
        if (hasSegment) {
            showGiveUpDialog();
        } else {
            needFix = false;
            finish();
        }
    }

    @Override
    protected void goBack() {
        // Toolbar back goes through the same give-up check as the system back key.
        onBackPressed();
    }

    private void showGiveUpDialog() {
        // A new dialog is built on every call and replaces the reference that onDestroy cancels.
        giveUpDialog = new ConfirmDialog(this);
        giveUpDialog.setTextSize(17);
        giveUpDialog.setContentResource(R.string.is_to_give_up_this_video);
        giveUpDialog.setNegativeButton(getString(R.string.cancel), new ShootVideoCancelListener(this));
        giveUpDialog.setPositiveButton(getString(R.string.sure), new ShootVideoExitListener(this));
        giveUpDialog.create();
        giveUpDialog.show();
    }

    @Override
    public void onEvent(EventDispatcher.ResponseEvent event) {
        switch (event.requestId) {
            case 110114:
                // A successful event clears the bar and the segment flag, so a back press no
                // longer asks and the next record tap starts a new take.
                if (event.success){
                    progressBar.setProgress(0);
                    hasSegment=false;
                }
                break;
            default:
                break;
        }
    }

}
