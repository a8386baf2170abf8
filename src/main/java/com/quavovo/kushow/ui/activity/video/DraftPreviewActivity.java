/*
 * Plays a saved draft video into a TextureView under a fixed lyric overlay, with a play/pause
 * toggle, a seek bar and a publish button. Playback starts once the TextureView reports its
 * surface. The draft file is then given to the MediaPlayer and prepared asynchronously, and
 * onPrepared starts both playback and a background progress loop. The loop thread is started in
 * onPrepared or onStart and stopped in onStop or onDestroy, through the running flag plus an
 * interrupt. onPause only pauses the player. The seek bar records the position the user drags to
 * and applies it in a single seekTo when the finger lifts.
 */
package com.quavovo.kushow.ui.activity.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.model.video.Draft;
import com.quavovo.kushow.ui.activity.PublicWorkActivity;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.LyricDrawer;
import com.quavovo.kushow.views.LyricView;

import java.io.File;
import java.io.IOException;

//预览草稿
public class DraftPreviewActivity extends BasicActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, TextureView.SurfaceTextureListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * initViews sets its height equal to the window width, so the video area is square.
     */
    private RelativeLayout videoLayout;
    private RelativeLayout uploadLayout;
    private RelativeLayout previewPlayLayout;
    MediaPlayer mediaPlayer;
    private ImageView previewPlayIcon;
    private TextureView textureView;
    private Draft draft;
    private Surface surface;
    TextView inTimeText;
    TextView allTimeText;
    SeekBar progressSeekBar;
    LyricView mLyricView = null;
    LyricDrawer mLyricDrawer = null;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch, while the user is holding
     * the seek bar.
     */
    boolean seekTracking = false;
    /**
     * Last position dragged to by the user. seekTo applies it when tracking stops, so its unit is
     * the player's milliseconds.
     */
    private int progress;
    ConfirmDialog uploadDialog;

    /**
     * stopUpdateThread clears this flag and also interrupts the thread to end the progress loop.
     */
    public boolean running = true;
    private Thread updateThread = null;
    /**
     * Becomes true as soon as prepareAsync is issued, not when preparation finishes. Later surface
     * callbacks then only reattach the surface instead of loading the file again.
     */
    private boolean prepared = false;
    Runnable updateRunnable = new DraftPreviewProgressUpdateTask(
            this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_draft_preview);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The draft must arrive under "get_draft_data". Its dubName is read on the next line, so a
        // missing extra fails at this point.
        draft = (Draft) getIntent().getSerializableExtra("get_draft_data");
        TitleBarHelper.setup(getToolbar(), this, draft.dubName, backClickListener);

        initViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The player is stopped before its output surface is released, and it is released only
        // after the progress thread has been told to stop.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }

        if (surface != null) {
            surface.release();
        }

        dismissUploadDialog();
        stopUpdateThread();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Detaching the listener keeps a late surface callback from reaching this destroyed
        // activity.
        textureView.setSurfaceTextureListener(null);
        mLyricView.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mediaPlayer.pause();
        // A selected play icon marks the paused state, and it is cleared whenever playback starts.
        previewPlayIcon.setSelected(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopUpdateThread();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Before preparation has been requested there is nothing to track, and onPrepared starts
        // the loop itself.
        if (prepared)
            startUpdateThread();
    }

    public void initViews() {
        videoLayout = (RelativeLayout) findViewById(R.id.video_rl);

        textureView = (TextureView) findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(this);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        final int windowWidth = wm.getDefaultDisplay().getWidth();

        // Setting the height to the width makes the area square, for example 1080 by 1080 on a
        // screen 1080 pixels wide.
        videoLayout.getLayoutParams().height = windowWidth;
        videoLayout.requestLayout();

        previewPlayIcon = (ImageView) findViewById(R.id.preview_play_iv);
        previewPlayLayout = (RelativeLayout) findViewById(R.id.preview_play_rl);
        inTimeText = (TextView) findViewById(R.id.chorus_preview_intime);
        allTimeText = (TextView) findViewById(R.id.chorus_preview_alltime);
        progressSeekBar = (SeekBar) findViewById(R.id.chorus_preview_progress);
        progressSeekBar.setOnSeekBarChangeListener(this);
        uploadLayout = (RelativeLayout) findViewById(R.id.upload_rl);

        // 歌词
        mLyricView = (LyricView) findViewById(R.id.lyric_view);
        mLyricDrawer = mLyricView.getDrawer();
        mLyricDrawer.setShadowEnabled(true);
        mLyricDrawer.setScrolling(false);
        // The lyric file sits in the idol directory and is named after the dub id with a ".l"
        // suffix, so dub 42 reads "42.l".
        mLyricDrawer.loadLyricsScaled(PathUtils.getIdolDir() + File.separator + draft.dubId
                + ".l", false, LyricDrawer.TEXT_SIZE_MEDIUM, true);

        // The player is created only once, and its completion and preparation callbacks come back
        // to this activity.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
        }
    }

    public void setListeners() {
        uploadLayout.setOnClickListener(this);
        previewPlayLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preview_play_rl:
                if (mediaPlayer != null) {
                    // Switches between playing and paused and keeps the icon's selected state in
                    // step with the player.
                    if (mediaPlayer.isPlaying()) {
                        previewPlayIcon.setSelected(true);
                        mediaPlayer.pause();
                    } else {
                        previewPlayIcon.setSelected(false);
                        mediaPlayer.start();
                    }
                }
                break;

            case R.id.upload_rl:
                // If the app-wide draft has a non-zero id, another work counts as uploading and
                // only the notice dialog appears. Otherwise this draft is sent to the publish
                // screen.
                if (HSingApplication.draft != null && HSingApplication.draft.draftId != 0) {
                    showUploadDialog();
                } else {
                    Intent intent = new Intent(this, PublicWorkActivity.class);
                    intent.setAction("extra_public_work");
                    intent.putExtra("extra_draft_data", draft);
                    startActivity(intent);
                    // Posts response event -41 to the dispatcher's listeners before this screen
                    // closes.
                    EventDispatcher.getInstance()
                            .post(
                                    new EventDispatcher.ResponseEvent(
                                            -41));

                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        previewPlayIcon.setSelected(true);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The loop starts before playback so that progress is tracked from the first frame.
        startUpdateThread();
        mediaPlayer.start();
        previewPlayIcon.setSelected(false);
        mp.start();
    }

    /**
     * Both steps are needed: the flag stops a loop that checks it, and the interrupt wakes one
     * that is sleeping or blocked.
     */
    public void stopUpdateThread() {
        running = false;
        if (updateThread != null) {
            updateThread.interrupt();
        }
    }

    public void startUpdateThread() {
        // Stopping the old thread first keeps at most one progress thread alive for this activity.
        stopUpdateThread();
        this.updateThread = new Thread(new DraftPreviewProgressLoop(this));
        updateThread.start();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Each callback wraps the new SurfaceTexture in a fresh Surface, so the previous wrapper
        // is released first.
        if (this.surface != null)
            this.surface.release();

        this.surface = new Surface(surface);

        if (!prepared) {
            // Drafts with id 0 are not loaded. The path uses the creation time twice, so
            // createTime 12345 gives draftDir/12345/12345.mv.
            if (draft != null && draft.draftId != 0) {
                File file = new File(PathUtils.getDraftDir() + File.separator
                        + draft.createTime + File.separator + draft.createTime + ".mv");

                if (file.exists()) {
                    try
                    {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(file.getPath());
                        mediaPlayer.setSurface(this.surface);
                        mediaPlayer.prepareAsync();
                        prepared = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // The surface was recreated after being destroyed, so the player is pointed at the new
            // one and playback resumes.
            mediaPlayer.setSurface(this.surface);
            mediaPlayer.start();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mediaPlayer != null) {
            // Playback pauses here because its output surface is going away.
            mediaPlayer.pause();
        }

        // Returning true lets the TextureView release the SurfaceTexture. This class releases
        // only its own Surface wrapper, in onDestroy or on the next available callback.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are recorded here. Progress that code sets on the bar is ignored.
        if (fromUser) {
            this.progress = progress;
            progressSeekBar.setProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seekTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer != null) {
            // The seek happens once, on release, rather than at every step of the drag.
            mediaPlayer.seekTo(progress);
        }

        seekTracking = false;
    }

    private void showUploadDialog() {
        // The dialog is built on first use and reused until dismissUploadDialog drops it.
        if (uploadDialog == null) {
            uploadDialog = new ConfirmDialog(this);
            uploadDialog.setContentResource(
                    R.string.other_work_is_uploading);
            uploadDialog.setSingleButton();
            uploadDialog.setPositiveButton(
                    HSingApplication.getInstance()
                            .getString(R.string.i_know),
                    new DraftPreviewCancelDialogListener(this));
        }

        uploadDialog.show();
    }

    private void dismissUploadDialog() {
        if (uploadDialog != null) {
            uploadDialog.dismiss();
            // Clearing the reference makes the next showUploadDialog build a new dialog.
            uploadDialog = null;
        }
    }
}
