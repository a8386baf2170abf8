/*
 * Wraps an Android MediaCodec AAC encoder. configure creates, configures and starts the codec on
 * the calling thread, then calls the listener's onEncoderStart. Each encodeFrame call pushes one
 * PCM chunk in and pulls at most one encoded buffer out, which reaches the caller only as a fresh
 * byte array through onEncodedData. finish queues end of stream, drains, then stops and releases
 * the codec before calling onEncoderFinish. The codec field is the shared state: encodeFrame needs
 * a successful configure first, and finish sets the field to null.
 */
package com.quavovo.kushow.filterandrecord.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC 音频流编码实现
 */

public class AacEncoder {
    public static String TAG = "KAacEncoder";
    private MediaCodec codec;
    private AacListener listener;
    private long threadId;

    /**
     * Callbacks run on whichever thread calls configure, encodeFrame or finish.
     */
    interface AacListener {
        public void onEncoderStart();

        public void onEncoderFinish();

        public void onEncodedData(byte[] data, int offset, int length);
    }

    public AacEncoder(AacListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false on any exception and releases a half-built codec. If creating the codec throws
     * IOException it is only printed; the configure call on the null codec then throws, so the
     * outer catch still returns false.
     */
    public boolean configure(AacConfig configuration) {
        boolean ret = true;
        this.threadId = Thread.currentThread().getId();
        try {
            try {
                this.codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
            } catch (IOException e) {
                e.printStackTrace();
            }

            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
            format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, configuration.channelCount);
            format.setInteger(MediaFormat.KEY_SAMPLE_RATE, configuration.sampleRate);
            format.setInteger(MediaFormat.KEY_BIT_RATE, configuration.bitrate);
            // Without useLcProfile the raw profile value 5 is sent; with it the AAC-LC constant
            // replaces it.
            int profile = 5;
            if (configuration.useLcProfile) {
                profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
            }
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, profile);
            // encodeFrame puts each whole chunk into one input buffer. A chunk larger than the
            // buffer makes put throw, and encodeFrame then returns false.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, configuration.maxInputSize);
            this.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            this.codec.start();
            if (this.listener != null) {
                this.listener.onEncoderStart();
            }
        } catch (Exception e) {
            ret = false;
            if (this.codec != null) {
                this.codec.release();
                this.codec = null;
            }
        }
        return ret;
    }

    /**
     * Returns true while encoding should go on. It returns false on any exception, or when the
     * buffer just drained carries END_OF_STREAM. Null audio skips the input side and only drains,
     * which is how finish uses it.
     */
    public boolean encodeFrame(byte[] audio) {
        boolean keepEncoderOn = true;
        try {
            if (audio != null) {
                // A timeout of -1 blocks until an input buffer is free.
                int indexInput = codec.dequeueInputBuffer(-1);
                if (indexInput < 0) {
                    Log.d(TAG, "input buffer status less than 0, status:" + indexInput);
                    return keepEncoderOn;
                }

                ByteBuffer inputBuffer;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    inputBuffer = this.codec.getInputBuffer(indexInput);
                } else {
                    inputBuffer = this.codec.getInputBuffers()[indexInput];
                }

                inputBuffer.clear();
                inputBuffer.put(audio);
                // Every chunk is queued with presentation time 0 and no flags.
                codec.queueInputBuffer(indexInput, 0, audio.length, 0, 0);
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // A timeout of 0 makes this non-blocking. Negative results (no output yet, format or
            // buffer changes) are skipped and leave keepEncoderOn true.
            int indexOutput = codec.dequeueOutputBuffer(bufferInfo, 0);

            if (indexOutput >= 0) {
                ByteBuffer outputBuffer;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    outputBuffer = this.codec.getOutputBuffer(indexOutput);
                } else {
                    outputBuffer = this.codec.getOutputBuffers()[indexOutput];
                }
                // With offset 8 and size 371, position 8 and limit 379 make get copy exactly those
                // 371 bytes.
                byte[] aacAudio = new byte[bufferInfo.size];
                outputBuffer.position(bufferInfo.offset);
                outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                outputBuffer.get(aacAudio);
                // The buffer goes back to the codec only after its bytes are copied out.
                codec.releaseOutputBuffer(indexOutput, false);
                if (listener != null) {
                    listener.onEncodedData(aacAudio, 0, bufferInfo.size);
                }
                keepEncoderOn = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            keepEncoderOn = false;
        }

        return keepEncoderOn;
    }

    public void finish() {
        try {
            if (codec != null) {
                // A timeout of 0 means the end-of-stream flag is not queued when no input buffer
                // is free at once; the drain loop runs anyway.
                int indexInput = codec.dequeueInputBuffer(0);
                if (indexInput >= 0) {
                    codec.queueInputBuffer(indexInput, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
                //feed audio empty data
                int retries = 8;
                // Pre-decrement limits this to at most 8 encodeFrame calls: retries goes 7, 6, …
                // 0, and the loop stops at 0. It also stops early when a drained buffer carries
                // END_OF_STREAM or an exception occurs.
                while (encodeFrame(null) && --retries > 0) {
                    Log.d(TAG, "after finish feed data: " + retries);
                }
                codec.stop();
                codec.release();
            }
        } catch (Exception e) {
            Log.d(TAG, "finish audio ecn exceotion ");
            e.printStackTrace();
        }
        Log.d(TAG, "finish audio before end ");
        // Cleared and reported even when stop or release threw.
        codec = null;
        if (listener != null) {
            Log.d(TAG, "audio enc finish");
            listener.onEncoderFinish();
        }

    }

    /**
     * Package-private fields, filled in by callers in this package before configure.
     */
    public static class AacConfig {

        int sampleRate;
        int channelCount;
        int bitrate;
        int maxInputSize;
        boolean useLcProfile;

    }
}
