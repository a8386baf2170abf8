package com.quavovo.kushow.chorus;

import android.util.Log;

import com.quavovo.kushow.chorus.render.FrameConsumer;
import com.quavovo.kushow.filterandrecord.media.AudioPlayer;
import com.quavovo.kushow.filterandrecord.media.StoragePaths;

import java.io.File;

/**
 * 合唱作品播放
 */
public class ChorusPlayer implements ChorusAudioPlayer.PlayerListener, AudioPlayer.AudioPlayerListener {

    private AudioPlayer audioPlayer;
    private ChorusAudioPlayer mediaPlayer;
    private ChorusPlayerListener listener;
    private String TAG = "ChorusMVPlayer";
    private boolean audioFinished;
    private boolean videoFinished;
    private boolean playing;
    private boolean paused;

    /**
     * Creates the temp directory before the audio player is built.
     */
    public ChorusPlayer(FrameConsumer consumer, ChorusPlayerListener listener) {
        File folder = new File(StoragePaths.tempDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        audioPlayer = new AudioPlayer(consumer, this);
        mediaPlayer = new ChorusAudioPlayer();
        this.listener = listener;
    }

    public void prepare(File videoTmpFile, File audioTmpFile, File audioOrigFile,
                        File chorusAudioFile, File mixedAudioFile, File previewFile) {
        // Returns without touching any state if a required file is null; mixedAudioFile is
        // dereferenced below, so it must be non-null as well.
        if (videoTmpFile == null || audioTmpFile == null || audioOrigFile == null || chorusAudioFile == null
                || mixedAudioFile == null) {
            return;
        }
        audioFinished = false;
        videoFinished = false;
        audioPlayer.prepare(videoTmpFile, audioTmpFile, audioOrigFile, previewFile);
        mediaPlayer.prepare(mixedAudioFile.getPath(), chorusAudioFile.getPath(), this);
        // Marks that the mixed-track player still needs its first play(), which onFirstFrameShown
        // triggers once.
        playing = true;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        playing = false;
        audioFinished = false;
        videoFinished = false;
    }

    public void pause() {
        if (audioPlayer != null) {
            audioPlayer.pause();
        }

        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        paused = true;
    }

    public void resume() {
        if (audioPlayer != null) {
            audioPlayer.resume();
        }

        if (mediaPlayer != null) {
            mediaPlayer.resumePlayback();
        }
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }


    public void setAudioVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVocalVolume(volume);
        }
    }

    public void setVideoVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setAccompanyVolume(volume);
        }
    }

    /**
     * Only sets a delay on the mixed-track player and leaves audioPlayer where it is; seekAndSync
     * moves both.
     */
    public void seekTo(int ms) {
        if (mediaPlayer != null) {
            mediaPlayer.setDelayMs(ms);
        }
    }

    /**
     * Holds the monitor so concurrent seeks cannot interleave pause, seek and resume. Must not be
     * called after release(), because both players are used without null checks.
     */
    public long seekAndSync(int ms) {
        synchronized (this) {
            pause();
            long position = audioPlayer.seekTo(ms);
            // The mixed track follows only when audioPlayer reports a positive position, so a
            // result of 0 leaves it where it was. Playback always ends resumed, even if it was
            // paused before.
            if (position > 0) {
                mediaPlayer.seekTo(position);
            }
            resume();
            return position;
        }
    }

    public long getDurationMs() {
        if (audioPlayer != null) {
            return audioPlayer.getDurationMs();
        } else
            return 0;
    }

    @Override
    public void onVideoFinished() {
        videoFinished = true;
        // Completion fires once both sides have finished, from whichever callback arrives second.
        if (videoFinished && audioFinished && listener != null) {
            listener.onCompleted();
        }
    }

    @Override
    public void onFirstFrameShown(float offset) {
        // Only the first call after prepare() starts the mixed track; later calls are ignored.
        if (playing) {
            mediaPlayer.play();
            playing = false;
        }

    }

    @Override
    public void onFinished() {
        audioFinished = true;
        audioPlayer.setAudioFinished(true);
        if (videoFinished && audioFinished && listener != null) {
            listener.onCompleted();
        }
    }

    @Override
    public void onProgress(float progress) {
        Log.d(TAG, " current progress " + progress);
        // Progress from the mixed track drives audioPlayer's position.
        audioPlayer.setProgress(progress);
        if (listener != null) {
            listener.onPlayProgress(progress);
        }
    }

    public static interface ChorusPlayerListener {
        void onCompleted();

        void onPlayProgress(float progress);
    }
}
