/*
 * Plays decoded accompaniment in 20 ms chunks and pairs each mic chunk with the accompaniment
 * chunk that was playing when it was captured. The task waits for startSignal, then writes each
 * chunk popped from accompanyRing to the track and appends it to mixRing. Whenever micRing holds a
 * full chunk, it pops one mic chunk and one mixRing chunk and enqueues them as a pair. It exits
 * when playing is cleared or when the decoder has finished and accompanyRing is empty.
 */
package com.quavovo.kushow.chorus;

import android.os.Process;

class RecordPlayTask implements Runnable {
    final ChorusAudioRecorder recorder;

    RecordPlayTask(ChorusAudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        // -20 is the most favoured Linux nice value, above THREAD_PRIORITY_URGENT_AUDIO (-19).
        Process.setThreadPriority(-20);
        recorder.syncPending = true;
        recorder.playedBytes = 0;
        try {
            recorder.track.play();
            byte[] playChunk = new byte[recorder.chunkBytes];
            byte[] micSilence = new byte[recorder.chunkBytes];
            while (recorder.playing && !recorder.startSignal) {
                Thread.sleep(5);
            }
            while (recorder.playing) {
                if (recorder.paused) {
                    Thread.sleep(5);
                    continue;
                }
                if (recorder.accompanyRing.pop(playChunk)) {
                    // The first played chunk lets onAudioData start keeping mic data, so capture
                    // begins with playback.
                    recorder.recording = true;
                    recorder.playedBytes += recorder.track.write(playChunk, 0, recorder.chunkBytes);
                    // While waiting for the first mic chunk, the oldest played chunk is sent with
                    // a silent mic once mixRing is nearly full. 58 chunks of 3528 bytes leave 176
                    // bytes free, which is at most one chunk.
                    if (recorder.syncPending && recorder.mixRing.free() <= recorder.chunkBytes) {
                        byte[] accompanyData = new byte[recorder.chunkBytes];
                        if (recorder.mixRing.pop(accompanyData)) {
                            recorder.enqueue(micSilence, accompanyData);
                            recorder.debugLog += "sendData only accompanyData, len = " + accompanyData.length + "\n";
                        }
                    }
                    recorder.mixRing.push(playChunk);
                    while (recorder.micRing.available() >= recorder.chunkBytes) {
                        if (recorder.syncPending) {
                            // drop accompaniment that was played before the microphone caught up
                            int totalBytes = (recorder.hardwareLatency + 17640) * 2;
                            int heardBytes = recorder.track.getPlaybackHeadPosition() * 4;
                            int delayBytes = totalBytes + (recorder.playedBytes - heardBytes);
                            int skipMix = recorder.mixRing.available() - delayBytes;
                            recorder.syncPending = false;
                            if (skipMix > 0) {
                                int skipChunks = skipMix / recorder.chunkBytes;
                                for (int i = 0; i < skipChunks; i++) {
                                    byte[] accompanyData = new byte[recorder.chunkBytes];
                                    if (recorder.mixRing.pop(accompanyData)) {
                                        recorder.enqueue(micSilence, accompanyData);
                                    }
                                }
                            }
                        }
                        // Stops pairing when no accompaniment is left, and the mic data waits in
                        // micRing for the next pass.
                        if (recorder.mixRing.available() < recorder.chunkBytes) {
                            break;
                        }
                        byte[] micChunk = new byte[recorder.chunkBytes];
                        byte[] accompanyChunk = new byte[recorder.chunkBytes];
                        recorder.micRing.pop(micChunk);
                        recorder.mixRing.pop(accompanyChunk);
                        recorder.enqueue(micChunk, accompanyChunk);
                    }
                } else if (recorder.sourceFinished) {
                    // Setting finished lets RecordWriteTask exit once its queue is empty.
                    recorder.finished = true;
                    break;
                } else {
                    Thread.sleep(40);
                }
            }
            // The track is stopped, released and set to null here, so stopPlayback releases it
            // only if this did not run.
            recorder.track.stop();
            recorder.track.release();
            recorder.track = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
