/*
 * Runs on the reader thread started by ChorusVideoRecorder.start: decodes source frames, crops
 * each to its middle half and queues it with its timestamp in rawFrames, keeping at most eight
 * queued. A null frame marks the end: it sets readerEof and leaves the loop, and clearing
 * readerRunning also ends it. The extractor is released on exit.
 */
package com.quavovo.kushow.chorus;

import com.quavovo.kushow.filterandrecord.media.Mp4YuvExtractor;

class FrameReader implements Runnable {
    final ChorusVideoRecorder recorder;

    FrameReader(ChorusVideoRecorder videoRecorder) {
        recorder = videoRecorder;
    }

    @Override
    public void run() {
        recorder.frameReader = new Mp4YuvExtractor(recorder.videoPath);
        long[] outTime = new long[1];
        while (recorder.readerRunning) {
            if (recorder.rawFrames.size() >= 8) {
                try {
                    Thread.sleep(20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                byte[] data = recorder.frameReader.decodeFrame(outTime);
                if (data != null) {
                    ChorusVideoRecorder.RawFrame rawFrame = recorder.new RawFrame();
                    rawFrame.data = recorder.cropCenterHalf(data);
                    rawFrame.timestamp = outTime[0];
                    recorder.rawFrames.add(rawFrame);
                } else {
                    recorder.readerEof = true;
                    break;
                }
            }
        }

        if (recorder.frameReader != null) {
            recorder.frameReader.release();
        }
    }
}
