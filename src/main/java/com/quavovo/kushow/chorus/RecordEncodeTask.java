package com.quavovo.kushow.chorus;

/**
 * Decodes accompaniment until the source ends or decoding is cleared. It sleeps 20 ms while 512
 * KiB (about 3 s of audio) is buffered.
 */
class RecordEncodeTask implements Runnable {
    final ChorusAudioRecorder recorder;

    RecordEncodeTask(ChorusAudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        while (recorder.decoding) {
            if (recorder.accompanyRing.available() >= 512 * 1024) {
                try {
                    Thread.sleep(20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }
            // A false return marks the source finished, and RecordPlayTask uses that to end
            // playback.
            recorder.sourceFinished = !recorder.accompanyDecoder.decodeChunk();
            if (recorder.sourceFinished) {
                break;
            }
        }
    }
}
