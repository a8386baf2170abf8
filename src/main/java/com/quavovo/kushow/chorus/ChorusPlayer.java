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

    private AudioPlayer framePlayer;
    private ChorusAudioPlayer audioPlayer;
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
        framePlayer = new AudioPlayer(consumer, this);
        audioPlayer = new ChorusAudioPlayer();
        this.listener = listener;
    }

    public void prepare(File videoInfoFile, File timePtsFile, File videoFile,
                        File vocalFile, File accompanyFile, File keyFrameFile) {
        // Returns without touching any state if a required file is null; accompanyFile is
        // dereferenced below, so it must be non-null as well.
        if (videoInfoFile == null || timePtsFile == null || videoFile == null || vocalFile == null
                || accompanyFile == null) {
            return;
        }
        audioFinished = false;
        videoFinished = false;
        framePlayer.prepare(videoInfoFile, timePtsFile, videoFile, keyFrameFile);
        audioPlayer.prepare(accompanyFile.getPath(), vocalFile.getPath(), this);
        // Marks that the mixed-track player still needs its first play(), which onFirstFrameShown
        // triggers once.
        playing = true;
    }

    public void release() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }

        if (framePlayer != null) {
            framePlayer.release();
            framePlayer = null;
        }
        playing = false;
        audioFinished = false;
        videoFinished = false;
    }

    public void pause() {
        if (framePlayer != null) {
            framePlayer.pause();
        }

        if (audioPlayer != null) {
            audioPlayer.pause();
        }
        paused = true;
    }

    public void resume() {
        if (framePlayer != null) {
            framePlayer.resume();
        }

        if (audioPlayer != null) {
            audioPlayer.resumePlayback();
        }
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }


    public void setAudioVolume(float volume) {
        if (audioPlayer != null) {
            audioPlayer.setVocalVolume(volume);
        }
    }

    public void setVideoVolume(float volume) {
        if (audioPlayer != null) {
            audioPlayer.setAccompanyVolume(volume);
        }
    }

    /**
     * Only sets a delay on the mixed-track player and leaves framePlayer where it is; seekAndSync
     * moves both.
     */
    public void seekTo(int ms) {
        if (audioPlayer != null) {
            audioPlayer.setDelayMs(ms);
        }
    }

    /**
     * Holds the monitor so concurrent seeks cannot interleave pause, seek and resume. Must not be
     * called after release(), because both players are used without null checks.
     */
    public long seekAndSync(int ms) {
        synchronized (this) {
            pause();
            long position = framePlayer.seekTo(ms);
            // The mixed track follows whenever framePlayer found a keyframe, the one at 0 included;
            // -1 (no keyframe) leaves it where it was. Playback always ends resumed, even if it
            // was paused before.
            if (position >= 0) {
                audioPlayer.seekTo(position);
            }
            resume();
            return position;
        }
    }

    public long getDurationMs() {
        if (framePlayer != null) {
            return framePlayer.getDurationMs();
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
            audioPlayer.play();
            playing = false;
        }

    }

    @Override
    public void onFinished() {
        audioFinished = true;
        framePlayer.setAudioFinished(true);
        if (videoFinished && audioFinished && listener != null) {
            listener.onCompleted();
        }
    }

    @Override
    public void onProgress(float progress) {
        Log.d(TAG, " current progress " + progress);
        // Progress from the mixed track drives framePlayer's position.
        framePlayer.setProgress(progress);
        if (listener != null) {
            listener.onPlayProgress(progress);
        }
    }

    public static interface ChorusPlayerListener {
        void onCompleted();

        void onPlayProgress(float progress);
    }
}
