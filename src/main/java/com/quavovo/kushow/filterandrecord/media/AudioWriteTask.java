/*
 * Drains the recorder's queued audio chunks into audio.tmp in the temp directory on its own
 * thread, sleeping 5 ms whenever the queue is empty. It keeps going after the recorder's state
 * becomes stop until the queue is empty. Then it closes the file, marks audio as stopped and, if
 * video has already stopped too, reports onFinished.
 */
package com.quavovo.kushow.filterandrecord.media;

import java.io.File;

class AudioWriteTask implements Runnable
{
    final Recorder recorder;

    AudioWriteTask(Recorder recorder)
    {
        this.recorder = recorder;
    }

    public void run()
    {
        File audioDir = new File(StoragePaths.tempDir);
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }
        recorder.audioWriter = new StreamFileWriter(audioDir, "audio.tmp");
        recorder.audioWriter.open();

        // If the state is already stop when the thread starts, nothing is written and the file is
        // closed at once.
        boolean stream = recorder.state != Recorder.RecordState.stop;
        while (stream)
        {
            if (recorder.audioChunks != null && recorder.audioChunks.size() > 0) {
                byte[] data = recorder.audioChunks.poll();
                if (recorder.audioWriter != null && data != null) {
                    recorder.audioWriter.writeBytes(data);
                }
            } else {
                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // keep draining queued audio after recording has stopped
            stream = recorder.state != Recorder.RecordState.stop
                    || (recorder.audioChunks != null && recorder.audioChunks.size() > 0);
        }

        if (recorder.audioWriter != null) {
            recorder.audioWriter.close();
            recorder.audioWriter = null;
        }
        recorder.audioStopped = true;
        // Both this task and the encoder's onStop check both flags, so onFinished comes from
        // whichever finishes last.
        if (recorder.audioStopped && recorder.videoStopped) {
            if (recorder.listener != null) {
                recorder.listener.onFinished();
            }
        }
    }
}
