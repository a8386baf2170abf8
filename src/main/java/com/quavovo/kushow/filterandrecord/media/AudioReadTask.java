/*
 * Captures microphone audio on a worker thread and hands each read to the owning AudioRecorder's
 * callback. It shares that recorder's fields for both settings and state. It creates a 44100 Hz
 * mono 16-bit AudioRecord, waits until it initializes or running is cleared, then reads until
 * running goes false or a read fails. Reads made while paused are dropped, and in stereo mode each
 * mono sample is copied into both channels. When the loop ends, the AudioRecord is stopped,
 * released and cleared from the recorder.
 */
package com.quavovo.kushow.filterandrecord.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

class AudioReadTask implements Runnable
{
    final AudioRecorder recorder;

    AudioReadTask(AudioRecorder recorder)
    {
        this.recorder = recorder;
    }

    public void run() {
        recorder.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, recorder.bufferSize);

        recorder.buffer = new byte[recorder.bufferSize];
        Log.d(recorder.tag, "Audio Thread Start ");

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        recorder.started = false;
        if (recorder.audioRecord != null) {
            // Polls every 100 ms; clearing running ends the wait even if the device never
            // initializes.
            while (recorder.running && recorder.audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
            // Reached when stopped before initialization; the record is released without
            // startRecording, and started stays false.
            if (recorder.audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                recorder.audioRecord.release();
                recorder.audioRecord = null;
                return;
            }
            recorder.started = true;
            recorder.audioRecord.startRecording();
            int read = 0;
            // Twice bufferSize, because each 2-byte mono sample becomes 4 bytes; the same array is
            // reused on every read, so receivers must copy what they keep.
            byte[] stereoBuffer = new byte[recorder.bufferSize * 2];
            while (recorder.running) {
                read = recorder.audioRecord.read(recorder.buffer, 0, recorder.buffer.length);
                // A zero or negative read reports "audio" to the callback and ends capture, which
                // then falls through to the stop and release below.
                if (read <= 0) {
                    if (recorder.callback != null) {
                        recorder.callback.onError("audio");
                    }
                    break;
                }

                if (read > 0 && !recorder.paused) {

                    if (recorder.stereo) {
                        //transform mono to stereo
                        int index = 0;
                        // index counts the 16-bit samples actually read, read / 2 of them.
                        while (index < read / 2) {
                            // Example: read = 8 gives 4 samples; sample bytes b0,b1 land at stereo
                            // bytes 0-1 and again at 2-3, and 16 bytes are delivered.
                            stereoBuffer[index * 4] = recorder.buffer[index * 2];
                            stereoBuffer[index * 4 + 1] = recorder.buffer[index * 2 + 1];
                            stereoBuffer[index * 4 + 2] = recorder.buffer[index * 2];
                            stereoBuffer[index * 4 + 3] = recorder.buffer[index * 2 + 1];
                            index++;
                        }
                        recorder.callback.onAudioData(stereoBuffer, 0, index * 4);
                    } else {
                        // Mono output gets a fresh array on each read, sized bufferSize, with only
                        // the first read bytes filled.
                        byte[] monoBuffer = new byte[recorder.bufferSize];
                        System.arraycopy(recorder.buffer, 0, monoBuffer, 0, read);
                        recorder.callback.onAudioData(monoBuffer, 0, read);
                    }
                }
            }
        }

        if (recorder.audioRecord != null) {
            recorder.audioRecord.stop();
            recorder.audioRecord.release();
            recorder.audioRecord = null;
        }
    }
}
