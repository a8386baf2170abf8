/*
 * Runs on the encode thread: opens video.tmp and camera.tmp and starts two 480x480 H.264 encoders
 * whose output returns to the recorder's onEncodedData as streams 0 and 1. The loop drains frames
 * queued by FrameCombiner, giving combined frames priority over camera frames. It ends once
 * recording has stopped and both queues are empty, or earlier when the combiner has signalled end
 * of input and nothing is queued. It then stops both encoders, writes the frame count and source
 * duration to videoinfo.tmp and reports onEncodeFinished.
 */
package com.quavovo.kushow.chorus;

import JNI.pack.PixelDeal;

import com.quavovo.kushow.filterandrecord.media.AvcEncoder;
import com.quavovo.kushow.filterandrecord.media.CameraUtils;
import com.quavovo.kushow.filterandrecord.media.StoragePaths;
import com.quavovo.kushow.filterandrecord.media.StreamFileWriter;

import java.io.File;

class EncodeTask implements Runnable {
    final ChorusVideoRecorder recorder;

    EncodeTask(ChorusVideoRecorder videoRecorder) {
        recorder = videoRecorder;
    }

    @Override
    public void run() {
        File folder = new File(StoragePaths.tempDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        recorder.videoFile = new StreamFileWriter(folder, "video.tmp");
        recorder.videoFile.open();

        recorder.cameraFile = new StreamFileWriter(folder, "camera.tmp");
        recorder.cameraFile.open();

        AvcEncoder.EncoderConfig videoConfig = new AvcEncoder.EncoderConfig();
        videoConfig.mimeType = "video/avc";
        videoConfig.width = 480;
        videoConfig.height = 480;
        videoConfig.frameRate = 24;
        videoConfig.bitrate = 819200;
        videoConfig.iFrameInterval = 4;

        AvcEncoder videoEncoder = new AvcEncoder(recorder, 0);
        videoEncoder.start(videoConfig);

        AvcEncoder cameraEncoder = new AvcEncoder(recorder, 1);
        cameraEncoder.start(videoConfig);

        while (recorder.recordingActive || recorder.frameDurations.size() > 0 || recorder.combinedFrames.size() > 0) {
            if (recorder.frameDurations.size() > 0) {
                ChorusVideoRecorder.FrameDuration frameDuration = recorder.frameDurations.poll();
                // The duration is written and added to the keyframe clock before the frame is
                // encoded, and timePos advances by the four bytes just written.
                recorder.writeTimestamp(frameDuration.duration);
                recorder.keyFrameStamp += frameDuration.duration;
                recorder.timePos += 4;
                recorder.ringBuffer.pop(recorder.outputBuffer);
                videoEncoder.encodeYuv(recorder.outputBuffer, 0, recorder.outputBuffer.length, false);
                recorder.frameCount++;
            } else if (recorder.combinedFrames.size() > 0) {
                ChorusVideoRecorder.CombinedFrame combinedFrame = recorder.combinedFrames.poll();
                if (combinedFrame.cameraId == 0) {
                    // Rotating a 640x480 NV12 frame yields 480 columns by 640 rows.
                    PixelDeal.nv12Rotate90(combinedFrame.data, 640, 480, recorder.rotatedBuffer);
                } else {
                    PixelDeal.nv12Rotate270Mirror(combinedFrame.data, 640, 480, recorder.rotatedBuffer);
                }
                // first 480 rows of luma, then chroma that starts after the full 640x480 luma
                System.arraycopy(recorder.rotatedBuffer, 0, recorder.encodeBuffer, 0, 230400);
                // 230400 = 480*480 luma bytes, 307200 = 640*480 is where the rotated chroma
                // begins, and 115200 = 480*480/2 bytes of interleaved chroma for 480 rows.
                System.arraycopy(recorder.rotatedBuffer, 307200, recorder.encodeBuffer, 230400, 115200);
                cameraEncoder.encodeYuv(recorder.encodeBuffer, 0, recorder.encodeBuffer.length, true);
            } else if (recorder.inputDone) {
                break;
            } else {
                try {
                    Thread.sleep(20);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        videoEncoder.stop();
        cameraEncoder.stop();

        if (recorder.infoFile != null) {
            // Written once after the encoders stop; the frame count is narrowed to int.
            recorder.infoFile.writeBytes(CameraUtils.intToBytes((int) recorder.frameCount));
            recorder.infoFile.writeBytes(CameraUtils.intToBytes((int) recorder.getDuration()));
        }
        if (recorder.listener != null) {
            recorder.listener.onEncodeFinished();
        }
    }
}
