package com.quavovo.kushow.chorus;

import android.os.Process;

/**
 * Plays accompaniment and pairs each 20 ms mic chunk with the accompaniment chunk audible when it
 * was captured.
 */
class RecordPlayTask implements Runnable {
    final ChorusAudioRecorder r;

    RecordPlayTask(ChorusAudioRecorder r) {
        this.r = r;
    }

    @Override
    public void run() {
        Process.setThreadPriority(-20);
        r.syncPending = true;
        r.playedBytes = 0;
        try {
            r.track.play();
            byte[] buf1 = new byte[r.chunkBytes];
            byte[] micSilence = new byte[r.chunkBytes];
            // The track is started but nothing is written until start() sets startSignal.
            while (r.playing && !r.startSignal) {
                Thread.sleep(5);
            }
            while (r.playing) {
                if (r.paused) {
                    Thread.sleep(5);
                    continue;
                }
                if (r.accompanyRing.pop(buf1)) {
                    r.recording = true;
                    // playedBytes counts bytes handed to the track, not bytes heard.
                    r.playedBytes += r.track.write(buf1, 0, r.chunkBytes);
                    // While still unsynced, the oldest accompaniment is queued against silence
                    // whenever mixRing is nearly full, so the newest chunk still fits.
                    if (r.syncPending && r.mixRing.free() <= r.chunkBytes) {
                        byte[] accompanyData = new byte[r.chunkBytes];
                        if (r.mixRing.pop(accompanyData)) {
                            r.enqueue(micSilence, accompanyData);
                            r.debugLog += "sendData only accompanyData, len = " + accompanyData.length + "\n";
                        }
                    }
                    // mixRing holds accompaniment that has been played but not yet paired with mic
                    // data.
                    r.mixRing.push(buf1);
                    while (r.micRing.available() >= r.chunkBytes) {
                        if (r.syncPending) {
                            // drop accompaniment that was played before the microphone caught up
                            int totalBytes = (r.hardwareLatency + 17640) * 2;
                            // The playback head counts frames, and a 16-bit stereo frame is 4
                            // bytes. playedBytes minus this is audio still queued in the track.
                            int playedBytes = r.track.getPlaybackHeadPosition() * 4;
                            int delayBytes = totalBytes + (r.playedBytes - playedBytes);
                            // For example, with hardwareLatency 3528 and nothing queued,
                            // totalBytes is 42336. Anything in mixRing beyond that is paired with
                            // silence in whole chunks, and a partial chunk remains.
                            int skipMix = r.mixRing.available() - delayBytes;
                            r.syncPending = false;
                            if (skipMix > 0) {
                                int skipChunks = skipMix / r.chunkBytes;
                                for (int i = 0; i < skipChunks; i++) {
                                    byte[] accompanyData = new byte[r.chunkBytes];
                                    if (r.mixRing.pop(accompanyData)) {
                                        r.enqueue(micSilence, accompanyData);
                                    }
                                }
                            }
                        }
                        // Mic data without a matching accompaniment chunk waits in micRing for the
                        // next round.
                        if (r.mixRing.available() < r.chunkBytes) {
                            break;
                        }
                        byte[] data1 = new byte[r.chunkBytes];
                        byte[] data2 = new byte[r.chunkBytes];
                        r.micRing.pop(data1);
                        r.mixRing.pop(data2);
                        r.enqueue(data1, data2);
                    }
                } else if (r.sourceFinished) {
                    // This tells RecordWriteTask to stop once its queue is empty.
                    r.finished = true;
                    break;
                } else {
                    Thread.sleep(40);
                }
            }
            // The track is freed here, so the recorder's track is null afterwards.
            r.track.stop();
            r.track.release();
            r.track = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
