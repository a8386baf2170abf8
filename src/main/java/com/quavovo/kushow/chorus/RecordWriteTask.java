/*
 * Drains the recorder's pcmQueue on its own thread, appending each pair's mic bytes to audio.tmp
 * and its accompaniment bytes to accom.tmp in the temp directory.
 */
package com.quavovo.kushow.chorus;

import com.quavovo.kushow.filterandrecord.media.StoragePaths;
import com.quavovo.kushow.filterandrecord.media.StreamFileWriter;

import java.io.File;

class RecordWriteTask implements Runnable {
    final ChorusAudioRecorder recorder;

    RecordWriteTask(ChorusAudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        File saveDirectory = new File(StoragePaths.tempDir);
        if (!saveDirectory.exists()) {
            saveDirectory.mkdirs();
        }
        StreamFileWriter vocalWriter = new StreamFileWriter(saveDirectory, "audio.tmp");
        recorder.vocalWriter = vocalWriter;
        vocalWriter.open();

        StreamFileWriter accompanyWriter = new StreamFileWriter(saveDirectory, "accom.tmp");
        recorder.accompanyWriter = accompanyWriter;
        accompanyWriter.open();

        // Keeps draining after writing is cleared until the queue is empty, so pairs queued before
        // stop() are still written.
        while (recorder.writing || recorder.pcmQueue.size() > 0) {
            if (recorder.pcmQueue.size() > 0) {
                ChorusAudioRecorder.PcmChunk chunk = recorder.pcmQueue.poll();
                if (chunk.micData != null) {
                    vocalWriter.writeBytes(chunk.micData);
                }
                if (chunk.accompanyData != null) {
                    accompanyWriter.writeBytes(chunk.accompanyData);
                }
            } else {
                // With an empty queue the loop ends early once the playback task has set finished
                // at the end of the accompaniment.
                if (recorder.finished) {
                    break;
                }
                try {
                    Thread.sleep(20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // stopWriting() may clear vocalWriter while this loop still runs, so the local references
        // are used here. onRecordingStopped fires on this thread after both files close.
        vocalWriter.close();
        accompanyWriter.close();
        if (recorder.listener != null) {
            recorder.listener.onRecordingStopped();
        }
    }
}
