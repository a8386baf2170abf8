/*
 * Plays a recorded vocal PCM file mixed with an accompaniment PCM file through an AudioTrack on
 * its own thread. prepare() reads the vocal length and builds and starts a 44.1 kHz 16-bit stereo
 * stream. play() starts the thread, and run() reads both files in 20 ms chunks, mixes them through
 * AudioJNI and writes the result to the track. Seek and delay requests from other threads are
 * stored in fields and applied by run() between chunks. release() ends the loop, waits for the
 * thread and frees the track, and the listener hears progress per chunk and one onFinished when
 * run() exits.
 */
package com.quavovo.kushow.chorus;

import JNI.pack.AudioJNI;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class ChorusAudioPlayer extends Thread {
    private final String logTag = "ChorusAudioPlayer";
    private PlayerListener listener;
    private String vocalPath;
    private String accompanyPath;
    private AudioTrack audioTrack = null;
    /**
     * Used for both the AudioTrack rate and the 20 ms chunk size, while seekTo and setDelayMs
     * convert at 176400 bytes per second, which is 44100 frames of 4 bytes.
     */
    public int sampleRate = 44100;

    int bufferSize = 0;
    /**
     * Byte position of the next vocal chunk. It advances one chunk per write and is overwritten by
     * a seek, and it drives progress and the delay gate in run().
     */
    public long bytesWritten = 0;
    /**
     * Byte target computed by seekTo, which run() copies into bytesWritten at its next seek check.
     */
    private long seekPosition = 0;
    /** Set by each seekTo, so a seek to the position already asked for (the start included) runs. */
    private volatile boolean seekPending = false;

    public void setVocalVolume(float vocalVolume) {
        this.vocalVolume = vocalVolume;
    }

    public void setAccompanyVolume(float accompanyVolume) {
        this.accompanyVolume = accompanyVolume;
    }

    private boolean paused = false;

    /**
     * Volatile because release() clears it from another thread to end run()'s loop.
     */
    private volatile boolean running = false;
    /**
     * Vocal file length in bytes, set by prepare(). It is the base for progress, seek targets and
     * the accompaniment end check.
     */
    private long fileLength = 0;
    private int chunkSize = 0;

    private float outputVolume = 1.0f;

    private int delayBytes = 0;

    private float vocalVolume = 1.0f;

    private float accompanyVolume = 1.0f;

    /**
     * position is in milliseconds: fileLength / 176400 * 1000 is the track length in ms, so the
     * fraction of the track times fileLength gives bytes. For a 1764000-byte (10 s) file,
     * seekTo(2500) gives 441000, aligned down to 440992. It needs prepare() first so fileLength is
     * set.
     */
    public void seekTo(long position) {
        // byte offset aligned down to 16 bytes
        this.seekPosition = (long) (position / (fileLength / 176400f * 1000) * fileLength) >> 4 << 4;
        seekPending = true;
    }

    public interface PlayerListener {
        void onProgress(float progress);

        void onFinished();
    }

    public ChorusAudioPlayer() {

    }

    /**
     * Must run before play(), because it sets the paths and listener that run() reads. The
     * AudioTrack is put into the playing state here, before any data is written.
     */
    public void prepare(String vocalPath, String accompanyPath, PlayerListener listener) {
        this.vocalPath = vocalPath;
        this.accompanyPath = accompanyPath;
        this.listener = listener;
        fileLength = new File(vocalPath).length();
        bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        audioTrack.play();
    }

    /**
     * Thread.start() may be called only once, so each player instance plays once, and a second
     * call throws IllegalThreadStateException.
     */
    public void play() {
        running = true;
        start();
    }

    @Override
    public void run() {
        Log.i(logTag, "----Start run----");
        // This local copy lets run() notice delay changes made from other threads by comparing
        // against it; seeks are noticed through seekPending.
        int appliedDelayBytes = this.delayBytes;
        RandomAccessFile vocalReader = null;
        RandomAccessFile accompanyReader = null;
        try {
            // 20 ms of 16-bit stereo PCM
            chunkSize = sampleRate * 2 * 2 * 20 / 1000;
            vocalReader = new RandomAccessFile(vocalPath, "r");
            FileChannel vocalChannel = vocalReader.getChannel();
            accompanyReader = new RandomAccessFile(accompanyPath, "r");
            FileChannel accompanyChannel = accompanyReader.getChannel();

            long accompanyOffset = 0;

            // Each read lands in a NIO buffer and is copied into the arrays that the mixer and
            // AudioTrack take. rewind, get and clear reset the buffer for the next read.
            ByteBuffer vocalByteBuffer = ByteBuffer.allocate(chunkSize);
            ByteBuffer accompanyByteBuffer = ByteBuffer.allocate(chunkSize);
            byte[] accompanyBytes = new byte[chunkSize];
            byte[] vocalBytes = new byte[chunkSize];

            while (running) {
                if (paused) {
                    Thread.sleep(40);
                    continue;
                }
                // The vocal file sets the pace, and its end ends the loop.
                int readBytes = vocalChannel.read(vocalByteBuffer);
                if (readBytes == -1) {
                    break;
                }
                vocalByteBuffer.rewind();
                vocalByteBuffer.get(vocalBytes);
                vocalByteBuffer.clear();
                // appliedDelayBytes is a byte offset from setDelayMs(). Until bytesWritten reaches it, the
                // vocal plays unmixed.
                if (accompanyChannel != null && bytesWritten - appliedDelayBytes >= 0) {
                    readBytes = accompanyChannel.read(accompanyByteBuffer);
                    accompanyOffset += readBytes;
                    // Playback also ends when the accompaniment runs out or its read offset passes
                    // the vocal file's length.
                    if (readBytes != -1 && accompanyOffset <= fileLength) {
                        accompanyByteBuffer.rewind();
                        accompanyByteBuffer.get(accompanyBytes);
                        accompanyByteBuffer.clear();

                        // vocalBytes is passed as an input and also as the output buffer, so the
                        // chunk written to the track below is the mixed one. chunkSize / 2 is the
                        // count of 16-bit samples, 1764 for a 20 ms chunk.
                        AudioJNI.mixAudio(accompanyBytes, vocalVolume, vocalBytes, accompanyVolume, vocalBytes, outputVolume, chunkSize / 2);
                    } else {
                        break;
                    }
                }
                bytesWritten += chunkSize;
                audioTrack.write(vocalBytes, 0, chunkSize);

                if (listener != null)
                    listener.onProgress(bytesWritten / (float) fileLength);

                // Seeks are applied after a chunk is written, so one more chunk from the old
                // position plays first. The accompaniment is placed delay bytes behind the vocal
                // and clamped to 0 when the seek lands inside the delay.
                if (seekPending) {
                    seekPending = false;
                    bytesWritten = seekPosition;
                    vocalChannel.position(bytesWritten);
                    if (accompanyChannel != null) {
                        accompanyOffset = bytesWritten - appliedDelayBytes;
                        if (accompanyOffset < 0) accompanyOffset = 0;
                        accompanyChannel.position(accompanyOffset);
                    }
                }
                // A delay change leaves the vocal where it is and moves only the accompaniment to
                // bytesWritten minus the new delay, clamped at 0.
                if (delayBytes != appliedDelayBytes) {
                    appliedDelayBytes = delayBytes;
                    accompanyOffset = bytesWritten - appliedDelayBytes;
                    if (accompanyOffset < 0) accompanyOffset = 0;
                    accompanyChannel.position(accompanyOffset);
                }
            }
            // The normal exit closes everything here. The finally block closes the readers again
            // for the exception paths, and closing an already closed RandomAccessFile has no
            // effect.
            audioTrack.stop();
            vocalChannel.close();
            vocalReader.close();
            if (accompanyChannel != null) {
                accompanyChannel.close();
            }
            if (accompanyReader != null) {
                accompanyReader.close();
            }
            Log.i(logTag, "recodeData player finished");
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which release() sets when the thread outlives its 2 s
            // join.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(vocalReader);
            closeQuietly(accompanyReader);
        }
        // Runs on every exit from run(), including after an exception or release().
        if (listener != null) listener.onFinished();
    }

    /**
     * Ends the loop, waits up to 2 s, then interrupts a thread that is still alive, which breaks
     * it out of the pause sleep. The track is stopped and released only after that wait.
     */
    public void release() {
        running = false;
        long start = System.currentTimeMillis();
        try {
            join(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (isAlive())
            interrupt();
        Log.i(logTag, "ChorusAudioPlayer free  " + (System.currentTimeMillis() - start));
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    /**
     * The delay is rounded down to a multiple of 20 ms and converted at 176400 bytes per second:
     * 130 ms becomes 120 ms, which is 21168 bytes and already 16-aligned. run() picks up the new
     * value after its next chunk.
     */
    public void setDelayMs(int delayMs) {
        // converted to a 16-byte aligned byte offset
        this.delayBytes = delayMs / 20 * 20 * (sampleRate * 4) / 1000 >> 4 << 4;
    }

    public void pause() {
        this.paused = true;
    }

    public void resumePlayback() {
        this.paused = false;
    }

    private static void closeQuietly(RandomAccessFile file) {
        if (file == null) return;
        try {
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
