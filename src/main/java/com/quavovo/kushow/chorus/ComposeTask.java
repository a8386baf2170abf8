package com.quavovo.kushow.chorus;

import com.quavovo.kushow.filterandrecord.media.Mp4Recorder;

/**
 * Interleaves video frames and audio chunks until both are done or running is cleared.
 */
class ComposeTask implements Runnable {

    final ChorusMVComposer c;

    ComposeTask(ChorusMVComposer c) {
        this.c = c;
    }

    @Override
    public void run() {
        boolean vdone = false;
        boolean adone = false;

        c.videoEncoder = new Mp4Recorder(c);
        c.videoEncoder.start(c.outputPath, c.vocalPath, c.accompanyPath);
        byte[] intBuffer = new byte[4];

        int sampleRate = 44100, channels = 2, bytesPerSample = 2;

        long i = 0;

        c.initComposer();

        int delayMs = c.durationMs;
        // For example, 1000 ms is 176400 bytes. The long arithmetic holds any int duration.
        long delayBytes = (long) delayMs * sampleRate * channels * bytesPerSample / 1000;

        int chunkSize = 2048;

        c.initAudio(chunkSize, delayBytes);

        // This is the average accompaniment bytes per video frame, and frameCount must be
        // non-zero.
        long bytesPerFrame = c.totalAudioBytes / c.frameCount;

        while (c.running) {
            if (!vdone) {
                vdone = c.readFrame(intBuffer);
            }
            // keep the audio about 50 chunks ahead of the video
            while (!adone && chunkSize * (i - 50) < c.frameIndex * bytesPerFrame) {
                adone = c.composeAudioChunk(chunkSize, delayBytes);
                i++;
            }
            // Once video ends, the remaining audio is composed in one pass.
            if (vdone && !adone) {
                while (!adone) {
                    adone = c.composeAudioChunk(chunkSize, delayBytes);
                }
            }
            if (adone && vdone) {
                break;
            }
        }
        // Video input is closed first, then audio input is ended, and the encoder is stopped last.
        c.releaseReaders();
        c.releaseWriters();
        if (c.videoEncoder != null) {
            c.videoEncoder.stop();
            c.videoEncoder = null;
        }
        System.currentTimeMillis();
    }
}
