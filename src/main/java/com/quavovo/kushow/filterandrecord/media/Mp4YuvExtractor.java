/*
 * Decodes the video track of an MP4 file into 480x480 YUV frames, one per call. The constructor
 * reads SPS and PPS from the sample description with Mp4TrackReader, then opens a MediaExtractor
 * on the same file and creates a native H264Decoder for the video track. decodeFrame pulls
 * samples, feeds them to the decoder with the parameter sets ahead of the first one, and copies
 * the decoded frame out. decodeFrame and release are synchronized, so release cannot run in the
 * middle of a decode.
 */
package com.quavovo.kushow.filterandrecord.media;

import JNI.pack.H264Decoder;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Mp4解码器 输出YUV数据
 */
public class Mp4YuvExtractor {
    private final String tag = "MP4ExtractYUV";
    H264Decoder decoder;
    MediaExtractor extractor;

    long startTime;
    long firstSampleTime;

    ByteBuffer configBuffer;
    ByteBuffer sampleBuffer;
    ByteBuffer yuvBuffer;
    byte[] frameBytes;
    boolean needConfig = true;
    final int width = 480;
    final int height = 480;

    public Mp4YuvExtractor(String filePath) {
        openSource(filePath);
    }

    private void openSource(String path) {
        readConfig(path);

        // -- Movie extractor
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        int trackCount = extractor.getTrackCount();
        Log.d(tag, "Extractor TrackCount " + trackCount);

        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString("mime");

            // The decoder is created only when a track's MIME starts with video/; otherwise it
            // stays null and decodeFrame returns null.
            if (mime.startsWith("video/")) {
                extractor.selectTrack(i);
                decoder = new H264Decoder(0);
            }
        }

        startTime = 0;
        firstSampleTime = 0L;
        needConfig = true;
        // YUV420 frame of 480x480
        yuvBuffer = ByteBuffer.allocateDirect(480 * 480 * 3 / 2);
        sampleBuffer = ByteBuffer.allocateDirect(307200);
    }

    /**
     * read the sps & pps values
     */
    private void readConfig(String filePath) {
        Mp4TrackReader mMp4Parser = null;
        try {
            mMp4Parser = new Mp4TrackReader(filePath);
            mMp4Parser.parse();

            StsdBoxParser mMp4TrackParser = mMp4Parser.getSampleDescription();
            byte[] mPPSData = mMp4TrackParser.getPps();
            byte[] mSPSData = mMp4TrackParser.getSps();

            // The extra 8 bytes hold two 4-byte start codes, giving the layout start code, SPS,
            // start code, PPS.
            int capacity = mPPSData.length + mSPSData.length+8;
            configBuffer = ByteBuffer.allocateDirect(capacity);
            byte[] startCode={0x00,0x00,0x00,0x01};
            configBuffer.put(startCode);
            configBuffer.put(mSPSData);
            configBuffer.put(startCode);
            configBuffer.put(mPPSData);
        } catch (IOException e) {
            // Turns the IOException into an unchecked one, so the constructor fails; the finally
            // block closes the parser either way.
            throw new RuntimeException("parsePpsSps");
        } finally {
            if (mMp4Parser != null) {
                mMp4Parser.close();
            }
        }
    }

    /**
     * decodeTimeArray needs at least one slot; on success slot 0 gets the frame time minus the
     * first sample time. The returned array is reused across calls, so callers must copy it before
     * calling again.
     */
    public synchronized byte[] decodeFrame(long[] decodeTimeArray) {
        byte[] yuvData = null;
        if (decoder != null) {

            long start = System.currentTimeMillis();
            int size;
            long presentationTimeUs;
            while (true) {
                size = extractor.readSampleData(sampleBuffer, 0);
                if (size > 0) {
                    presentationTimeUs = extractor.getSampleTime();
                    // Zero marks unset: with a first sample at 33366 and a decoded frame at 66733,
                    // slot 0 becomes 33367.
                    if(firstSampleTime==0){
                        firstSampleTime = presentationTimeUs;
                    }

                    if (needConfig) {
                        needConfig = false;
                        // The parameter sets go in only once, ahead of the first sample and with
                        // its timestamp.
                        decoder.feedH264Data(configBuffer,configBuffer.capacity(), presentationTimeUs);
                    }

                    decoder.feedH264Data(sampleBuffer, size, presentationTimeUs);
                    yuvBuffer.clear();
                    // -1 means no frame is ready yet, so the loop keeps feeding samples and one
                    // call may consume several of them.
                    long time = decoder.decodeFrameToDirectBuffer(yuvBuffer);

                    extractor.advance();
                    if (time != -1L) {
                        decodeTimeArray[0] = (time - firstSampleTime);
                        break;
                    }
                } else {
                    Log.e(tag, "mv effect read finish..");
                    return yuvData;
                }
            }

            Log.d(tag, "decode useTime = " + (System.currentTimeMillis() - start));
            int len = yuvBuffer.limit();
            // frameBytes is reallocated only when the buffer limit differs from its length.
            if (frameBytes == null ||frameBytes.length != len) {
                frameBytes = new byte[len];
            }
            yuvBuffer.get(frameBytes);
            yuvData = frameBytes;

        }else {
            Log.e(tag, "mCodec is null,decode failed.");
        }

        return yuvData;
    }

    public synchronized void release() {
        decoder = null;
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
