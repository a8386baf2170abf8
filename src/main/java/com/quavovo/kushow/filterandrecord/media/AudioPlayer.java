package com.quavovo.kushow.filterandrecord.media;

import android.media.AudioTrack;
import android.util.Log;

import com.quavovo.kushow.chorus.render.FrameConsumer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Plays a PCM file on a PlaybackTask thread, optionally mixing in looping music from
 * StoragePaths.tempDir. Built with a FrameConsumer it plays a chorus take's video instead, on a
 * FramePlaybackTask thread paced by the audio progress that the owner passes to setProgress.
 */
public class AudioPlayer {

    public interface PlaybackListener {
        void onPlaybackFinished();
    }

    public interface AudioPlayerListener {
        void onVideoFinished();

        /**
         * Fires once, when the first video frame is shown, so the owner can start the audio.
         */
        void onFirstFrameShown(float offset);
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

    FrameConsumer consumer;
    AudioPlayerListener frameListener;
    RandomAccessFile videoFile;
    RandomAccessFile timeFile;
    /**
     * One row per keyframe: stream offset in video.tmp, summed frame durations (ms) and offset in
     * timepts.tmp.
     */
    private long[][] keyFrames = new long[0][];
    int durationMs;
    long playedMs;
    volatile float progress;
    volatile boolean audioFinished;

    public AudioPlayer(String name, PlaybackListener listener) {
        musicName = name;
        this.listener = listener;
    }

    public AudioPlayer(FrameConsumer consumer, AudioPlayerListener listener) {
        this.consumer = consumer;
        this.frameListener = listener;
    }

    /**
     * Chorus mode. videoInfo holds the frame count and duration in ms, timePts one 4-byte duration
     * per frame, video the length-prefixed H.264 frames and keyFrame one 20-byte row per IDR frame.
     * Playback starts at once; if a file cannot be read nothing plays.
     */
    public void prepare(File videoInfo, File timePts, File video, File keyFrame) {
        try {
            RandomAccessFile info = new RandomAccessFile(videoInfo, "r");
            try {
                info.readInt();
                durationMs = info.readInt();
            } finally {
                info.close();
            }
            RandomAccessFile keys = new RandomAccessFile(keyFrame, "r");
            try {
                keyFrames = new long[(int) (keys.length() / 20)][];
                for (int i = 0; i < keyFrames.length; i++) {
                    keyFrames[i] = new long[]{keys.readLong(), keys.readLong(), keys.readInt()};
                }
            } finally {
                keys.close();
            }
            videoFile = new RandomAccessFile(video, "r");
            try {
                timeFile = new RandomAccessFile(timePts, "r");
            } catch (IOException e) {
                videoFile.close();
                videoFile = null;
                throw e;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        playedMs = 0;
        progress = 0;
        audioFinished = false;
        playing = true;
        pausedFlag = false;
        thread = new Thread(new FramePlaybackTask(this));
        thread.start();
    }

    /**
     * The recorded duration in ms, known once prepare has read videoinfo.tmp.
     */
    public long getDurationMs() {
        return durationMs;
    }

    /**
     * Moves the video to the last keyframe at or before the given second (the first keyframe when
     * none is) and returns that keyframe's time in ms, or -1 when there is no keyframe.
     */
    public synchronized long seekTo(int seconds) {
        if (keyFrames.length == 0 || videoFile == null) {
            return -1;
        }
        long[] chosen = keyFrames[0];
        for (long[] key : keyFrames) {
            if (key[1] <= seconds * 1000L) {
                chosen = key;
            }
        }
        try {
            // The keyframe's own duration sits 4 bytes before the recorded timepts offset.
            long timePos = Math.max(0, chosen[2] - 4);
            timeFile.seek(timePos);
            playedMs = chosen[1] - timeFile.readInt();
            timeFile.seek(timePos);
            videoFile.seek(chosen[0]);
        } catch (IOException e) {
            e.printStackTrace();
        }
        progress = durationMs > 0 ? playedMs / (float) durationMs : 0;
        return chosen[1];
    }

    /**
     * Audio progress as a fraction of the duration; frames wait until the audio reaches them.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * Once the audio has finished, the remaining frames play at their recorded pace.
     */
    public void setAudioFinished(boolean finished) {
        audioFinished = finished;
    }

    public void release() {
        playing = false;
        pausedFlag = false;
        try {
            if (thread != null) {
                thread.join(2000);
            }
            if (videoFile != null) {
                videoFile.close();
                timeFile.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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
