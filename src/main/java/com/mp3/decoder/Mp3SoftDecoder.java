/*
 * Decodes an MP3 file in software through native calls on its own thread and pushes 44100 Hz PCM
 * into a shared RingBuffer. open() stores the path and output and initializes the native decoder.
 * startDecoding() starts the thread and blocks until a duration is known or the thread has ended.
 * run() skips an ID3v2 tag, feeds the file to the native decoder in 104-byte reads, learns the
 * sample rate and bit rate from it, resamples through a local queue when the rate is not 44100,
 * and hands the PCM to deliverPcm for an optional pitch change. Other threads control the loop
 * through the volatile running and paused flags.
 */
package com.mp3.decoder;

import JNI.pack.AudioJNI;

import android.util.Log;

import com.quavovo.kushow.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

public class Mp3SoftDecoder extends Thread {
    private RandomAccessFile file;
    private int sampleRate = 0;
    public int bitRate = 0;    // kbps
    private long durationSec = 0;

    /**
     * Each flag is cleared once the native decoder reports a positive value, and from then on that
     * query is skipped.
     */
    private boolean needSampleRate = true;
    private boolean needBitRate = true;

    private volatile boolean running = false;
    private RingBuffer output = null;
    private String path = null;

    public static boolean finished = false;

    public void open(String path, RingBuffer output) {
        this.path = path;
        this.output = output;

        AudioJNI.initLameDecoder();

        running = true;
    }

    private float pitch = 0.0f;

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void startDecoding() {
        this.start();

        // Polls every 20 ms, returning once run() has set durationSec or the thread is no longer
        // alive.
        while (durationSec <= 0 && isAlive()) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private volatile boolean paused = false;

    public void pause() {
        paused = true;
    }

    public void resumeDecoding() {
        paused = false;
    }

    public long getDuration() {
        return durationSec;
    }

    @Override
    public void run() {
        finished = false;

        // currentBytes counts compressed bytes fed, in steps of 104 even for a short last read.
        // estimateDoneBytes counts decoded PCM bytes, and estimateRoundCount caps how often the
        // duration estimate is refined.
        int currentBytes = 0;
        int estimateDoneBytes = 0;
        int estimateRoundCount = 0;

        RingBuffer pcmQueue = new RingBuffer(96000);
        // 引入重采样接口
        byte[] resampleOutput = new byte[10000];

        try {
            byte[] resampleInput = null;
            File localFile = new File(path);
            long available = localFile.length();

            file = new RandomAccessFile(path, "r");

            FileChannel fc = file.getChannel();
            int byteCount = 0;
            int[] outDecodeSize = new int[1];
            byte[] pcmOut = new byte[20480];

            // Peeks at the first 4 bytes for an ID3 tag, then rewinds the channel to 0 for the tag
            // parser or the decode loop.
            ByteBuffer ID3v2Header = ByteBuffer.allocate(4);
            byte[] id3Tag = new byte[4];
            fc.read(ID3v2Header);
            ID3v2Header.rewind();
            ID3v2Header.get(id3Tag);
            ID3v2Header.clear();

            fc.position(0);

            if (id3Tag[0] == 'I' && id3Tag[1] == 'D' && id3Tag[2] == '3') {
                // 最多读取 1.5MB 用于解析 ID3v2 标签
                long sizeID3v2 = 1024 * 1536;
                // At most 1.5 MB, or the whole file if it is smaller, goes to the native header
                // parser. Its return value is the file offset where decoding starts.
                if (sizeID3v2 >= available) {
                    sizeID3v2 = available;
                }
                ByteBuffer subID3v2Header = ByteBuffer.allocate((int) sizeID3v2);
                byte[] id3Bytes = new byte[(int) sizeID3v2];
                fc.read(subID3v2Header);
                subID3v2Header.rewind();
                subID3v2Header.get(id3Bytes);
                subID3v2Header.clear();
                fc.position(AudioJNI.decodeHeader(id3Bytes));
            }

            ByteBuffer frameBuffer = ByteBuffer.allocate(104);
            byte[] frameData = new byte[104];
            while (running) {
                if (paused) {
                    Thread.sleep(20);
                    continue;
                }
                // Waits in 100 ms naps while the output holds more than 130000 bytes.
                if (output.getAvailable() > 130000) {
                    Thread.sleep(100);
                    continue;
                }
                // A read of -1 ends the loop. A short final read is zero-filled so the decoder
                // always receives 104 bytes.
                byteCount = fc.read(frameBuffer); //读取标准大小
                if (byteCount == -1) break;

                frameBuffer.rewind();
                frameBuffer.get(frameData);
                if (byteCount < frameData.length) Arrays.fill(frameData, byteCount, frameData.length, (byte) 0);
                frameBuffer.clear();
                AudioJNI.lameDecoding(frameData, pcmOut, outDecodeSize);
                currentBytes += 104;
                estimateDoneBytes += outDecodeSize[0];

                if (needSampleRate) {
                    // This local sampleRate is scoped to this block; the check further down in the
                    // bit-rate estimate reads the field.
                    int sampleRate = AudioJNI.getSampleRate();
                    if (sampleRate > 0) {
                        //设置采样率
                        this.sampleRate = sampleRate;

                        // 初始化重采样
                        if (this.sampleRate != 44100) {
                            // The resampler is set for 2 channels, and the sound changer is
                            // created with the source rate on the first positive report.
                            AudioJNI.initResample(2, this.sampleRate, 44100);
                        }
                        needSampleRate = false;
                        AudioJNI.createSoundChanger(this.sampleRate, 2);
                    }
                }
                if (needBitRate) {
                    int bitRate = AudioJNI.getBitRate();

                    if (bitRate > 0) {
                        //设置码率
                        this.bitRate = bitRate;
                        // Duration comes from file size and bit rate in whole seconds, with any
                        // ID3 bytes included in available. For example, 4,000,000 bytes at 128
                        // kbps gives 32,000,000 / 128,000 = 250 s.
                        durationSec = (1l * available * 8) / (this.bitRate * 1000);

                        needBitRate = false;
                    }
                    if (bitRate == 0) {
                        // Without a bit rate, duration is scaled from decoded bytes over the first
                        // 30 productive reads. For example, 1,040,000 bytes with 1040 fed gives
                        // per_bytes 1000; 17,640 decoded bytes at 44100 Hz then give 17,640,000 /
                        // 176,400 = 100 s.
                        if (sampleRate > 0 && outDecodeSize[0] > 0) {
                            if (estimateRoundCount < 30) {
                                int per_bytes = (int) ((double) (available / currentBytes));
                                durationSec = (per_bytes * estimateDoneBytes) / (sampleRate * 4);
                                estimateRoundCount++;
                            }
                        }
                    }
                }
                // Decoded output is delivered only once the sample rate is known; anything decoded
                // before that is not delivered.
                if (!needSampleRate && outDecodeSize[0] > 0) {
                    if (44100 == this.sampleRate) {
                        deliverPcm(pcmOut, 0, outDecodeSize[0]);
                    } else {
                        // 50 ms of 16-bit stereo in whole frames; at 22050 Hz that is 4408 bytes.
                        int resampleBufSize = (this.sampleRate / 20) * 4;
                        // outDecodeSize is reused to receive each resampled byte count; the next
                        // decode call overwrites it again.
                        pcmQueue.pushRange(pcmOut, 0, outDecodeSize[0]);
                        if (resampleInput == null) {
                            resampleInput = new byte[resampleBufSize];
                        }
                        while (pcmQueue.getAvailable() >= resampleBufSize) {
                            pcmQueue.pop(resampleInput);
                            AudioJNI.resampleProcess(resampleInput, resampleOutput, outDecodeSize);
                            if (outDecodeSize[0] > 0) {
                                deliverPcm(resampleOutput, 0, outDecodeSize[0]);
                            }
                        }
                    }
                }
            }

            // The cleanup below runs in finally, also when an exception occurs.
            fc.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (file != null) file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Native resources and the file are released here whether the loop ended normally or
            // by an exception.
            AudioJNI.releaseResample();
            AudioJNI.releaseLameDecoder();
            AudioJNI.destroySoundChanger();

            finished = true;
        }
    }

    byte[] pitchBuffer = null;

    /**
     * A pitch of 0 passes the PCM through. Otherwise pitchBuffer grows to len plus 2000 bytes, and
     * only a positive result from the sound changer is pushed.
     */
    void deliverPcm(byte pcmOut[], int offset, int len) {
        if (pitch == 0.0f) {
            output.pushRange(pcmOut, offset, len);
        } else {
            if (pitchBuffer == null || pitchBuffer.length < len + 2000) {
                pitchBuffer = new byte[len + 2000];
            }
            AudioJNI.setPitch(pitch);
            int ret = AudioJNI.processSoundChanger(pcmOut, len, pitchBuffer);
            if (ret > 0) {
                output.pushRange(pitchBuffer, 0, ret);
            }
        }
    }

    /**
     * Clearing running stops the loop. The caller then waits up to 2 s and interrupts a thread
     * that is still alive. An interrupt during sleep lands in run()'s catch, and the finally
     * block still runs the native cleanup.
     */
    public void release() {
        running = false;

        long ms = System.currentTimeMillis();
        try {
            join(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (isAlive()) {
            interrupt();
            Logger.error("Mp3SoftDecoding", "call free, but thread is alive");
        }

        Log.i("TEST", "Mp3SoftDecoding free  " + (System.currentTimeMillis() - ms));
    }
}
