/*
 * Body of VideoRecorder's worker thread. It creates the Mp4Recorder, then on each loop pushes one
 * video frame and enough audio chunks to stay about 50 chunks ahead of the video position. It
 * stops when both inputs are exhausted or running is cleared, then finishes the filter, flushes
 * audio and stops the recorder.
 */
package com.quavovo.kushow.filterandrecord.media;

import android.util.Log;

class RecordTask implements Runnable {
    final VideoRecorder recorder;

    RecordTask(VideoRecorder videoRecorder) {
        recorder = videoRecorder;
    }

    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        recorder.encoder = new Mp4Recorder(recorder);
        recorder.encoder.start(recorder.outputPath, recorder.headerFile, recorder.tempFile);
        byte[] buf = new byte[4];
        // buffer size
        int bufSize = 2048;
        recorder.initBuffers(bufSize);
        boolean finishReadAudio = false;
        boolean finishReadVideo = false;
        long audioReadNum = 0;
        // For example, 1,764,000 audio bytes over 300 frames give 5880 bytes per frame. A
        // totalFrames of 0 would throw ArithmeticException here.
        long audioBytesPerFrame = recorder.audioBytes / recorder.totalFrames;
        recorder.startFilter();
        while (recorder.running) {
            // 读取视频文件
            if (!finishReadVideo) {
                finishReadVideo = recorder.pushVideoFrame(buf);
            }
            // 读取音频文件,并混音
            int aheadChunks = 50;
            // frameIndex is advanced by the decode callback. At frameIndex 10 the target is 58,800
            // bytes, and 2048 × (n − 50) stays below that until n reaches 79, so about 79 chunks
            // are pushed by then.
            while (!finishReadAudio && bufSize * (audioReadNum - aheadChunks) < recorder.frameIndex * audioBytesPerFrame) {
                audioReadNum++;
                finishReadAudio = recorder.pushAudioFrame(bufSize);
            }
            // Once the video is done, all remaining audio is pushed in one go.
            if (finishReadVideo && !finishReadAudio) {
                while (!finishReadAudio) {
                    finishReadAudio = recorder.pushAudioFrame(bufSize);
                }
            }
            if (finishReadAudio && finishReadVideo) {
                break;
            }
        }
        // The order matters: the frame decoder is finished first, then the audio end is flushed,
        // and only then is the recorder stopped.
        recorder.stopFilter();
        recorder.flushEncoder();
        long duration1 = (System.currentTimeMillis() - startTime);
        Log.d("FilterRecord", "rec video use time " + duration1);
        if (recorder.encoder != null) {
            recorder.encoder.stop();
            recorder.encoder = null;
        }
        long duration2 = (System.currentTimeMillis() - startTime);
        Log.d("FilterRecord", "record MP4 use time " + duration2);
    }
}
