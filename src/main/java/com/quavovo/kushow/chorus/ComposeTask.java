/*
 * Runs one composition on the composer's thread. It starts an Mp4Recorder on the output path and
 * has the composer open its inputs. It then alternates one video frame with enough 2048-byte audio
 * chunks to stay ahead, drains the audio once the video ends, and leaves the loop when both are
 * done or running is cleared. After the loop, inputs are released and the recorder is stopped.
 */
package com.quavovo.kushow.chorus;

import com.quavovo.kushow.filterandrecord.media.Mp4Recorder;

class ComposeTask implements Runnable {

    final ChorusMVComposer composer;

    ComposeTask(ChorusMVComposer composer) {
        this.composer = composer;
    }

    @Override
    public void run() {
        boolean videoDone = false;
        boolean audioDone = false;

        composer.videoEncoder = new Mp4Recorder(composer);
        composer.videoEncoder.start(composer.outputPath, composer.videoInfoFile, composer.timePtsFile);
        byte[] intBuffer = new byte[4];

        int sampleRate = 44100, channels = 2, bytesPerSample = 2;

        long audioChunks = 0;

        composer.initComposer();

        int delayMs = composer.vocalDelayMs;
        // For example, 1000 ms is 176400 bytes. The long arithmetic holds any int duration.
        long delayBytes = (long) delayMs * sampleRate * channels * bytesPerSample / 1000;

        int chunkSize = 2048;

        composer.initAudio(chunkSize, delayBytes);

        // With 1764000 accompaniment bytes over 300 frames this is 5880 bytes per frame. After the
        // first frame (frameIndex 1) the inner loop runs while 2048 * (audioChunks - 50) < 5880,
        // so 53 chunks are fed before the second frame is read.
        long bytesPerFrame = composer.totalAudioBytes / composer.frameCount;

        while (composer.running) {
            if (!videoDone) {
                videoDone = composer.readFrame(intBuffer);
            }
            // keep the audio about 50 chunks ahead of the video
            while (!audioDone && chunkSize * (audioChunks - 50) < composer.frameIndex * bytesPerFrame) {
                audioDone = composer.composeAudioChunk(chunkSize, delayBytes);
                audioChunks++;
            }
            if (videoDone && !audioDone) {
                while (!audioDone) {
                    audioDone = composer.composeAudioChunk(chunkSize, delayBytes);
                }
            }
            if (audioDone && videoDone) {
                break;
            }
        }
        composer.releaseVideoInput();
        composer.releaseAudioInput();
        if (composer.videoEncoder != null) {
            composer.videoEncoder.stop();
            composer.videoEncoder = null;
        }
        System.currentTimeMillis();
    }
}
