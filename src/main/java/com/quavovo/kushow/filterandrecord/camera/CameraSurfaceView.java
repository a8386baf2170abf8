/*
 * A SurfaceView that opens the camera through a CameraRecorder when its surface is created and
 * releases it when the surface is destroyed. It is the preview callback itself: while recording
 * and not paused, frames are limited to the configured rate and passed to a FrameSink, each with
 * the time since the previous frame, with paused time removed. setup must be called before the
 * surface is created, because that is where the holder callback is registered. Every path through
 * onPreviewFrame ends in requeueBuffer, which keeps frames coming.
 */
package com.quavovo.kushow.filterandrecord.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraSurfaceView extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * timestamp holds the milliseconds since the previous delivered frame, not an absolute time.
     * data is the camera's single preview buffer, which is handed back right after onFrame
     * returns, so a sink that keeps it past that call may see it overwritten.
     */
    public class PreviewFrame {
        public int cameraId;
        public byte[] data;
        public long timestamp;
    }

    public interface FrameSink {
        public void onStart();

        public void onFrame(PreviewFrame frame);

        public void onStop();
    }

    private SurfaceHolder holder;
    private CameraRecorder recorder;
    private FrameSink frameSink;
    private boolean recording;
    private boolean paused;
    private long pauseStartTime;
    private long pausedTotal;
    private boolean pausePending;

    // 限制帧率
    private int frameRate;
    private float msPerFrame;
    private long pacingStart = 0;
    private int pacedFrames = 0;
    private long lastFrameTime = 0;
    private int cameraId;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(int cameraId, int frameRate) {
        this.cameraId = cameraId;
        this.frameRate = frameRate;
        // For example, 30 fps gives 33.33 ms per frame. A frameRate of 0 would make this infinite.
        this.msPerFrame = 1000.0f / (float) frameRate;

        this.holder = getHolder();
        this.holder.addCallback(this);
        // Push buffers are required for camera preview surfaces on older Android releases; newer
        // releases ignore the setting.
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new recorder is built each time the surface is created, with this view as the frame
        // callback, and cameraId is used both as the stored id and as the hardware index to open.
        recorder = new CameraRecorder(cameraId, frameRate, this);
        recorder.openCamera(cameraId, holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (recorder != null) {
            recorder.triggerAutoFocus();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (recorder != null) {
                // The callback is detached before release so no frame reaches onPreviewFrame on a
                // recorder being torn down. Runtime errors during teardown are swallowed.
                recorder.setPreviewCallback(null);
                recorder.release();
                recorder = null;
            }
        } catch (RuntimeException ex) {
        }
    }

    public void toggleFlash() {
        if (recorder != null) {
            recorder.toggleFlash();
        }
    }

    public void syncFlash() {
        if (recorder != null) {
            recorder.applyFlash();
        }
    }

    public boolean isFlashOn() {
        return (recorder != null) && recorder.isFlashOn();
    }

    public boolean isBackCamera() {
        return (recorder != null) && recorder.isBackCamera();
    }

    public void switchCamera() {
        if (recorder != null) {
            recorder.switchCamera();
            // cameraId is synced so that a recreated surface reopens the camera facing the same
            // way.
            cameraId = recorder.isBackCamera() ? 0 : 1;
        }
    }

    public boolean isCameraOpen() {
        return (recorder != null) && recorder.opened;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (recording && !paused) {
            // The pacing window starts at the first frame after startRecording or resumeRecording,
            // and the frame counter is reset with it.
            if (pacingStart == 0) {
                pacingStart = System.currentTimeMillis();
                pacedFrames = 0;
            }

            // A frame passes only once the elapsed time reaches pacedFrames * msPerFrame. At 15
            // fps (66.67 ms), the third accepted frame (pacedFrames 2) needs at least 133.3 ms
            // since the window began; earlier frames are dropped by simply returning the buffer.
            if (System.currentTimeMillis() - pacingStart < pacedFrames * msPerFrame) {
                recorder.requeueBuffer();
            } else {
                pacedFrames++;

                if (pausePending) {
                    pausePending = false;
                    // The pause is measured up to the first accepted frame after it. Example: a
                    // frame at 1000, a pause at 1100, and the next accepted frame at 3100 adds
                    // 2000 to pausedTotal, so currentTime is 1100 and the delta is 100.
                    pausedTotal += (System.currentTimeMillis() - pauseStartTime);
                }
                long begin = System.currentTimeMillis();
                long currentTime = begin - pausedTotal;

                if (frameSink != null && recording) {
                    PreviewFrame frame = new PreviewFrame();

                    frame.cameraId = recorder.getCameraId();
                    frame.data = data;

                    if (lastFrameTime == 0) {
                        // The first frame has no predecessor, so it gets one nominal frame period,
                        // truncated (33 at 30 fps).
                        frame.timestamp = (long) msPerFrame;
                    } else {
                        frame.timestamp = (currentTime - lastFrameTime);
                    }

                    frameSink.onFrame(frame);
                    Log.d("CameraSurfaceView", " , per frame use time = " + (System.currentTimeMillis() - begin) + " , begin time = " + begin + " ,offset time = " + pausedTotal);
                }

                // This is updated even when no sink is set, so deltas stay relative to the last
                // accepted frame.
                lastFrameTime = currentTime;
                recorder.requeueBuffer();
            }

        } else {
            recorder.requeueBuffer();
        }

    }

    /**
     * onStart runs before recording is set to true, so no frame can reach the sink before it. All
     * pacing and pause state is reset for the new session.
     */
    public void startRecording(FrameSink sink) {
        this.frameSink = sink;

        if (this.frameSink != null) {
            this.frameSink.onStart();
        }

        pauseStartTime = 0;
        pausedTotal = 0;
        pausePending = false;
        lastFrameTime = 0;
        pacingStart = 0;
        recording = true;
        paused = false;
    }

    public void stopRecording() {
        recording = false;
        paused = false;

        if (this.frameSink != null) {
            this.frameSink.onStop();
        }
    }

    /**
     * pausePending tells the next accepted frame to add the paused span to pausedTotal.
     */
    public void pauseRecording() {
        paused = true;
        pausePending = true;
        pauseStartTime = System.currentTimeMillis();
    }

    public void resumeRecording() {
        // Resetting the window stops a burst after a pause: otherwise the large elapsed time would
        // let every frame through until the count caught up.
        pacingStart = 0;
        paused = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Any touch-down asks for a refocus; the event is still passed to the default
            // handling.
            if (recorder != null) {
                recorder.triggerAutoFocus();
            }
        }

        return super.onTouchEvent(event);
    }

}
