/*
 * Bottom dialog for live accompaniment settings. Two seek bars set the voice and accompaniment
 * volumes, plus and minus buttons step a tone level, and four layouts pick a RecordingSession
 * scene. Each control writes straight to the RtmpLiveStreamer passed in. The dialog keeps only
 * toneLevel and the check marks as its own state, and updateChecks keeps exactly one scene marked.
 * Views are inflated in the constructor and attached to the window in onCreate.
 */
package com.quavovo.rtmplive.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mp3.decoder.RecordingSession;
import com.quavovo.kushow.R;
import com.quavovo.kushow.filterandrecord.media.RtmpLiveStreamer;
import com.quavovo.kushow.views.ThemedAlertDialog;

public class AccompaniedDialog extends ThemedAlertDialog implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private RtmpLiveStreamer controller;

    private View contentView;
    private TextView resetButton;
    private ImageView closeButton;
    private SeekBar showerVolumeBar;
    private SeekBar volumeBar;
    private ImageButton toneMinusButton;
    private ImageButton tonePlusButton;
    private LinearLayout recordLayout;
    private LinearLayout ktvLayout;
    private LinearLayout concertLayout;
    private LinearLayout musicLayout;
    private TextView toneText;
    private ImageView recordCheck;
    private ImageView ktvCheck;
    private ImageView concertCheck;
    private ImageView musicCheck;

    /**
     * Kept between -10 and 10 by the click handlers; the streamer receives the new value on every
     * press.
     */
    private int toneLevel = 0;

    private Context context;


    public AccompaniedDialog(Context context, RtmpLiveStreamer streamer) {
        super(context, R.style.Theme_Transparent);
        this.context = context;
        controller = streamer;
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Inflating here means the views exist before the first show, so they are ready when
        // onCreate attaches contentView.
        initViews();
    }


    private void initViews() {
        contentView = View.inflate(context, R.layout.dialog_accompanied, null);
        resetButton = (TextView) contentView.findViewById(R.id.dialog_accompanied_reset);
        resetButton.setOnClickListener(this);
        closeButton = (ImageView) contentView.findViewById(R.id.dialog_accompanied_close);
        closeButton.setOnClickListener(this);
        showerVolumeBar = (SeekBar) contentView.findViewById(R.id.dialog_accompanied_shower_volume);
        showerVolumeBar.setOnSeekBarChangeListener(this);
        volumeBar = (SeekBar) contentView.findViewById(R.id.dialog_accompanied_volume);
        volumeBar.setOnSeekBarChangeListener(this);
        toneMinusButton = (ImageButton) contentView.findViewById(R.id.dialog_accompanied_tone_minus);
        toneMinusButton.setOnClickListener(this);
        tonePlusButton = (ImageButton) contentView.findViewById(R.id.dialog_accompanied_tone_plus);
        tonePlusButton.setOnClickListener(this);
        recordLayout = (LinearLayout) contentView.findViewById(R.id.dialog_accompanied_record);
        recordLayout.setOnClickListener(this);
        ktvLayout = (LinearLayout) contentView.findViewById(R.id.dialog_accompanied_ktv);
        ktvLayout.setOnClickListener(this);
        musicLayout = (LinearLayout) contentView.findViewById(R.id.dialog_accompanied_music);
        musicLayout.setOnClickListener(this);
        concertLayout = (LinearLayout) contentView.findViewById(R.id.dialog_accompanied_concert);
        concertLayout.setOnClickListener(this);
        toneText = (TextView) contentView.findViewById(R.id.dialog_accompanied_tone);
        recordCheck = (ImageView) contentView.findViewById(R.id.dialog_accompanied_record_check);
        ktvCheck = (ImageView) contentView.findViewById(R.id.dialog_accompanied_ktv_check);
        concertCheck = (ImageView) contentView.findViewById(R.id.dialog_accompanied_concert_check);
        musicCheck = (ImageView) contentView.findViewById(R.id.dialog_accompanied_music_check);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setContentView(contentView);
        WindowManager.LayoutParams wl = window.getAttributes();
        // Full width, content height, anchored to the bottom of the screen.
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        wl.windowAnimations = R.style.ContributionDialogStyle;
        window.setAttributes(wl);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setOnKeyListener(new DialogKeyListener(this));
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.dialog_accompanied_reset:
                resetValues();
                break;
            case R.id.dialog_accompanied_close:
                this.dismiss();
                break;
            case R.id.dialog_accompanied_tone_minus:
                // At -10, a further press makes -11, which is clamped back to -10, and setTone is
                // called again with -10.
                toneLevel--;
                if(toneLevel < -10) toneLevel = -10;
                controller.setTone(toneLevel);
                // Concatenation turns the int into text, so -3 shows as "-3".
                toneText.setText("" + toneLevel);
                break;
            case R.id.dialog_accompanied_tone_plus:
                toneLevel++;
                if(toneLevel > 10) toneLevel = 10;
                controller.setTone(toneLevel);
                toneText.setText("" + toneLevel);
                break;
            case R.id.dialog_accompanied_record:
                // Each scene button sends its scene first, then shows only its own check mark.
                controller.setScene(RecordingSession.Scene.kRecordingStudio);
                updateChecks(recordCheck);
                break;
            case R.id.dialog_accompanied_ktv:
                controller.setScene(RecordingSession.Scene.kKTVRoom);
                updateChecks(ktvCheck);
                break;
            case R.id.dialog_accompanied_concert:
                controller.setScene(RecordingSession.Scene.kConcert);
                updateChecks(concertCheck);
                break;
            case R.id.dialog_accompanied_music:
                controller.setScene(RecordingSession.Scene.MusicHall);
                updateChecks(musicCheck);
                break;
            default:
                break;
        }
    }


    /**
     * Restores defaults: tone 0, both bars at 100, and the recording-studio check. The streamer is
     * reset through flushRecording rather than setScene.
     */
    private void resetValues() {
        toneLevel = 0;
        controller.flushRecording();
        updateChecks(recordCheck);
        controller.setTone(0);
        toneText.setText("0");
        // SeekBar calls onProgressChanged only when the value actually changes, so a bar already
        // at 100 sends no volume update here.
        showerVolumeBar.setProgress(100);
        volumeBar.setProgress(100);
    }


    /**
     * Shows the check on whichever of the four views matches stateView and dims its layout to 0.8
     * alpha; every other layout is restored to full alpha with its check hidden.
     */
    private void updateChecks(final View stateView) {
        if(stateView == recordCheck) {
            recordLayout.setAlpha(0.8f);
            recordCheck.setVisibility(View.VISIBLE);
        } else {
            recordLayout.setAlpha(1f);
            recordCheck.setVisibility(View.GONE);
        }

        if(stateView == ktvCheck) {
            ktvLayout.setAlpha(0.8f);
            ktvCheck.setVisibility(View.VISIBLE);
        } else {
            ktvLayout.setAlpha(1f);
            ktvCheck.setVisibility(View.GONE);
        }

        if(stateView == concertCheck) {
            concertLayout.setAlpha(0.8f);
            concertCheck.setVisibility(View.VISIBLE);
        } else {
            concertLayout.setAlpha(1f);
            concertCheck.setVisibility(View.GONE);
        }

        if(stateView == musicCheck) {
            musicLayout.setAlpha(0.8f);
            musicCheck.setVisibility(View.VISIBLE);
        } else {
            musicLayout.setAlpha(1f);
            musicCheck.setVisibility(View.GONE);
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(seekBar == showerVolumeBar) {
            // Progress is scaled to a fraction, so a bar at 50 sends 0.5f.
            controller.setRecordVolume(progress * 1.f / 100);
        } else if(seekBar == volumeBar) {
            controller.setAccompanyVolume(progress * 1.f / 100);
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
