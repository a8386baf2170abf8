/*
 * Decodes an audio file with Android's MediaCodec on its own thread and pushes 16-bit PCM at 44100
 * Hz into a shared RingBuffer. open() picks the first audio track, configures and starts the
 * codec, and reads the channel count and sample rate. After open(), startDecoding() runs the loop.
 * The loop throttles on the output buffer's fill level and pumps codec buffers through either the
 * array-based path (SDK 20 and below) or the index-based path. Each decoded chunk goes through
 * feedPcm, which resamples block by block via pendingPcm when the rate differs, and then through
 * deliverPcm, which duplicates mono to stereo and optionally changes pitch. The static finished
 * flag is shared by every instance.
 */
package com.mp3.decoder;

import JNI.pack.AudioJNI;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.quavovo.kushow.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 硬解码
 */
@SuppressLint({"InlinedApi", "NewApi"})
public class Mp3Decoder extends Thread {

    MediaExtractor mExtractor;
    MediaCodec mCodec;
    // Holds the format of the last track open() examined, which is the selected one when an audio
    // track was found; getDuration and the channel and rate reads depend on it.
    MediaFormat format = null;

    // These arrays are filled only on SDK 20 and below. release() nulls them, which makes
    // pumpBuffersLegacy return false on its next buffer access.
    ByteBuffer[] inputBuffers;
    ByteBuffer[] outputBuffers;

    FileOutputStream outputStream = null;
    // This is volatile because release() sets it from another thread to stop run().
    private volatile boolean endOfStream = false;
    // Set once the empty end-of-stream buffer is queued. After that no input buffer is dequeued,
    // and output dequeues wait up to 10 ms.
    private boolean inputDone = false;

    private int sampleRate = 0;

    private RingBuffer output = null;

    private String path = null;
    public static boolean finished = false;

    // 引入重采样接口
    private final int targetSampleRate = 44100;
    // Sized in run() to one 50 ms block; pendingPcm holds decoded bytes until a full block is
    // available.
    private byte[] resampleInput = null;
    private byte[] resampleOutput = new byte[10000];
    private RingBuffer pendingPcm = new RingBuffer(96000);

    // A repeated open() first stops and frees any earlier codec and extractor. If setDataSource
    // fails, the error is logged, the file is deleted, and the method still goes on to the track
    // scan.
    public void open(String path, RingBuffer output) {
        this.path = path;
        this.output = output;

        if (mCodec != null) {
            mCodec.stop();
            mCodec.release();
            mCodec = null;
        }

        if (mExtractor != null) {
            mExtractor.release();
        }
        mExtractor = new MediaExtractor();

        File file = null;
        try {
            file = new File(this.path);
            mExtractor.setDataSource(this.path);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.debug("Mp3Decoding", file.exists() + " : " + file.length());
            Logger.debug("Mp3Decoding", "mExtractor setdatasource error " + e.toString() + " , path " + this.path);
            if (file != null) {
                file.delete();
            }
        }

        Logger.debug("Mp3Decoding", "trackcount: " + mExtractor.getTrackCount());
        // The first track whose MIME type starts with audio/ is selected and configured. If
        // decoder creation fails, the method returns with mCodec null, and run() then ends at
        // once.
        for (int i = 0; i < mExtractor.getTrackCount(); i++) {
            format = mExtractor.getTrackFormat(i);

            String mime = format.getString(MediaFormat.KEY_MIME);
            if (!mime.startsWith("audio/")) {
                continue;
            }
            Logger.debug("Mp3Decoding", "mime " + mime);

            mExtractor.selectTrack(i);

            try {
                mCodec = MediaCodec.createDecoderByType(mime);
            } catch (IOException e) {
                e.printStackTrace();
                Logger.debug("Mp3Decoding", "mCodec createDecoderByType error " + e.toString());
                return;
            }
            mCodec.configure(format, null, null, 0);
            break;
        }

        if (mCodec == null) {
            return;
        }
        mCodec.start();

        // Codecs before SDK 21 expose their buffers as arrays fetched once here; later ones hand
        // them out per index in pumpBuffers.
        if (Build.VERSION.SDK_INT <= 20) {
            inputBuffers = mCodec.getInputBuffers();
            outputBuffers = mCodec.getOutputBuffers();
        }

        // channels decides the mono-to-stereo step in deliverPcm, and sampleRate decides whether
        // feedPcm resamples.
        channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    }

    private int channels = 2;

    @Override
    public void run() {
        finished = false;
        if (mCodec == null) {
            finished = true;
            return;
        }

        int sdk = Build.VERSION.SDK_INT;

        // 初始化nativeResampler
        if (sampleRate != targetSampleRate) {
            // The native resampler is set up only when the rates differ, and always for 2
            // channels.
            AudioJNI.initResample(2, sampleRate, targetSampleRate);
        }

        AudioJNI.createSoundChanger(targetSampleRate, 2);

        // One resampler block is 50 ms of 16-bit stereo, that is sampleRate/20 frames of 4 bytes.
        // For example, 48000 Hz gives 2400 × 4 = 9600 bytes.
        resampleInput = new byte[(sampleRate / 20) * 4];
        while (!endOfStream) {
            // 如果缓冲过多，等待播放消耗
            try {
                // While the output holds more than 120000 bytes, the loop backs off so the
                // consumer can drain it: 100 ms naps above 140000 bytes, 20 ms naps in between.
                if (output.getAvailable() > 120000) {
                    if (output.getAvailable() > 140000) {
                        Thread.sleep(100);
                    } else {
                        Thread.sleep(20);
                    }
                    continue;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }

            try {
                // Any false return or IllegalStateException from a pump step leaves the loop.
                if (sdk <= 20) {
                    if (!pumpBuffersLegacy()) {
                        break;
                    }
                } else {
                    if (!pumpBuffers()) {
                        break;
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Logger.debug("Mp3Decoding", "decoder  error  " + e.toString());
                break;
            }
        }

        // The codec and extractor are freed here so that a later release() finds both null. The
        // native resampler and sound changer are released after finished is set.
        try {
            mCodec.flush();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (mCodec != null) {
            mCodec.release();
            mCodec = null;
        }
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }

        finished = true;

        AudioJNI.releaseResample();
        AudioJNI.destroySoundChanger();
    }

    private int inputIndex = 0;
    private int outputIndex = 0;
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    // One step of the pre-21 pipeline. It queues at most one compressed sample, waiting up to 10
    // ms for an input buffer, then takes at most one decoded buffer. It returns false once the
    // arrays are gone or end-of-stream output has been handled.
    private boolean pumpBuffersLegacy() {
        if (mCodec == null) {
            return false;
        }
        inputIndex = inputDone ? -1 : mCodec.dequeueInputBuffer(10000);
        if (inputIndex >= 0) {
            if (inputBuffers == null) {
                return false;
            }
            ByteBuffer inputBuffer = inputBuffers[inputIndex];
            inputBuffer.clear();
            int sampleSize = mExtractor.readSampleData(inputBuffer, 0);
            // When the extractor runs out of data, the codec is queued an empty buffer flagged
            // END_OF_STREAM, and output is drained until that flag comes back.
            if (sampleSize <= 0) {
                mCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                inputDone = true;
                return true;
            }
            if (mCodec == null) {
                return false;
            }
            // release() may set endOfStream in the middle of a step. The sample is then queued
            // with the end flag and the extractor is not advanced.
            mCodec.queueInputBuffer(inputIndex, 0, sampleSize, 0, endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);

            if (!endOfStream) {
                mExtractor.advance();
            }
        }
        if (mCodec == null) {
            return false;
        }
        // A timeout of 0 means the call does not wait; once input is done it waits up to 10 ms.
        // -1 (try again later) and the INFO codes return true; changed output buffers are refetched.
        outputIndex = mCodec.dequeueOutputBuffer(bufferInfo, inputDone ? 10000 : 0);
        if (outputIndex >= 0) {
            if (outputBuffers == null) {
                return false;
            }
            ByteBuffer outputBuffer = outputBuffers[outputIndex];
            outputBuffer.clear();

            // bufferInfo 内定义了此数据块的大小
            // MP3文件解码，直接获取解码后的pcm数据
            if (decodedChunk == null || decodedChunk.length < bufferInfo.size) {
                decodedChunk = new byte[bufferInfo.size];
            }
            outputBuffer.get(decodedChunk, 0, bufferInfo.size);

            // 将PCM数据写入输出流（含重采样）
            feedPcm(decodedChunk, 0, bufferInfo.size);

            mCodec.releaseOutputBuffer(outputIndex, false);

            // 是否已经读完解码数据
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                // The partial resampler block is padded and delivered before stopping, so the tail
                // of the track still reaches output.
                flushPendingPcm();
                endOfStream = true;
                return false;
            }
        } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            outputBuffers = mCodec.getOutputBuffers();
        }

        return true;
    }

    private byte[] decodedChunk = null;

    // A pitch of 0 passes PCM straight through; any other value routes it through the native sound
    // changer.
    private float pitch = 0.0f;
    byte[] pitchBuffer = null;
    byte[] monoStereoBuffer = null;

    // At 44100 Hz the chunk passes straight through. Otherwise bytes collect in pendingPcm, and
    // every full block is resampled, leaving less than one block queued. For example, 4608-byte
    // chunks at 48000 Hz (9600-byte blocks) give no output until the third chunk brings the queue
    // to 13824 bytes; one block is then resampled and 4224 bytes remain.
    void feedPcm(byte chunk[], int offset, int size) {
        if (sampleRate == targetSampleRate) {
            // 源采样率和目标采样率一致，直接输出
            deliverPcm(chunk, offset, size);
        } else {
            // The native call writes the number of resampled bytes it produced into
            // decodedData[0].
            int[] decodedData = new int[1];

            pendingPcm.pushRange(chunk, offset, size);

            // 以 resampleInput.length 为单位尝试重采样并输出（简单流水线）
            while (pendingPcm.getAvailable() >= resampleInput.length) {
                pendingPcm.pop(resampleInput);
                AudioJNI.resampleProcess(resampleInput, resampleOutput, decodedData);
                if (decodedData[0] > 0) {
                    deliverPcm(resampleOutput, 0, decodedData[0]);
                }
            }
        }
    }

    // Pads the PCM still waiting in pendingPcm with silence to a whole block and resamples it.
    private void flushPendingPcm() {
        int remaining = pendingPcm.getAvailable();
        if (sampleRate == targetSampleRate || remaining <= 0) {
            return;
        }
        // feedPcm always leaves fewer bytes than a block, so padding is positive. For example,
        // 4224 bytes left in 9600-byte blocks get 5376 zero bytes appended.
        int padding = resampleInput.length - remaining;
        pendingPcm.pushRange(new byte[padding], 0, padding);
        int[] decodedData = new int[1];
        pendingPcm.pop(resampleInput);
        AudioJNI.resampleProcess(resampleInput, resampleOutput, decodedData);
        if (decodedData[0] > 0) {
            deliverPcm(resampleOutput, 0, decodedData[0]);
        }
    }

    // The decoder thread reads this in deliverPcm, so a change applies from the next delivered
    // chunk.
    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void startDecoding() {
        start();
    }

    // Mono input is made stereo first; the result then goes to output directly or through the
    // sound changer.
    void deliverPcm(byte chunk[], int offset, int size) {
        if (channels == 1) {
            // 将mono转换为stereo,如果是1声道，2048 -> 4096
            monoStereoBuffer = new byte[size * 2];

            // 每个16位采样同时写入左右声道
            for (int i = 0; i < size; i += 2) {
                monoStereoBuffer[2 * i + 0] = chunk[i + 0];
                monoStereoBuffer[2 * i + 1] = chunk[i + 1];
                monoStereoBuffer[2 * i + 2] = chunk[i + 0];
                monoStereoBuffer[2 * i + 3] = chunk[i + 1];
            }

            chunk = monoStereoBuffer;

            offset *= 2;
            size *= 2;
        }

        if (pitch == 0.0f) {
            output.pushRange(chunk, offset, size);
        } else {
            AudioJNI.setPitch(pitch);
            // pitchBuffer only grows, to size plus 2000 bytes. ret is the number of bytes the
            // sound changer produced, and nothing is pushed when it is 0 or less.
            if (pitchBuffer == null || pitchBuffer.length < size + 2000) {
                pitchBuffer = new byte[size + 2000];
            }
            int ret = AudioJNI.processSoundChanger(chunk, size, pitchBuffer);
            if (ret > 0) {
                output.pushRange(pitchBuffer, 0, ret);
            }
        }
    }

    // The SDK 21+ counterpart of pumpBuffersLegacy fetches buffers by index, and until input is
    // done it waits without limit for a free input buffer. A format change is only logged, so
    // channels and sampleRate keep the values from open().
    private boolean pumpBuffers() {
        if (mCodec == null) {
            return false;
        }
        // Until input is done, blocks until an input buffer is free.
        inputIndex = inputDone ? -1 : mCodec.dequeueInputBuffer(-1);
        if (inputIndex >= 0) {
            ByteBuffer inputBuffer = mCodec.getInputBuffer(inputIndex);
            inputBuffer.clear();
            int sampleSize = mExtractor.readSampleData(inputBuffer, 0);
            if (sampleSize <= 0) {
                mCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                inputDone = true;
                return true;
            }
            if (mCodec == null) {
                return false;
            }
            mCodec.queueInputBuffer(inputIndex, 0, sampleSize, 0, endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);

            if (!endOfStream) {
                mExtractor.advance();
            }
        }
        if (mCodec == null) {
            return false;
        }
        outputIndex = mCodec.dequeueOutputBuffer(bufferInfo, inputDone ? 10000 : 0);
        if (outputIndex >= 0) {
            ByteBuffer outputBuffer = mCodec.getOutputBuffer(outputIndex);
            outputBuffer.clear();

            // bufferInfo 内定义了此数据块的大小
            // MP3文件解码，直接获取解码后的pcm数据
            decodedChunk = new byte[bufferInfo.size];
            outputBuffer.get(decodedChunk);

            // 将PCM数据写入输出流（含重采样）
            feedPcm(decodedChunk, 0, bufferInfo.size);

            mCodec.releaseOutputBuffer(outputIndex, false);

            // 是否已经读完解码数据
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                flushPendingPcm();
                endOfStream = true;
                return false;
            }
        } else {
            if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Logger.warn("MediaCodec", "decode format changed");
            }
        }

        return true;
    }

    // Returns whole seconds from the track's microsecond duration; for example, 215,400,000 µs
    // gives 215. It needs open() to have set format.
    public long getDuration() {
        return (format.getLong(MediaFormat.KEY_DURATION) / 1000000);
    }

    // Setting endOfStream stops the run loop. The caller then waits up to 2 s and interrupts a
    // thread that is still alive. If the thread has ended, the codec and extractor are released
    // here; otherwise the thread releases them when it ends.
    public void release() {
        endOfStream = true;

        inputBuffers = null;
        outputBuffers = null;

        long startTrimeMillis = System.currentTimeMillis();

        try {
            join(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (isAlive()) {
            this.interrupt();
            Logger.error("Mp3Decoding", "call free, but thread is alive ");
            return;
        }

        Log.i("TEST", "Mp3Decoding free  " + (System.currentTimeMillis() - startTrimeMillis));

        if (mCodec != null) {
            mCodec.release();
            mCodec = null;
        }
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
    }
}
