/*
 * Screen for recording video over a dub track while lyrics scroll above the camera preview. The
 * Dub from the intent, or one picked in DubActivity, is downloaded through DubManager.
 * onDownloadFinished then loads its lyric file and loops the track as a preview. The record button
 * replays the track without looping and starts the Recorder. The track's completion stops the
 * recorder, and Recorder.onFinished opens FixVideoActivity. Package-private fields are shared with
 * the helper runnables and dialog listeners, and a ticker thread posts PlaybackProgressTask to
 * refresh the lyrics and progress bar.
 */
package com.quavovo.kushow.ui.activity.dub;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.api.DubManager;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.filterandrecord.camera.CameraSurfaceView;
import com.quavovo.kushow.filterandrecord.media.Recorder;
import com.quavovo.kushow.model.Dub;
import com.quavovo.kushow.ui.activity.video.FixVideoActivity;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.LyricDrawer;
import com.quavovo.kushow.views.LyricView;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.views.video.KMusicMaskView;

import java.io.IOException;
import java.util.ArrayList;

public class MouthShowActivity extends BasicActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        View.OnClickListener,
        EventDispatcher.EventCallback,
        Recorder.RecorderCallback,
        DubManager.DubListener,
        LyricDrawer.LyricTimeSource {

    private CameraSurfaceView cameraView;

    private TextView tipText;
    private KMusicMaskView downloadProgressView;
    LyricView lyricView;
    ProgressBar progressBar;
    ImageView recordButton;

    private RelativeLayout libraryLayout;
    private LinearLayout footerLayout;

    /**
     * Created once in initViews and set to null only when the activity is destroyed or the user
     * gives up.
     */
    Recorder recorder;
    MediaPlayer mediaPlayer;

    private Dub dub;
    /**
     * Initial lyric scroll offset in pixels, from 20 dp; PlaybackProgressTask restores it during
     * the first second of playback.
     */
    int lyricMarginPx;

    LyricDrawer lyricDrawer;

    /**
     * Read by LyricTickerTask: true makes it post progress updates every 30 ms, false makes it
     * idle.
     */
    boolean playing;

    private MenuItem cameraMenuItem;
    private MenuItem flashMenuItem;

    private boolean recording;
    /**
     * Decides whether onFinished opens the video editor. It is set on record start and resume, and
     * cleared by back, give-up, and after the editor is launched.
     */
    boolean recordFinished;

    private ConfirmDialog giveUpDialog;

    /**
     * True after the user pauses with the record button. onStop then skips pausing again, and
     * onRestart leaves the paused UI as it is.
     */
    private boolean stoppedByUser;

    /**
     * The record button does nothing until this is true. Set by a successful download, a
     * successful 110114 event, or a restart while idle with the dub downloaded. Cleared when the
     * non-looping recording track completes or another dub is picked.
     */
    private boolean hasDubReady;

    /**
     * True once the current dub's files have finished downloading.
     */
    private boolean dubDownloaded;

    /**
     * At most one ticker thread is meant to run; startProgressThread interrupts the old one before
     * creating a new one.
     */
    private Thread progressThread;
    boolean progressRunning;

    /**
     * Posted to the UI thread by LyricTickerTask, so view updates never run on the ticker thread.
     */
    Runnable progressTask = new PlaybackProgressTask( this );

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_mouth_show );

        TitleBarHelper.setup( getToolbar(), this, "", backClickListener );
        TitleBarHelper.setStatusBarColor( this,  0xFF232D38 );

        DubManager.getInstance().addListener( this );
        // Event 110114 is the only event id this screen listens for; onEvent handles it.
        EventDispatcher.getInstance().register( this, new int[]{ 110114 } );

        initViews();
        bindClickListeners();
        loadDubFromIntent();
        // Keeps the display awake during preview and recording.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
    }

    /**
     * setIntent must come before loadDubFromIntent, because getIntent would otherwise still return
     * the first intent. The download mask is shown until the new dub finishes downloading.
     */
    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent( intent );

        downloadProgressView.setVisibility( View.VISIBLE );
        lyricView.setVisibility( View.INVISIBLE );
        setIntent( intent );
        loadDubFromIntent();
    }

    /**
     * Drops any playing track and marks the dub as not downloaded before asking DubManager for the
     * new one.
     */
    private void loadDubFromIntent() {
        if ( mediaPlayer != null ) {
            releasePlayer();
        }
        dubDownloaded = false;
        dub = (Dub) getIntent().getSerializableExtra( "dub_object" );
        requestDubDownload();
    }

    /**
     * With a null dub nothing happens. With no network only a toast is shown, and the download is
     * not retried on its own.
     */
    private void requestDubDownload() {
        if ( dub != null ) {
            if ( NetworkUtils.isNetworkConnected() ) {
                DubManager.getInstance().loadLyric( dub );
            }
            else {
                MessageToast.showResource( this, R.string.net_is_invalid_tip );
            }
        }
    }

    /**
     * The recorder is stopped before stopAll releases the player, and the lyric view is released
     * last because the ticker's posted task checks it for null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventDispatcher.getInstance().unregister( this );
        DubManager.getInstance().removeDub( dub );
        DubManager.getInstance().removeListener( this );
        if ( recorder != null ) {
            recorder.stop();
            recorder = null;
        }
        stopAll();

        if (lyricView != null) {
            lyricView.release();
            lyricView = null;
        }
    }

    /**
     * A user pause has already paused both playback and the recorder, so they are paused again
     * only when the stop came from elsewhere.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if ( !stoppedByUser ) {
            pauseOnStop();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The same icon onOptionsItemSelected sets after turning the flash off.
        flashMenuItem.setIcon( R.drawable.ic_flash_on );
        // While recording, the recorder was paused in onStop, so only the UI needs to show the
        // paused state. Otherwise reset to the idle preview and, once the dub is downloaded, reload
        // the lyrics and loop the track again. dub must be non-null here.
        if ( recording ) {
            if ( !stoppedByUser ) {
                updateRecordUi();
            }
        }
        else {
            recording = false;
            // The flash menu item is shown only when isBackCamera() is true, the same rule as in
            // onOptionsItemSelected.
            if ( cameraView.isBackCamera() ) {
                flashMenuItem.setVisible( true );
            }
            cameraMenuItem.setVisible(true);
            tipText.setText( R.string.click_start_imitate );
            recordButton.setImageResource( R.drawable.selector_mouth_show_play_btn );
            libraryLayout.setVisibility(View.VISIBLE);
            if ( dubDownloaded ) {
                hasDubReady = true;
                // For dub id 42 this loads <dubDir>/42.l for the lyrics and <dubDir>/42 for the
                // looping preview track.
                setupLyric( PathUtils.getDubDir() + "/" + String.valueOf( dub.mId ) + ".l" );
                playMusic( PathUtils.getDubDir() + "/" + dub.mId,
                    true );
            }
        }
    }

    private void pauseOnStop() {
        pausePlayback();
        if ( recorder != null ) {
            recorder.pause();
        }
    }

    /**
     * Must run in onCreate before the recorder or lyrics are used, since it creates the Recorder
     * and wires this activity as the lyric drawer's time source.
     */
    private void initViews() {
        lyricMarginPx = DisplayUtil.dpToPx( this, 20.0F );

        cameraView = (CameraSurfaceView) findViewById( R.id.mouth_show_surface_view );
        cameraView.setup( 1, 24 );
        downloadProgressView = (KMusicMaskView) findViewById(R.id.lyric_download_progress);
        lyricView = (LyricView) findViewById( R.id.lyric_view );
        libraryLayout = (RelativeLayout) findViewById( R.id.dub_lib_rlayout );
        footerLayout = (LinearLayout) findViewById( R.id.footer_shoot_video_llayout );
        progressBar = (ProgressBar) findViewById( R.id.mouth_show_progress );
        progressBar.setMax( 10000 );
        tipText = (TextView) findViewById( R.id.mouth_show_tip_tv );
        recordButton = (ImageView) findViewById( R.id.mouth_show_record_iv );

        layoutViews();

        // The recorder records from the camera view and reports back through this activity's
        // RecorderCallback methods.
        recorder = new Recorder( cameraView, this );
        recorder.setLimitEnabled( false );

        lyricDrawer = lyricView.getDrawer();
        // The drawer then asks getPlaybackTime for the current position whenever the lyric view
        // redraws.
        lyricDrawer.setTimeSource( this );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate( R.menu.menu_mouth_show, menu );
        cameraMenuItem = menu.findItem( R.id.menu_camera );
        flashMenuItem = menu.findItem( R.id.menu_flash );
        // Hidden until the camera is known to be the back one; the camera switch and onRestart
        // show it again.
        flashMenuItem.setVisible(false);
        return super.onCreateOptionsMenu( menu );
    }

    /**
     * Camera and flash taps act only while the recorder is stopped or paused; during active
     * recording they fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        Recorder.RecordState recordState = recorder.getState();
        if ( recordState == Recorder.RecordState.stop || recordState == Recorder.RecordState.pause) {
            switch ( item.getItemId() ) {
                case R.id.menu_camera:
                    if ( !cameraView.isCameraOpen() ) {
                        MessageToast.showResource( this, R.string.camera_not_allow );
                        return super.onOptionsItemSelected( item );
                    }

                    // After switching, the flash is synced and offered only on the back camera.
                    cameraView.switchCamera();
                    if ( cameraView.isBackCamera() ) {
                        cameraView.syncFlash();
                        flashMenuItem.setVisible( true );
                    }
                    else {
                        flashMenuItem.setVisible( false );
                    }
                    break;
                case R.id.menu_flash:
                    if ( !cameraView.isCameraOpen() ) {
                        MessageToast.showResource( this, R.string.camera_not_allow );
                        break;
                    }
                    if ( cameraView.isBackCamera() ) {
                        item.setVisible(true);
                        // toggleFlash flips the state, and the icon is then set to the opposite of
                        // the new state: on becomes off and shows ic_flash_on.
                        if ( cameraView.isFlashOn() ) {
                            cameraView.toggleFlash();
                            item.setIcon( R.drawable.ic_flash_on );
                        }
                        else {
                            cameraView.toggleFlash();
                            item.setIcon( R.drawable.ic_flash_off );
                        }
                    }
                    else {
                        item.setVisible( false );
                    }
                    break;
                default:
                    break;
            }
        }

        return super.onOptionsItemSelected( item );
    }

    private void bindClickListeners() {
        recordButton.setOnClickListener(this);
        libraryLayout.setOnClickListener(this);
    }

    /**
     * Camera view is screen width wide and 4:3 tall, e.g. 1080 → 1440 px. The footer is screen
     * height minus screen width minus action bar height, e.g. 1920 − 1080 − 168 = 672 px, pinned
     * to the bottom. The download mask and lyric view are each one screen width tall.
     */
    private void layoutViews() {
        RelativeLayout.LayoutParams cameraViewParams = (RelativeLayout.LayoutParams) cameraView
            .getLayoutParams();
        cameraViewParams.width = DisplayUtil.getScreenWidth(this);
        cameraViewParams.height = cameraViewParams.width * 4 / 3;
        cameraView.setLayoutParams( cameraViewParams );

        int actionBarHeight = (int) getResources().getDimension(R.dimen.action_bar_height);
        RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
            DisplayUtil.getScreenHeight( this ) - cameraViewParams.width - actionBarHeight );
        footerParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
        footerLayout.setLayoutParams( footerParams );

        RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) downloadProgressView
            .getLayoutParams();
        progressParams.height = DisplayUtil.getScreenWidth(this);

        RelativeLayout.LayoutParams lyricParams = (RelativeLayout.LayoutParams) lyricView
            .getLayoutParams();
        lyricParams.height = DisplayUtil.getScreenWidth(this);
        lyricParams.addRule(RelativeLayout.ABOVE, R.id.dub_lib_rlayout);
    }

    @Override
    public void onClick( View view ) {
        switch ( view.getId() ) {
            case R.id.dub_lib_rlayout:
                Intent intent = new Intent( this, DubActivity.class );
                intent.setAction( "from_mouth_show" );
                // Request code 17 is matched in onActivityResult to take the chosen dub.
                startActivityForResult( intent, 17 );
                break;
            case R.id.mouth_show_record_iv:   //"录制/暂停"
                // Nothing can be recorded without an open camera, so this check comes before any
                // state change.
                if ( !cameraView.isCameraOpen() ) {
                    MessageToast.showResource( this, R.string.camera_not_allow );
                    break;
                }

                // Taps are ignored until a dub is ready. While recording, one tap pauses or
                // resumes the player and the recorder together.
                if (hasDubReady) {
                    if ( recording ) {
                        if ( recorder.isPaused() ) {
                            resumePlayback();
                            recorder.resume();
                            recordFinished = true;
                            stoppedByUser = false;
                        }
                        else {
                            pausePlayback();
                            recorder.pause();
                            stoppedByUser = true;
                        }
                        updateRecordUi();
                    }
                    else {
                        // The recording pass plays the track without looping, so its completion
                        // ends the recording in onCompletion.
                        playMusic( PathUtils.getDubDir() + "/" + dub.mId,
                            false );
                        // playMusic releases the player and leaves it null when the file cannot be
                        // set as the data source. In that case recording is not started.
                        if ( mediaPlayer == null ) {
                            break;
                        }
                        recorder.start();
                        updateRecordUi();
                        recording = true;
                        recordFinished = true;
                        libraryLayout.setVisibility(View.INVISIBLE);

                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Must be called after the recorder's pause state changes. When paused it brings back the
     * camera and flash menus and the play icon. When recording it hides them and shows the pause
     * icon.
     */
    private void updateRecordUi() {
        if (recorder.isPaused()) {if (cameraView.isBackCamera()) {
                flashMenuItem.setVisible(true);
            }
            cameraMenuItem.setVisible(true);
            tipText.setText(R.string.click_resume_record);
            recordButton.setImageResource(R.drawable.selector_mouth_show_play_btn);
        }
        else {
            flashMenuItem.setVisible(false);
            cameraMenuItem.setVisible(false);
            tipText.setText(R.string.click_pause_change_pot);
            recordButton.setImageResource(R.drawable.selector_mouth_show_pause_btn);
        }
    }

    /**
     * Recorder callback when a recording ends. Nothing happens once the activity is finishing, and
     * the editor opens only when recordFinished is still true, which back and give-up clear first.
     */
    @Override
    public void onFinished() {
        if ( !isFinishing() ) {
            // View changes go through runOnUiThread so they run on the main thread.
            runOnUiThread( new ResetProgressTask( this ) );
            recording = false;
            if ( recordFinished ) {
                Intent intent = new Intent( this, FixVideoActivity.class );
                intent.setAction( "from_mouth_show" );
                intent.putExtra( "dub_object", dub );
                startActivity( intent );
                // Reset so a later stop cannot launch the editor a second time for the same take.
                recordFinished = false;
            }
            Logger.info( "record_progress", "============錄製完成===========" );
        }
    }

    @Override
    public void onProgress( float progress ) {
    }

    @Override
    public void onError( String errMsg ) {
        Logger.info( "record_error", errMsg );
    }

    @Override
    public long getPlaybackTime() {
        // Without a player, the lyrics stay at time 0.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * The lyric index is reset to time 0 and the scroll to the margin, so a reload always starts
     * from the first line.
     */
    private void setupLyric( String lyricFile ) {
        lyricDrawer.loadLyrics( lyricFile, false );
        lyricDrawer.findLineIndex( 0L );
        lyricDrawer.setScrollY( lyricMarginPx );
        lyricDrawer.setScrolling( true );
        lyricDrawer.setFillHighlight(true);
        lyricDrawer.setMirrored( true );
    }

    /**
     * Listeners are removed before release so the old player can no longer call back into this
     * activity, and the field is nulled because other methods use null to mean no player.
     */
    private void releasePlayer() {
        if ( mediaPlayer != null ) {
            mediaPlayer.setOnPreparedListener( null );
            mediaPlayer.setOnCompletionListener( null );
            mediaPlayer.setOnErrorListener( null );
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Always builds a fresh player. loop is true for the preview and false for the recording pass,
     * which is how onCompletion tells them apart.
     */
    private void createPlayer( boolean loop ) {
        releasePlayer();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setLooping( loop );
    }

    private void stopAll() {
        stopProgressThread();
        releasePlayer();
    }

    /**
     * playing is set first so the ticker posts updates once onPrepared starts it. The old ticker
     * is stopped here, and a new one starts only after the asynchronous prepare completes.
     */
    private void playMusic( String filePath, boolean loop ) {
        playing = true;
        stopProgressThread();
        createPlayer( loop );
        try {
            mediaPlayer.setDataSource( filePath );
            mediaPlayer.prepareAsync();
        } catch ( IOException e ) {
            e.printStackTrace();
            releasePlayer();
        }
    }

    /**
     * Only starts the player when it is not already playing; the playing flag wakes the ticker
     * either way.
     */
    private void resumePlayback() {
        playing = true;
        if ( mediaPlayer != null ) {
            if ( !mediaPlayer.isPlaying() ) {
                mediaPlayer.start();
            }
        }
    }

    private void pausePlayback() {
        playing = false;
        if ( mediaPlayer != null ) {
            if ( mediaPlayer.isPlaying() ) {
                mediaPlayer.pause();
            }

        }
    }

    /**
     * Called once the asynchronous prepare from playMusic finishes; the ticker starts just before
     * the audio does.
     */
    @Override
    public void onPrepared( MediaPlayer mediaPlayer ) {
        startProgressThread();
        mediaPlayer.start();
    }

    /**
     * A looping preview never reaches this branch. Only the end of the recording track stops the
     * ticker and the recorder and disables the record button until a new dub or event makes it
     * ready.
     */
    @Override
    public void onCompletion( MediaPlayer mediaPlayer ) {
        if ( !mediaPlayer.isLooping() ) {
            Log.d( "onCompletion", "mp3  play finish......." );
            stopProgressThread();
            if ( recorder != null ) {
                recorder.stop();
            }
            recordFinished = true;
            hasDubReady = false;
        }
    }

    @Override
    public boolean onError( MediaPlayer mediaPlayer, int i, int i1 ) {
        // Returning false lets MediaPlayer call onCompletion afterward, which ends a recording.
        return false;
    }

    /**
     * Interrupting ends LyricTickerTask's loop. A null thread means none has been started yet.
     */
    public void stopProgressThread() {
        progressRunning = false;
        if ( progressThread != null ) {
            progressThread.interrupt();
        }
    }

    public void startProgressThread() {
        stopProgressThread();
        progressThread = new Thread( new LyricTickerTask( this ) );
        progressThread.start();
    }

    @Override
    public void onHotMusicLoaded( int start, ArrayList<Dub> dubs ) {

    }

    @Override
    public void onDubInfoLoaded( Dub dub ) {

    }

    /**
     * DubManager is shared, so progress for other dubs is ignored by comparing ids with the
     * current dub.
     */
    @Override
    public void onDownloadProgress( int dubId, int progress ) {
        if ( dub.mId == dubId ) {
            if ( !isFinishing() ) {
                if ( dubId == dub.mId ) {
                    downloadProgressView.setDownloadProgress( progress );
                }
            }
        }
    }

    /**
     * A failed download leaves the mask visible and the record button inactive. A successful one
     * swaps the mask for the lyrics and starts the looping preview.
     */
    @Override
    public void onDownloadFinished( int dubId, boolean success ) {
        if ( dub.mId == dubId ) {
            if ( success ) {
                hasDubReady = true;
                dubDownloaded = true;
                if ( !isFinishing() ) {
                    if ( dubId == dub.mId ) {
                        downloadProgressView.setVisibility( View.INVISIBLE );
                        lyricView.setVisibility( View.VISIBLE );
                        recordButton.setImageResource( R.drawable.selector_mouth_show_play_btn );
                        setupLyric( PathUtils.getDubDir() + "/" + String.valueOf( dub.mId ) + ".l" );
                        playMusic( PathUtils.getDubDir() + "/" + dub.mId,
                            true );
                    }
                }
            }
        }
    }

    /**
     * Routes the toolbar back action through the same logic as the system back key.
     */
    @Override
    protected void goBack() {
        onBackPressed();
    }

    /**
     * While recording, the user must confirm giving up. Otherwise recordFinished is cleared so a
     * late recorder finish cannot open the editor, and playback stops before leaving.
     */
    @Override
    public void onBackPressed() {
        if ( recording ) {
            showGiveUpDialog();
        }
        else {
            recordFinished = false;
            stopAll();
            super.onBackPressed();
        }
    }

    /**
     * A new dialog is built on each call. Cancel only closes it, and Sure goes to
     * ConfirmGiveUpListener.
     */
    private void showGiveUpDialog() {
        giveUpDialog = new ConfirmDialog(this );
        giveUpDialog.setTextSize( 17 );
        giveUpDialog.setContentResource( R.string.is_to_give_up_this_video );
        giveUpDialog.setNegativeButton(getString(R.string.cancel), new CancelDialogListener( this ) );
        giveUpDialog.setPositiveButton(getString(R.string.sure), new ConfirmGiveUpListener( this ) );
        giveUpDialog.create();
        giveUpDialog.show();
    }

    /**
     * Handles the dub picked in DubActivity under request code 17. The old dub is removed from
     * DubManager before switching, and the record button stays inactive until the new download
     * succeeds.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        if ( resultCode == RESULT_OK ) {
            switch ( requestCode ) {
                case 17:
                    Dub dub = (Dub) data.getSerializableExtra( "dub_object" );
                    if ( dub != null ) {
                        if ( mediaPlayer != null ) {
                            releasePlayer();
                        }
                        libraryLayout.setVisibility(View.VISIBLE);
                        downloadProgressView.setVisibility(View.VISIBLE);
                        lyricView.setVisibility(View.INVISIBLE);
                        DubManager.getInstance().removeDub( this.dub );
                        this.dub = dub;
                        hasDubReady = false;
                        dubDownloaded = false;
                        requestDubDownload();
                    }
                    break;
            }
        }
    }

    @Override
    public void onEvent( EventDispatcher.ResponseEvent event ) {
        switch ( event.requestId ) {
            case 110114:
                if ( event.success ) {
                    // A successful 110114 event resets the progress bar and lets the record button
                    // work again.
                    progressBar.setProgress( 0 );
                    hasDubReady = true;
                }
                break;
            default:
                break;
        }
    }
}
