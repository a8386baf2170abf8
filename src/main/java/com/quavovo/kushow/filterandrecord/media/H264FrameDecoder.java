/*
 * Decodes H.264 frames with a native H264Decoder and copies each decoded picture into a new byte
 * array for onFrameDecoded. prepare must run before decode. finish collects frames still held in
 * the decoder, drops it and calls onDone, so decode must not follow finish.
 */
package com.quavovo.kushow.filterandrecord.media;

import JNI.pack.H264Decoder;

import android.util.Log;

import java.nio.ByteBuffer;

public class H264FrameDecoder extends FrameDecoder {

    private String TAG = "KH264FFmpegDecoder";
    private H264Decoder decoder;
    private ByteBuffer outBuffer = null;
    private int outSize = 0;
    private int frameIndex;

    public H264FrameDecoder(FrameDecoderCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean prepare() {
        // Created with argument 0; prepare reports success without checking anything.
        decoder = new H264Decoder(0);
        if (null != callback) {
            callback.onReady();
        }
        return true;
    }

    @Override
    public void decode(byte[] h264, int offset, int length) {
        // Timestamps assume 24 frames per second whatever the stream is: frameIndex 48 gives 48 *
        // 1000000 / 24 = 2000000 microseconds.
        long time = frameIndex++ * 1000000L / 24;
        long start = System.currentTimeMillis();

        // A new direct buffer sized to this frame is allocated on every call and passed to the
        // native decoder.
        ByteBuffer inBuffer = ByteBuffer.allocateDirect(length);
        inBuffer.put(h264, offset, length);
        decoder.feedH264Data(inBuffer, length, time);
        // A fed frame may produce no picture yet; in that case nothing is delivered for this
        // input.
        if (decoder.isFrameReady()) {
            int outputsize = decoder.getOutputByteSize();
            if (outputsize > 0) {
                // The direct output buffer is reused while the decoded size stays the same, and
                // replaced when it changes.
                if (outSize != outputsize) {
                    outSize = outputsize;
                    if (outBuffer != null) {
                        outBuffer = null;
                    }
                    outBuffer = ByteBuffer.allocateDirect(outputsize);
                }
                outBuffer.clear();
                decoder.decodeFrameToDirectBuffer(outBuffer);
                long end = System.currentTimeMillis();
                Log.d(TAG, " decode use time  " + (end - start)+ " , outsize " + outputsize);

                start = System.currentTimeMillis();
                if (callback != null) {

                    // A fresh array per frame lets the callback keep it while outBuffer is reused.
                    byte[] buffer = new byte[outputsize];
                    outBuffer.get(buffer);
                    callback.onFrameDecoded(buffer, 0, outputsize);
                }
                end = System.currentTimeMillis();
                Log.d(TAG, " filter use time " + ( end - start));
            }
        }
    }

    @Override
    public void finish() {
        while (true) {
            // Feeds empty input again and again and delivers every frame that is still ready; the
            // loop ends at the first call with none.
            decoder.feedH264Data(null, 0, 0);
            if (decoder.isFrameReady()) {
                int outputsize = decoder.getOutputByteSize();
                ByteBuffer buffer = ByteBuffer.allocateDirect(outputsize);
                decoder.decodeFrameToDirectBuffer(buffer);
                if (callback != null) {
                    byte[] data = new byte[outputsize];
                    buffer.get(data);
                    callback.onFrameDecoded(data, 0, outputsize);
                }
            } else {
                break;
            }
        }
        decoder = null;
        if (null != callback) {
            callback.onDone();
        }
    }
}
