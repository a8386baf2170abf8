/*
 * Runs on the combine thread, started by setBackground and stopped by clearing encodeRunning. Each
 * pass merges one input picture, the cropped background when not recording or the next decoded
 * source frame when recording, with the latest camera frame into a 480x480 I420 frame, stamps the
 * watermark and pushes it to the FrameConsumer. While recording and not paused it also paces
 * source frames against audio, pushes the frame into ringBuffer with its duration, and queues the
 * raw camera frame for stream 1. It exits and sets inputDone when recording finds no raw frame and
 * the reader has hit the end.
 */
package com.quavovo.kushow.chorus;

import JNI.pack.yuv;

import android.util.Log;

class FrameCombiner implements Runnable {
    final ChorusVideoRecorder recorder;

    FrameCombiner(ChorusVideoRecorder videoRecorder) {
        recorder = videoRecorder;
    }

    @Override
    public void run() {
        byte[] inputData = null;
        long currentTimestamp = 0;
        long currentFrameDuration;
        while (recorder.encodeRunning) {
            // Nothing is combined until the camera has delivered its first frame.
            if (!recorder.cameraFrameReady) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }
            // Three modes. Not recording: preview the background frame. Recording and paused: keep
            // combining the last input without queueing it. Recording with a decoded frame:
            // combine and queue it.
            boolean showingBackground = !recorder.recording;
            boolean recordingPause = recorder.recording && recorder.paused;
            boolean hasRawFrame = recorder.recording && !recorder.paused && recorder.rawFrames.size() > 0;
            if (!showingBackground && !recordingPause && !hasRawFrame) {
                if (recorder.readerEof) {
                    recorder.inputDone = true;
                    break;
                }
                try {
                    Thread.sleep(20);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                continue;
            }
            ChorusVideoRecorder.RawFrame videoFrame = null;
            if (hasRawFrame) {
                videoFrame = recorder.rawFrames.poll();
                // Sleeps for the frame's millisecond time minus the audio recorded so far:
                // 1,200,000 / 1000 = 1200 against an offset of 1000 sleeps 200 ms, while a frame
                // already behind audio runs at once.
                long frameTime = videoFrame.timestamp / 1000 - recorder.syncOffset;
                if (frameTime > 0) {
                    try {
                        Thread.sleep(frameTime);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            }
            if (showingBackground) {
                inputData = recorder.backgroundYuv;
            }

            if (hasRawFrame) {
                inputData = videoFrame.data;
            }
            // Without a fresh camera frame the iteration restarts, unless a source frame was
            // polled above; that frame is combined with the last camera frame instead.
            if (recorder.newCameraFrame) {
                synchronized (recorder.frameLock) {
                    System.arraycopy(recorder.latestFrame.data, 0, recorder.tmpFrame.data, 0, recorder.latestFrame.data.length);
                    recorder.tmpFrame.cameraId = recorder.latestFrame.cameraId;
                    recorder.newCameraFrame = false;
                }
            } else if (!hasRawFrame) {
                try {
                    Thread.sleep(20);
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
                continue;
            }
            long startTime = System.currentTimeMillis();
            if (recorder.tmpFrame.cameraId == 0) {
                yuv.backCombine(inputData, recorder.tmpFrame.data, 640, 480, recorder.cameraYuv, recorder.combinedYuv, 480, 480);
            } else {
                yuv.frontCombine(inputData, recorder.tmpFrame.data, 640, 480, recorder.cameraYuv, recorder.combinedYuv, 480, 480);
            }
            // The fixed offsets split the 345600-byte 480x480 I420 frame into Y (230400), U
            // (57600) and V (57600); yPlane, uPlane and vPlane must be at least that large, so
            // width*height must be at least 480*480.
            System.arraycopy(recorder.combinedYuv, 0, recorder.yPlane, 0, 230400);
            System.arraycopy(recorder.combinedYuv, 230400, recorder.uPlane, 0, 57600);
            System.arraycopy(recorder.combinedYuv, 288000, recorder.vPlane, 0, 57600);
            Log.d("ChorusVideoRecorder", "yuv convert use time : " + (System.currentTimeMillis() - startTime));
            recorder.drawWatermark(recorder.yPlane, recorder.uPlane, recorder.vPlane);
            if (recorder.frameConsumer != null) {
                if (!recorder.consumerNotified) {
                    recorder.frameConsumer.setFrameSize(recorder.width, recorder.height);
                    recorder.consumerNotified = true;
                }
                recorder.frameConsumer.pushFrame(recorder.yPlane, recorder.uPlane, recorder.vPlane);
            }
            if (showingBackground) {
                continue;
            } else if (!recordingPause) {
                if (recorder.listener != null) {
                    // Progress is the frame's time in ms over the source duration, for example
                    // 30000 / 120000 = 0.25.
                    recorder.listener.onEncodeProgress(videoFrame.timestamp / 1000f / recorder.getDuration(), videoFrame.timestamp / 1000);
                }

                // A full ring buffer drops the frame rather than blocking; no duration or camera
                // frame is queued for it either.
                if (recorder.ringBuffer.free() > recorder.width * recorder.height * 3 / 2) {

                    System.arraycopy(recorder.yPlane, 0, recorder.combinedYuv, 0, recorder.width * recorder.height);
                    System.arraycopy(recorder.uPlane, 0, recorder.combinedYuv, recorder.width * recorder.height, recorder.width * recorder.height / 4);
                    System.arraycopy(recorder.vPlane, 0, recorder.combinedYuv, recorder.width * recorder.height * 5 / 4, recorder.width * recorder.height / 4);

                    ChorusVideoRecorder.FrameDuration current = recorder.new FrameDuration();
                    // currentTimestamp starts at 0, so the first frame's duration is its own time;
                    // a zero gap, as with repeated timestamps, falls back to 40 ms.
                    currentFrameDuration = videoFrame.timestamp / 1000 - currentTimestamp / 1000;
                    if (currentFrameDuration == 0) {
                        currentFrameDuration = 40;
                    }

                    currentTimestamp = videoFrame.timestamp;
                    current.duration = currentFrameDuration;
                    // The frame is pushed before its duration is added, so EncodeTask never polls
                    // a duration whose frame is not yet in the buffer.
                    recorder.ringBuffer.push(recorder.combinedYuv);
                    recorder.frameDurations.add(current);

                    ChorusVideoRecorder.CombinedFrame combinedFrame = recorder.new CombinedFrame();
                    // Cloned because tmpFrame is overwritten by the next camera frame while
                    // EncodeTask may still hold this one.
                    combinedFrame.data = recorder.tmpFrame.data.clone();
                    combinedFrame.cameraId = recorder.tmpFrame.cameraId;
                    recorder.combinedFrames.add(combinedFrame);
                } else {
                    Log.d("ChorusVideoRecorder", "buf is full , frame lost ..");
                }
            }
        }
    }
}
