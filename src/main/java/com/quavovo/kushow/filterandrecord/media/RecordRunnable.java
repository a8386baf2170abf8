/*
 * Encodes queued camera preview frames to an H.264 temp file for a Recorder, on its own thread. It
 * opens video.tmp in StoragePaths.tempDir, starts the recorder's AVC encoder at 480x480, 24 fps,
 * 2097152 bps and key-frame interval 4, then polls recorder.videoFrames. For each frame it writes
 * the timestamp through writeTimestamp, crops the 640x480 preview to a 480x480 square, rotates it
 * by camera, and encodes it. After the recorder's state turns to stop, the loop goes on until the
 * queue is drained. It then stops the encoder, closes the writer, and nulls both on the recorder.
 */
package com.quavovo.kushow.filterandrecord.media;

import JNI.pack.PixelDeal;

import com.quavovo.kushow.filterandrecord.camera.CameraSurfaceView;

import java.io.File;
import java.util.Queue;

class RecordRunnable implements Runnable {
    final Recorder recorder;

    RecordRunnable(Recorder r) {
        recorder = r;
    }

    @Override
    public void run() {
        boolean recording;
        // 345600 = 480 * 480 * 3 / 2, one 4:2:0 frame at 480x480.
        byte[] croppedFrame = new byte[345600];
        byte[] nv21Data = new byte[345600];
        File tempDir = new File(StoragePaths.tempDir);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        recorder.h264Writer = new StreamFileWriter(tempDir, "video.tmp");
        recorder.h264Writer.open();
        AvcEncoder.EncoderConfig cfg = new AvcEncoder.EncoderConfig();
        cfg.mimeType = "video/avc";
        cfg.width = 480;
        cfg.height = 480;
        cfg.frameRate = 24;
        cfg.bitrate = 2097152;
        cfg.iFrameInterval = 4;
        recorder.videoEncoder.start(cfg);
        // If the state is already stop, the loop body never runs and only cleanup happens.
        recording = (recorder.state == Recorder.RecordState.stop) ? false : true;
        while (recording) {
            // Re-read on every pass because the recorder's field may be replaced or null.
            Queue<CameraSurfaceView.PreviewFrame> frames = recorder.videoFrames;
            if (frames != null && frames.size() > 0) {
                CameraSurfaceView.PreviewFrame frame = frames.poll();
                if (frame != null && recorder.h264Writer != null) {
                    // write h264
                    recorder.writeTimestamp(frame.timestamp);
                    if (0 == frame.cameraId) {
                        // Keeps the left 480 columns of the 640-wide preview. The other
                        // camera crops at x = 160, which is the right 480 (160 + 480 = 640).
                        PixelDeal.nv12Crop(frame.data, 0, 0, 640, 480, croppedFrame,
                                480, 480);
                        // Camera 0 is rotated 90 degrees; the other camera is rotated 270 degrees
                        // and mirrored.
                        PixelDeal.nv12Rotate90(croppedFrame, 480, 480, nv21Data);
                    } else {
                        PixelDeal.nv12Crop(frame.data, 160, 0, 640, 480, croppedFrame,
                                480, 480);
                        PixelDeal.nv12Rotate270Mirror(croppedFrame, 480, 480, nv21Data);
                    }
                    // The full buffer length is passed on every call.
                    recorder.videoEncoder.encodeYuv(nv21Data, 0, nv21Data.length, true);
                }
            } else {
                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            frames = recorder.videoFrames;
            // Stops only when the state is stop and the queue is null or empty, so frames queued
            // before stop are still encoded.
            recording = (recorder.state == Recorder.RecordState.stop
                && (frames == null || frames.size() <= 0)) ? false : true;
        }
        if (recorder.videoEncoder != null) {
            recorder.videoEncoder.stop();
            recorder.videoEncoder = null;
        }
        if (recorder.h264Writer != null) {
            recorder.h264Writer.close();
            recorder.h264Writer = null;
        }
    }
}
