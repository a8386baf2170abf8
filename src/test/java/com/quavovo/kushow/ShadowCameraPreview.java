package com.quavovo.kushow;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * The device's camera sensor (Robolectric's camera never gives a preview frame): while previewing with a preview
 * callback, a camera gives an NV21 frame of its preview size at its preview frame rate, on the looper of the thread
 * that started the preview, as a phone does. A callback set "with buffer" gets each frame in the next buffer queued
 * with addCallbackBuffer; with none queued the frame is dropped. The picture is grey, its brightness changing with
 * each frame. Listed in robolectric.properties.
 */
@Implements(Camera.class)
public class ShadowCameraPreview extends ShadowCamera {
    @RealObject
    private Camera camera;
    private final ArrayDeque<byte[]> buffers = new ArrayDeque<>();
    private Camera.PreviewCallback callback;
    private boolean withBuffer;
    private Handler handler;
    private int frames;
    private final Runnable nextFrame = this::deliver;

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        super.setPreviewCallback(cb);
        callback = cb;
        withBuffer = false;
    }

    @Implementation
    protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
        super.setPreviewCallbackWithBuffer(cb);
        callback = cb;
        withBuffer = true;
    }

    @Implementation
    protected void addCallbackBuffer(byte[] buffer) {
        super.addCallbackBuffer(buffer);
        buffers.add(buffer);
    }

    @Implementation
    protected void startPreview() {
        super.startPreview();
        if (handler == null) {
            handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        }
        handler.removeCallbacks(nextFrame);
        handler.postDelayed(nextFrame, period());
    }

    @Implementation
    protected void stopPreview() {
        super.stopPreview();
        if (handler != null) {
            handler.removeCallbacks(nextFrame);
        }
    }

    @Implementation
    protected void release() {
        stopPreview();
        super.release();
    }

    private long period() {
        int rate = getParameters().getPreviewFrameRate();
        return 1000 / (rate > 0 ? rate : 30);
    }

    private void deliver() {
        Camera.Size size = getParameters().getPreviewSize();
        int luma = size.width * size.height;
        byte[] frame = withBuffer ? buffers.poll() : new byte[luma * 3 / 2];
        if (callback != null && frame != null && frame.length >= luma * 3 / 2) {
            Arrays.fill(frame, 0, luma, (byte) (16 + frames % 220));
            Arrays.fill(frame, luma, luma * 3 / 2, (byte) 128);
            frames++;
            callback.onPreviewFrame(frame, camera);
        }
        handler.postDelayed(nextFrame, period());
    }
}
