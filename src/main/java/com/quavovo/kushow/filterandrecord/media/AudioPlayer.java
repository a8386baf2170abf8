package com.quavovo.kushow.filterandrecord.media;

import android.media.AudioTrack;
import android.util.Log;

import java.io.File;

/**
 * Plays a PCM file on a PlaybackTask thread, optionally mixing in looping music from
 * StoragePaths.tempDir.
 */
public class AudioPlayer {

    public interface PlaybackListener {
        void onPlaybackFinished();
    }

    boolean playing = true;
    boolean muted = false;
    boolean pausedFlag = false;
    private Thread thread;
    boolean hasMusic = false;

    FileStreamReader musicReader;
    boolean stopAtEnd = false;
    FileStreamReader reader;
    private String musicName = null;

    float musicVolume = 1.0F;
    float voiceVolume = 1.0F;

    AudioTrack track;
    Runnable playbackTask = new PlaybackTask(this);
    PlaybackListener listener;
    File file;

    public AudioPlayer(String name, PlaybackListener listener) {
        musicName = name;
        this.listener = listener;
    }

    public void start(File file) {
        if (musicName != null) {
            hasMusic = true;
            File musicFile = new File(StoragePaths.tempDir, musicName);
            musicReader = new FileStreamReader(musicFile);
            musicReader.open();
        }
        this.file = file;
        playing = true;
        pausedFlag = false;
        thread = new Thread(playbackTask);
        thread.start();
    }

    /**
     * Clearing the listener first means stop() does not trigger onPlaybackFinished. The join waits
     * at most 2 s.
     */
    public void stop() {
        listener = null;
        playing = false;
        pausedFlag = false;
        muted = false;
        try {
            if (thread != null) {
                thread.join(2000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (hasMusic) {
            musicReader.close();
        }
    }

    /**
     * pausedFlag makes the playback thread idle; pausing the track also stops output at once.
     */
    public void pause() {
        pausedFlag = true;
        if (track != null) {
            track.pause();
        }
    }

    public void resume() {
        pausedFlag = false;
        if (track != null) {
            try {
                track.play();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void setMute(boolean flag) {
        muted = flag;
        Log.d("AudioPlay", "set mute status " + muted);
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * When set, only music is played and playback ends with the music instead of looping.
     */
    public void setStopAtEnd(boolean flag) {
        this.stopAtEnd = flag;
    }

}
