/*
 * Encodes raw frames to H.264 with a MediaCodec encoder in buffer mode and reports output through
 * EncoderCallback, tagged with a fixed stream id. start collects the YUV 420 color formats that
 * AVC encoders advertise and tries them in order until one configures. Each encode call converts
 * the frame into that layout in one reused buffer, then feedAndDrain queues it and pulls at most
 * one output buffer. stop signals end of stream, drains a bounded number of times, releases the
 * codec and calls onStop. start must succeed before any encode call, because the converters read
 * config and colorFormat.
 */
package com.quavovo.kushow.filterandrecord.media;

import JNI.pack.yuv;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AvcEncoder
{
    public static String TAG = "KAvcEncoder";
    private MediaCodec codec;
    private long threadId;
    private EncoderCallback callback;
    /**
     * Upper bound on configuration tries in start, one per entry taken from supportedFormats.
     */
    private final int attempts = 4;
    private EncoderConfig config;
    private byte[] yuvBuffer = null;
    private int colorFormat;
    private List<Integer> supportedFormats = null;
    /**
     * Copy target for encoded output, 230400 bytes at first; callbacks receive this shared array,
     * so its contents change on the next output.
     */
    private byte[] outputBuffer = new byte[240 * 320 * 3];
    private int streamId;
    /**
     * Frame index that drives presentation timestamps; start and stop do not reset it.
     */
    private int frameCount;

    // Candidate color formats, matched against the encoder's capabilities
    private final int[] candidateFormats = new int[]
    {
        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar,
        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar,
    };

    /**
     * Values copied into the MediaFormat in start; width and height also size the YUV buffer and
     * are passed to every converter.
     */
    public static class EncoderConfig
    {
        public String mimeType;
        public int    width;
        public int      height;
        public int      bitrate;
        public int      frameRate;
        public int      iFrameInterval;
    }

   public interface EncoderCallback{
        void onStart(int streamId);
        void onEncodedData(byte[] data, int offset, int length, int streamId);
        void onStop(int streamId);
    }

    public AvcEncoder(EncoderCallback callback, int streamId)
    {
        this.streamId = streamId;
        this.callback = callback;
        frameCount = 0;
    }

    public boolean start(EncoderConfig config)
    {
        threadId = Thread.currentThread().getId();
        findSupportedFormats();
        int count = 0;
        // Each pass takes the next supported format; a failed configure releases the codec before
        // the next try. If the list has fewer than four entries, get throws on the missing index,
        // the catch swallows it, and the loop runs until count reaches attempts and returns false.
        // Example: [Planar, SemiPlanar] with Planar rejected: pass 1 fails, pass 2 succeeds and
        // colorFormat becomes SemiPlanar.
        while (count != attempts)
        {
            try
            {
                this.config = config;
                colorFormat = supportedFormats.get(count++);
                codec = MediaCodec.createEncoderByType(config.mimeType);
                MediaFormat format = MediaFormat.createVideoFormat(config.mimeType, config.width, config.height);
                format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitrate);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, config.frameRate);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);

                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.iFrameInterval);
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec.start();
                if(callback != null)
                {
                    // onStart fires only for the attempt that configured and started.
                    callback.onStart(streamId);
                }
                return true;
            }catch (Exception e)
            {
                if (codec != null)
                {
                    codec.release();
                    codec = null;
                }
                continue;
            }
        }
        return false;
    }

    /**
     * Converts a packed int ARGB frame of config.width by config.height into the chosen YUV layout
     * with the native yuv helpers, then feeds it. An unmatched color format returns without
     * encoding.
     */
    public void encodeArgb(int[] argb, int offset, int length)
    {
        if(argb == null)
        {
            return;
        }

        if(yuvBuffer == null)
        {
            // Allocated once, on first use, as width*height*3/2 for 4:2:0, so 320x240 gives 115200
            // bytes; it is not resized later.
            yuvBuffer = new byte[config.width * config.height * 3 / 2];
        }

        if(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar == colorFormat)
        {
            yuv.intargbtoi420(argb, yuvBuffer, config.width, config.height);
        }
        else if(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar == colorFormat)
        {
            yuv.intargbtonv12(argb, yuvBuffer, config.width, config.height);
        }
        else if(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar == colorFormat)
        {
            //YV12
            yuv.intargbtoyv12(argb, yuvBuffer, config.width, config.height);
        }
        else if(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar == colorFormat)
        {
            yuv.intargbtonv21(argb, yuvBuffer, config.width, config.height);
        }
        else
        {
            //not supported
            return;
        }
        feedAndDrain(yuvBuffer, offset, yuvBuffer.length);
    }

    /**
     * isnv21 selects NV21 input, otherwise I420. Input that is already in the target layout is
     * copied as is, NV21 into PackedSemiPlanar and I420 into Planar, taking length bytes, so
     * length must not exceed the buffer size.
     */
    public void encodeYuv(byte[] frame, int offset, int length, boolean isnv21){
        if(frame == null)
        {
            return;
        }

        if(yuvBuffer == null)
        {
            yuvBuffer = new byte[config.width * config.height * 3 / 2];
        }

        if(isnv21) {
            if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar == colorFormat) {
                yuv.nv21toyuv420p(frame, yuvBuffer, config.width, config.height, false);
            } else if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar == colorFormat) {
                yuv.swapnv21(frame, yuvBuffer, config.width, config.height);
            } else if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar == colorFormat) {
                yuv.nv21toyuv420p(frame, yuvBuffer,config.width, config.height, true);
            } else if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar == colorFormat) {
                System.arraycopy(frame, 0, yuvBuffer, 0, length);
            } else {
                //not supported
                return;
            }
        }
        else
        {
            if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar == colorFormat) {
                System.arraycopy(frame, 0, yuvBuffer, 0, length);
            } else if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar == colorFormat) {
                yuv.i420tonv12(frame, yuvBuffer, config.width, config.height);
            } else if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar == colorFormat) {
                // This layout uses the Java plane swap below rather than a native helper.
                convertI420ToYv12(frame, yuvBuffer, config.width, config.height);
            } else if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar == colorFormat) {
                yuv.i420tonv21(frame, yuvBuffer, config.width, config.height);
            } else {
                //not supported
                return;
            }
        }
        feedAndDrain(yuvBuffer, offset, yuvBuffer.length);
    }

    /**
     * With a frame, blocks (timeout -1) until an input buffer is free, copies the frame in and
     * queues it with a timestamp. Then it polls once, without waiting, for an output buffer,
     * copies it out and passes it to onEncodedData. Returns false on an exception or on an
     * END_OF_STREAM output, and true otherwise, even when no output was ready, so output can lag
     * input. stop passes null to drain only.
     */
    private boolean feedAndDrain(byte[] yuv,int offset, int yuvLen) {
        boolean ret = true;
        try
        {
            if (yuv != null)
            {
                long presentationTime = -1;
                int status = codec.dequeueInputBuffer(-1);
                if (status < 0)
                {
                    Log.d(TAG, "input buffer status less than 0, status:" + status);
                    return  ret;
                }

                ByteBuffer[] input;
                ByteBuffer inputBuffer;
                // From Lollipop the buffer for the index is fetched directly; older releases index
                // the array from getInputBuffers.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    inputBuffer = codec.getInputBuffer(status);
                }
                else
                {
                    input = codec.getInputBuffers();
                    inputBuffer = input[status];
                }

                inputBuffer.clear();
                inputBuffer.put(yuv, offset, yuvLen);
                // Microseconds from the frame index: at frameRate 24, frameCount 3 gives 3 *
                // 1000000 / 24 = 125000.
                presentationTime = frameCount++ * 1000000L / config.frameRate;

                codec.queueInputBuffer(status, 0, yuv.length, presentationTime, 0);
            }

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outBufferIndex = codec.dequeueOutputBuffer(info,0);
            if (outBufferIndex >= 0)
            {
                ByteBuffer[] output;
                ByteBuffer buffer;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    buffer = codec.getOutputBuffer(outBufferIndex);
                }
                else
                {
                    output = codec.getOutputBuffers();
                    buffer = output[outBufferIndex];
                }

                // Only grows; the larger array is kept for later frames.
                if(info.size > outputBuffer.length){
                    outputBuffer = null;
                    outputBuffer = new byte[info.size];
                }

                // Narrows the buffer to the valid range that info describes before copying.
                buffer.position(info.offset);
                buffer.limit(info.offset + info.size);
                buffer.get(outputBuffer, 0, info.size);
                // Released before the callback, because the data has already been copied into
                // outputBuffer.
                codec.releaseOutputBuffer(outBufferIndex, false);
                if(callback != null){
                    callback.onEncodedData(outputBuffer, 0, info.size, streamId);
                }
                ret = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ret = false;
        }
        return  ret;
    }


    /**
     * Queues an empty END_OF_STREAM input only if a buffer is free at once. It then calls
     * feedAndDrain at most eight times, since retry starts at 8 and the loop ends when --retry
     * hits 0 or a call returns false. Exceptions are printed; codec is cleared and onStop is
     * called in every case.
     */
    public void stop()
    {
        Log.d(TAG, "stop encode avc");
        try
        {
            if (codec != null)
            {
                int status = codec.dequeueInputBuffer(0);
                if (status >= 0)
                {
                    // Same formula as feedAndDrain, giving the timestamp just after the last
                    // queued frame.
                    long presentationTime = frameCount * 1000000L / config.frameRate;
                    codec.queueInputBuffer(status, 0, 0, presentationTime, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }

                int retry = 8;
                while(feedAndDrain(null, 0, 0) && --retry > 0);
                codec.stop();
                codec.release();
                codec = null;
                Log.d(TAG, "release codec ========" );
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        codec = null;
        if(callback != null)
        {
            callback.onStop(streamId);
        }
    }

    /* find supported YUV 420 color formats */
    private void findSupportedFormats()
    {
        // Walks every codec on the device and keeps encoders that list video/avc. For each
        // candidate format found among an encoder's color formats, it appends that format, in
        // codec order then candidate order. The list is never cleared, so formats shared by
        // several encoders, or added by earlier start calls, appear more than once, and each copy
        // is a separate attempt.
        if(supportedFormats == null)
        {
            supportedFormats = new ArrayList<Integer>();
        }

        int len = MediaCodecList.getCodecCount();

        for(int i = 0; i < len; i++)
        {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if(codecInfo.isEncoder())
            {
                String kMimeType = "video/avc";
                for(final String type : codecInfo.getSupportedTypes())
                {
                    if(type.equals(kMimeType))
                    {
                        MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(type);
                        for(int f : candidateFormats)
                        {
                            for(int j = 0; j < codecCapabilities.colorFormats.length; j++)
                            {
                                Log.d(TAG, "suportColorFormat = " + f + " capabilities " + codecCapabilities.colorFormats[j]);
                                if(f == codecCapabilities.colorFormats[j])
                                {
                                    supportedFormats.add(f);

                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Copies the Y plane, then swaps the two quarter-size chroma planes. For 320x240, Y is 76800
     * bytes; the 19200-byte plane at 76800 moves to 96000, and the one at 96000 moves to 76800.
     */
    private void convertI420ToYv12(byte[] i420, byte[] yvbuffer, int width, int height) {
        System.arraycopy(i420, 0, yvbuffer, 0, width * height);
        System.arraycopy(i420, width* height, yvbuffer, width* height * 5 /4, width * height / 4);
        System.arraycopy(i420, width* height * 5 /4, yvbuffer, width* height, width * height / 4);
    }
}
