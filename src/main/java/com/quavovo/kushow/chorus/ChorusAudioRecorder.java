/*
 * Sets up the threads and buffers around a chorus recording. The constructor already starts the
 * writer thread, the microphone source and the playback thread, but playback waits until start()
 * sets startSignal. Accompaniment only arrives once startDecoding() runs its decoder thread.
 * Microphone and extractor callbacks fill micRing and accompanyRing, and the playback task moves
 * played accompaniment into mixRing, pairs it with mic data and passes pairs to the writer through
 * pcmQueue. Plain shared fields such as paused, recording and syncPending are the only signals
 * between threads. stop() ends the writer and then playback, while decoding stops separately
 * through stopDecoding().
 */
package com.quavovo.kushow.chorus;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.filterandrecord.audio.DataBuffer;
import com.quavovo.kushow.filterandrecord.media.AudioRecorder;
import com.quavovo.kushow.filterandrecord.media.Mp4PcmExtractor;
import com.quavovo.kushow.filterandrecord.media.StreamFileWriter;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Records the microphone while accompaniment plays. Mp4PcmExtractor decodes sourcePath into
 * accompanyRing, and RecordPlayTask plays it and pairs mic chunks with the accompaniment heard at
 * capture time. RecordWriteTask writes each pair to audio.tmp and accom.tmp.
 */
public class ChorusAudioRecorder implements AudioRecorder.AudioRecorderCallback, Mp4PcmExtractor.PcmListener {
    private final String logTag = "ChorusAudioRecorder";
    /**
     * Hands chunks from the playback thread to the writer thread, and the concurrent queue lets
     * both use it without locks.
     */
    ConcurrentLinkedQueue<PcmChunk> pcmQueue;
    RecorderListener listener;
    private AudioRecorder audioSource;
    private String sourcePath;
    private Thread writerThread;
    StreamFileWriter vocalWriter;
    StreamFileWriter accompanyWriter;
    AudioTrack track = null;
    protected int minBufferSize = 0;
    int chunkBytes = 0;
    /**
     * Buffer size reported by the microphone source through onBufferSize, which RecordPlayTask
     * adds into its latency estimate.
     */
    int hardwareLatency;
    private boolean headsetConnected = false;
    /**
     * Ring sizes: accompanyRing holds 1048576 bytes of decoded accompaniment, micRing 40960 bytes
     * of captured mic audio, and mixRing 204800 bytes of accompaniment already written to the
     * track and waiting for its mic chunk.
     */
    DataBuffer accompanyRing = null;
    DataBuffer micRing = null;
    DataBuffer mixRing = null;
    public boolean playing = false;
    int playedBytes = 0;
    boolean paused = false;
    /**
     * True at construction and after each pause, so RecordPlayTask realigns mic and accompaniment
     * on the next full mic chunk.
     */
    boolean syncPending = true;
    boolean recording;
    boolean sourceFinished;
    String debugLog = "";
    boolean writing;
    boolean decoding;
    boolean finished = false;
    Mp4PcmExtractor accompanyDecoder;
    private Thread encodeThread;
    Runnable encodeRunnable = new RecordEncodeTask(this);
    Runnable writeRunnable = new RecordWriteTask(this);
    Runnable playRunnable = new RecordPlayTask(this);
    private Thread playbackThread;
    boolean startSignal;
    public static int bufferDurationMs = 0;
    private long recordedMs;

    public interface RecorderListener {
        void onRecordedMs(long ms);
        void onRecordingStopped();
    }

    public ChorusAudioRecorder(RecorderListener listener, String sourcePath) {
        this.listener = listener;
        this.sourcePath = sourcePath;
        this.accompanyRing = new DataBuffer(1024 * 1024);
        this.micRing = new DataBuffer(1024 * 4 * 10);
        this.mixRing = new DataBuffer(1024 * 4 * 50);
        startSignal = false;
        startWriting();
        initTrack();
    }

    /**
     * Releases the playback thread from its wait and resets the reported time. recording goes
     * false so mic data is ignored until the next accompaniment chunk is played.
     */
    public void start() {
        recordedMs = 0;
        startSignal = true;
        recording = false;
    }

    public void stop() {
        stopWriting();
        stopPlayback();
    }

    /**
     * Setting syncPending makes the playback task redo its latency alignment on the first mic
     * chunk after resume().
     */
    public void pause() {
        paused = true;
        syncPending = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Each call creates a new extractor and decoder thread, and the extractor's onPcm callbacks
     * feed accompanyRing. sourceFinished is reset so the playback task does not stop on an old
     * flag.
     */
    public void startDecoding() {
        sourceFinished = false;
        accompanyDecoder = new Mp4PcmExtractor(sourcePath, this);
        decoding = true;
        encodeThread = new Thread(encodeRunnable);
        encodeThread.start();
    }

    /**
     * Clearing decoding lets RecordEncodeTask leave its loop. The thread gets up to 2 s before the
     * extractor is released.
     */
    public void stopDecoding() {
        decoding = false;
        if (encodeThread != null) {
            try {
                encodeThread.join(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            encodeThread = null;
        }
        if (accompanyDecoder != null) {
            accompanyDecoder.release();
            accompanyDecoder = null;
        }
    }

    private void startWriting() {
        pcmQueue = new ConcurrentLinkedQueue<PcmChunk>();
        writing = true;
        writerThread = new Thread(writeRunnable);
        writerThread.start();

        audioSource = new AudioRecorder(this);
        audioSource.start();
    }

    /**
     * Clearing writing lets RecordWriteTask drain the queue and exit. Whatever it has not written
     * within the 2 s join is then dropped by clear().
     */
    private void stopWriting() {
        writing = false;
        if (writerThread != null) {
            try {
                writerThread.join(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pcmQueue != null) {
            pcmQueue.clear();
            this.vocalWriter = null;
        }
        if (audioSource != null) {
            audioSource.stop();
            audioSource = null;
        }
    }

    /**
     * Returns false if the track cannot be created or initialised. The constructor ignores the
     * result, and in that case no playback thread runs, recording never turns true and onAudioData
     * drops all mic data.
     */
    private boolean initTrack() {
        finished = false;
        AudioManager am = (AudioManager) HSingApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (am.isWiredHeadsetOn())
            headsetConnected = true;

        minBufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        // 20 ms of 44.1 kHz 16-bit stereo PCM
        chunkBytes = 3528;
        // The track buffer holds at least four 20 ms chunks, which is 14112 bytes.
        minBufferSize = minBufferSize > chunkBytes * 4 ? minBufferSize : chunkBytes * 4;
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
        try {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
        } catch (Exception e) {
            return false;
        }
        if (track.getState() != AudioTrack.STATE_INITIALIZED) {
            return false;
        }
        // For example, 14112 bytes gives 1000 * 14112 / 4 / 44100 = 80.
        bufferDurationMs = 1000 * minBufferSize / 4 / 44100;
        playing = true;
        playbackThread = new Thread(playRunnable);
        playbackThread.start();
        return true;
    }

    /**
     * Runs on the playback thread, so onRecordedMs is called there. Each pair counts as 20 ms
     * whatever its length, so 50 pairs report 1000 ms.
     */
    void enqueue(byte[] micData, byte[] accompanyData) {
        PcmChunk chunk = new PcmChunk();
        chunk.micData = micData;
        chunk.accompanyData = accompanyData;
        pcmQueue.add(chunk);
        recordedMs += 20;
        if (listener != null) {
            listener.onRecordedMs(recordedMs);
        }
    }

    /**
     * RecordPlayTask stops the track, releases it and sets it to null on a normal exit, so the
     * release here only runs when that did not happen.
     */
    private void stopPlayback() {
        playing = false;
        try {
            playbackThread.join(2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (track != null && track.getState() != AudioTrack.STATE_UNINITIALIZED)
            track.stop();
        if (track != null)
            track.release();
    }

    @Override
    public void onAudioStopped() {
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onBufferSize(int bufferSize) {
        hardwareLatency = bufferSize;
    }

    @Override
    public void onAudioData(byte[] data, int offset, int length) {
        // Mic data is kept only while not paused and after the playback task has played its first
        // accompaniment chunk, so micRing starts in step with playback.
        if (!paused && recording)
            micRing.pushRange(data, offset, length);
    }

    @Override
    public void onPcm(byte[] bytes, long pts) {
        Log.d(logTag, "push dec pcm len : " + bytes.length);
        accompanyRing.push(bytes);
    }

    public class PcmChunk {
        byte[] micData;
        byte[] accompanyData;
    }
}
