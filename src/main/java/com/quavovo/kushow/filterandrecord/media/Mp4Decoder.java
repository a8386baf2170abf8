/*
 * Decodes the first video track of an MP4 with MediaExtractor and MediaCodec, one frame per
 * decodeFrame call, and converts it into a single reused 480x480 ARGB bitmap. decodeFrame feeds
 * samples to the codec and drains its output until at least one raw frame is queued in
 * pendingFrames. It then converts the oldest queued frame according to the color format the codec
 * last reported. The same Bitmap object is returned each time, so its pixels change on the next
 * call. cancel clears the volatile decoding flag from another thread; release frees the codec and
 * extractor, after which decodeFrame returns null because codec is null.
 */
package com.quavovo.kushow.filterandrecord.media;

import JNI.pack.PixelDeal;
import JNI.pack.yuv;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 返回Mp4的Bitmap
 */
public class Mp4Decoder {
    private final String tag = "MP4Decoder";
    MediaCodec codec;
    MediaExtractor extractor;
    ByteBuffer[] inputBuffers, outputBuffers;
    boolean endOfInput, endOfOutput;
    /**
     * Volatile because cancel is not synchronized and may run while another thread is inside
     * decodeFrame. The flag is read at entry and in both loops.
     */
    volatile boolean decoding;
    /**
     * Raw decoded frames awaiting conversion; one drain can add more than one.
     */
    private ArrayList<byte[]> pendingFrames;
    int[] argbBuffer;
    byte[] yuvBuffer;
    String path;
    private Bitmap frameBitmap;
    private int colorFormat;

    /**
     * Pixel count of the fixed 480x480 output. It sizes argbBuffer, and convertBuffer at 3/2 of it
     * for a 4:2:0 frame.
     */
    int bufferSize = 480 * 480;
    byte[] convertBuffer;

    public Mp4Decoder(String source) {
        argbBuffer = new int[bufferSize];
        yuvBuffer = null;
        convertBuffer = null;
        path = null;
        open(source);
    }

    private void open(String source) {
        path = source;
        endOfInput = false;
        decoding = true;
        pendingFrames = new ArrayList<byte[]>();
        // The output size is fixed at 480x480 whatever the track size; every conversion below
        // assumes it.
        frameBitmap = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int trackCount = extractor.getTrackCount();
        Log.d(tag, "Extractor TrackCount " + trackCount);
        // Takes the first track whose MIME type starts with "video/". If there is none, codec
        // stays null and decodeFrame returns null.
        for (int i = 0; i < trackCount; ++i) {
            MediaFormat mf = extractor.getTrackFormat(i);
            String mime = mf.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                extractor.selectTrack(i);
                try {
                    codec = MediaCodec.createDecoderByType(mime);
                    codec.configure(mf, null, null, 0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        if (codec != null) {
            codec.start();
        } else {
            Log.e(tag, "mCodec is null ...");
        }
    }

    public synchronized Bitmap decodeFrame() {
        if (!decoding) {
            return null;
        }
        if (codec == null) {
            Log.e(tag, "mCodec is null,decode failed.");
            return null;
        }
        long startTime = System.currentTimeMillis();
        // When frames are already queued, the next one is converted without touching the codec.
        if (pendingFrames.isEmpty()) {
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // read compressed data
            while (!endOfOutput && decoding && pendingFrames.isEmpty()) {
                int inputIndex;
                // A timeout of -1 blocks until an input buffer is free. Once endOfInput is set, no
                // more input is requested and passes only drain output.
                inputIndex = endOfInput ? -1 : codec.dequeueInputBuffer(-1);
                if (inputIndex >= 0) {
                    ByteBuffer inputBuffer = inputBuffers[inputIndex];
                    inputBuffer.clear();
                    int sampleSize = extractor.readSampleData(inputBuffer, 0);
                    Log.d(tag, "sampleSize = " + sampleSize);
                    if (sampleSize > 0) {
                        // sampleSize > 0 means endOfInput is still false here, so the flag passed
                        // is 0. A presentation time of 0 is passed for every sample.
                        codec.queueInputBuffer(inputIndex, 0, sampleSize, 0, endOfInput ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        if (!endOfInput)
                            extractor.advance();
                    }else {
                        Log.d(tag,"mv effect read finish..");
                        // At the end of samples the end-of-stream flag is queued, and the frames
                        // still inside the decoder are drained below.
                        codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        endOfInput = true;
                    }
                }
                int count = 0;
                // receive decoded data
                while (decoding) {
                    // A timeout of 0 returns only ready output. Any negative index ends this
                    // drain; a buffers-changed or format-changed result is recorded first, and the
                    // outer loop runs again.
                    int outputIndex = codec.dequeueOutputBuffer(info, 0);
                    if (outputIndex < 0) {
                        if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            outputBuffers = codec.getOutputBuffers();
                        } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            // colorFormat selects the conversion below. Until a format change is
                            // seen it is 0, which matches none of the cases, so the default branch
                            // applies.
                            colorFormat = codec.getOutputFormat().getInteger(MediaFormat.KEY_COLOR_FORMAT);
                            Log.d(tag," mp4 decode format " + colorFormat);
                        }
                        break;
                    }
                    ByteBuffer outputBuffer = outputBuffers[outputIndex];
                    // clear sets the position to 0 and the limit to the capacity, so originData
                    // copies the whole buffer rather than info.size bytes.
                    outputBuffer.clear();
                    byte[] originData = new byte[outputBuffer.limit()];
                    outputBuffer.get(originData);
                    // A buffer that is empty and carries the end-of-stream flag is not queued.
                    if (info.size > 0 || (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0)
                        pendingFrames.add(originData);
                    codec.releaseOutputBuffer(outputIndex, false);
                    Log.d(tag,"count =  " + count++);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.d(tag,"mv effect read finish..");
                        endOfOutput = true;
                        break;
                    }
                }
            } // read compressed data end
        }
        long useTime = System.currentTimeMillis() - startTime;
        Log.d(tag, "decode useTime = " + useTime);

        // 转换格式
        long startTime2 = System.currentTimeMillis();
        Bitmap result = null;
        if (pendingFrames.size() > 0) {
            byte[] data = pendingFrames.remove(0);
            // Each format maps to a native conversion into argbBuffer at 480x480.
            if(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar == colorFormat){
                yuv.i420toargbint(data, argbBuffer, 480, 480);
            } else if(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar == colorFormat) {
                yuv.yv12toargbint(data, argbBuffer, 480, 480);
            } else if(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar == colorFormat) {
                yuv.nv12toargbint(data, argbBuffer, 480, 480);
            } else if(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar == colorFormat) {
                yuv.nv21toargbint(data, argbBuffer, 480, 480);
            } else if (2141391875 == colorFormat) {
                if(yuvBuffer == null) {
                    yuvBuffer = new byte[512 * 736];
                }
                if(convertBuffer == null) {
                    convertBuffer = new byte[bufferSize * 3 / 2];
                }

                PixelDeal.nv12mttoi420(data, yuvBuffer);
                PixelDeal.yuv420Crop(yuvBuffer, 512, 480, convertBuffer, 480, 480);
                yuv.i420toargbint(convertBuffer, argbBuffer, 480, 480);
            } else if (2141391876 == colorFormat) {
                if(yuvBuffer == null) {
                    yuvBuffer = new byte[512 * 720];
                }
                if(convertBuffer == null) {
                    convertBuffer = new byte[bufferSize * 3 / 2];
                }

                PixelDeal.YUV420PackedSemiPlanar32mtoi420(data, yuvBuffer);
                PixelDeal.yuv420Crop(yuvBuffer, 512, 480, convertBuffer, 480, 480);
                yuv.i420toargbint(convertBuffer, argbBuffer, 480, 480);
            } else {
                // default
                yuv.yv12toargbint(data, argbBuffer, 480, 480);
            }
            // we have a frame
            frameBitmap.setPixels(argbBuffer, 0, 480, 0, 0, 480, 480);
            result = frameBitmap;
        }
        long useTime2 = System.currentTimeMillis() - startTime2;
        Log.d(tag, "convert useTime = " + useTime2);
        return result;
    }

    /**
     * Only clears the flag; a running decodeFrame leaves at its next loop check.
     */
    public void cancel() {
        decoding = false;
    }

    /**
     * Synchronized, so it waits for a running decodeFrame to return; VideoPlayer calls cancel
     * first so that call returns sooner.
     */
    public synchronized void release() {
        if (pendingFrames != null) {
            pendingFrames.clear();
            pendingFrames = null;
        }
        if (codec != null) {
            codec.flush();
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        endOfInput = true;
    }
}
