/*
 * Drives a chorus recording by pairing a ChorusVideoRecorder, which reads source video frames,
 * combines them with camera frames and encodes them, with a ChorusAudioRecorder working from the
 * same source file. The expected order is startCapture, feedFrame, startRecording, then
 * stopCapture or stopVideoEncoding and release. Control calls are serialised on lock, while
 * recorder callbacks run without it. The first video progress callback starts the audio recorder,
 * and the audio recorder's elapsed milliseconds flow back as the video sync offset. onFinished
 * fires once both recorders report completion, unless release has already marked the session
 * stopped.
 */
package com.quavovo.kushow.chorus;

import android.graphics.Bitmap;
import android.util.Log;

import com.quavovo.kushow.chorus.render.FrameConsumer;
import com.quavovo.kushow.filterandrecord.camera.CameraSurfaceView;

/**
 * 合唱录制
 */
public class ChorusRecorder implements ChorusAudioRecorder.RecorderListener, ChorusVideoRecorder.VideoRecorderListener {

    /**
     * Each finish callback sets its own flag and checks the other, so whichever of audio and video
     * completes second triggers onFinished.
     */
    private boolean audioFinished = false;
    private boolean videoFinished = false;
    private final String TAG = "ChorusAudioRecorder";
    private ChorusAudioRecorder audioRecorder;
    private ChorusVideoRecorder videoRecorder;

    // true until the audio recorder has been started
    private boolean audioStartPending = true;
    private RecorderListener listener;
    /**
     * Guards the control methods; isFinished, getDuration and the recorder callbacks read state
     * without it.
     */
    private Object lock;
    /**
     * Reported by isFinished: true from startRecording until release.
     */
    private boolean finished;
    private boolean paused = false;
    /**
     * Boxed, and null until startRecording() or release() sets it; the finish callbacks unbox it,
     * so one of those must run first.
     */
    private Boolean stopped;

    public ChorusRecorder(int width, int height, RecorderListener listener, FrameConsumer consumer, CameraSurfaceView cameraView, String mp4) {
        this.listener = listener;
        videoRecorder = new ChorusVideoRecorder(width, height, this, consumer, cameraView, mp4);
        audioRecorder = new ChorusAudioRecorder(this, mp4);
        lock = new Object();
        finished = false;
    }

    /**
     * Audio decoding starts here, but the audio recorder itself waits for the first video progress
     * callback.
     */
    public void startCapture() {
        synchronized (lock) {
            audioRecorder.startDecoding();
            videoRecorder.start();
        }
    }

    public void stopCapture() {
        synchronized (lock) {
            audioRecorder.stopDecoding();
            videoRecorder.stop();
        }
    }

    public void feedFrame(Bitmap bitmap) {
        synchronized (lock) {
            videoRecorder.setBackground(bitmap);
        }
    }

    public void stopVideoEncoding() {
        synchronized (lock) {
            videoRecorder.stopCombine();
        }
    }

    public void startRecording() {
        synchronized (lock) {
            audioFinished = false;
            videoFinished = false;
            stopped = false;
            videoRecorder.startRecording();
            finished = true;
        }
    }

    public void release() {
        synchronized (lock) {
            // Set before the recorders are stopped, so finish callbacks raised while stopping them
            // do not report onFinished.
            stopped = true;
            if (videoRecorder != null) {
                videoRecorder.stopRecording();
                videoRecorder = null;
            }

            if (audioRecorder != null) {
                audioRecorder.stop();
                audioRecorder = null;
            }
            audioStartPending = true;
            finished = false;
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void pause() {
        synchronized (lock) {
            // The paused check makes repeated calls no-ops, so the recorders are paused or resumed
            // once per transition.
            if (!paused) {
                videoRecorder.pauseRecording();
                audioRecorder.pause();
                paused = true;
            }
        }
    }

    public void resume() {
        synchronized (lock) {
            if (paused) {
                videoRecorder.resumeRecording();
                audioRecorder.resume();
                paused = false;
            }
        }
    }

    public boolean isPaused() {
        synchronized (lock) {
            return paused;
        }
    }

    public void switchCamera() {
        synchronized (lock) {
            if (videoRecorder != null) {
                videoRecorder.switchCamera();
            }
        }
    }

    public long getDuration() {
        if (videoRecorder != null) {
            return videoRecorder.getDuration();
        }
        return 0;
    }

    @Override
    public void onRecordingStopped() {
        Log.d(TAG, "audio record finish ");
        audioFinished = true;
        if (!stopped && this.listener != null && videoFinished) {
            this.listener.onFinished();
        }

    }

    @Override
    public void onRecordedMs(long ms) {
        // The audio recorder's elapsed milliseconds become the video sync offset, which
        // FrameCombiner subtracts from each source frame's time before sleeping.
        if (videoRecorder != null) {
            videoRecorder.setSyncOffset(ms);
        }
    }

    @Override
    public void onEncodeFinished() {
        Log.d(TAG, "video record finish ");
        videoFinished = true;
        if (!stopped && this.listener != null && audioFinished) {
            this.listener.onFinished();
        }
    }

    @Override
    public void onEncodeProgress(float progress, long t) {
        // Audio capture begins with the first frame queued in recording mode, not when
        // startRecording is called.
        if (audioStartPending) {
            audioRecorder.start();
            audioStartPending = false;
        }

        if (listener != null) {
            listener.onProgress(progress, t);
        }
    }

    public static interface RecorderListener {
        void onFinished();

        void onProgress(float progress, long t);
    }
}
