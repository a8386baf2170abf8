/*
 * Owns the lifecycle of microphone capture. start sizes the buffer and launches a thread running
 * AudioReadTask, which works through this object's package-private fields; stop clears running and
 * waits for that thread. pause and resume only toggle whether reads are delivered, while the
 * microphone keeps reading.
 */
package com.quavovo.kushow.filterandrecord.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

public class AudioRecorder {
    String tag = "KAudioRecoder";
    boolean running;
    boolean paused;
    AudioRecord audioRecord = null;
    /**
     * Defaults to true, so delivered chunks are twice the size of each read unless
     * setStereo(false) is called before start.
     */
    boolean stereo = true;
    int bufferSize;
    byte[] buffer;
    volatile boolean started;
    public interface AudioRecorderCallback {
        void onBufferSize(int bufferSize);
        void onError(String error);
        void onAudioData(byte[] audioData, int offset, int length);
        void onAudioStopped();
    }

    AudioRecorderCallback callback = null;

    Runnable readTask = new AudioReadTask(this);
    private Thread thread;

    public AudioRecorder(AudioRecorderCallback callback)
    {
        this.callback = callback;
    }

    public void start(){

        // Minimum buffer for 44100 Hz mono 16-bit; the read task uses it for both the AudioRecord
        // and its read array.
        bufferSize = AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if(callback != null)
        {
            callback.onBufferSize(bufferSize);
        }
        paused = false;
        running = true;
        // Each start creates a new Thread around the single readTask instance made with this
        // recorder.
        thread = new Thread(readTask);
        thread.start();
    }

    public void stop()
    {
        running = false;
        Log.d(tag, " stop auido record");
        try {
            if (thread != null) {
                // Waits at most 2 s; onAudioStopped is still called if the read thread has not
                // ended by then.
                thread.join(2000);
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        paused = false;
        thread = null;
        if(callback != null)
        {
            callback.onAudioStopped();
        }
    }

    public void pause(){
        paused = true;
    }

    public void resume(){
        paused = false;
    }

    public void setStereo(boolean stereo)
    {
        this.stereo = stereo;
    }
}
