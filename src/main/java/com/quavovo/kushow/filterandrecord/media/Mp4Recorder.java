/*
 * Drives one MP4 recording. start reads a frame count and a duration from a timing file to derive
 * the frame rate, opens a pts file, creates the output through static Mp4Muxer calls and
 * configures an AVC and an AAC encoder. Callers then push ARGB frames with feedVideo and PCM with
 * feedAudio, or already encoded H.264 with writeVideoFrame, and a null buffer ends each stream.
 * The first encoded buffer of each stream creates its muxer track, and later video buffers are
 * stamped with the next 4-byte pts from the pts file. onRecordFinish is called whenever an end
 * leaves both finished flags set.
 */
package com.quavovo.kushow.filterandrecord.media;

import JNI.pack.Mp4Muxer;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.File;

/**
 * Takes both encoder callbacks. The onEncodedData overload with a streamId is video; the one without is
 * audio.
 */
public class Mp4Recorder implements AacEncoder.AacListener,AvcEncoder.EncoderCallback {
    private RecordListener listener;
    private final String tag = "Mp4Recorder";
    AvcEncoder videoEncoder;
    AacEncoder audioEncoder;
    /**
     * Open from start until stop; every video sample after the first consumes 4 bytes from it.
     */
    private FileStreamReader ptsReader;
    private byte[] ptsBuffer;
    float frameRate;

    /**
     * Cleared once the first encoded buffer of the stream has created its track; start sets them
     * back to true.
     */
    boolean needVideoTrack = true;
    boolean needAudioTrack = true;
    /**
     * Set by the end-of-stream paths; both must be true before the listener hears onRecordFinish.
     */
    boolean audioFinished = false;
    boolean videoFinished = false;

    public Mp4Recorder(RecordListener listener) {
        this.listener = listener;
    }

    public void start(String path, File timingFile, File ptsFile) {
        audioFinished = false;
        videoFinished = false;
        needVideoTrack = true;
        needAudioTrack = true;
        // Reused for every pts read, so each read overwrites the previous value.
        ptsBuffer = new byte[4];
        byte[] buffer = new byte[4];
        // 获取视频帧率
        FileStreamReader timingReader = new FileStreamReader(timingFile);
        timingReader.open();
        // The timing file starts with the frame count, then the duration in milliseconds, each 4
        // bytes decoded by bytesToInt; 150 frames over 5000 ms gives 150 / 5.0 = 30 fps.
        timingReader.read(buffer);
        int frameCount = CameraUtils.bytesToInt(buffer);
        timingReader.read(buffer);
        int duration = CameraUtils.bytesToInt(buffer);
        // With a duration of zero or less, frameRate keeps its earlier value, 0 on a first start,
        // and both the encoder config and the video track get that value.
        if (duration > 0) {
            frameRate = frameCount / (duration / 1000f);
        }
        timingReader.close();

        // 获取帧对应的pts
        ptsReader = new FileStreamReader(ptsFile);
        ptsReader.open();
        // 启动muxer
        Mp4Muxer.createMp4File(path);
        // 启动编码器
        AvcEncoder.EncoderConfig vConfig = new AvcEncoder.EncoderConfig();
        vConfig.mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
        vConfig.height = 480;
        vConfig.width = 480;
        // The cast truncates, so 29.97 becomes 29, while the muxer track receives the unrounded
        // float.
        vConfig.frameRate = (int) frameRate;
        vConfig.bitrate = 1200 * 1024;
        vConfig.iFrameInterval = 4;

        videoEncoder = new AvcEncoder(this, 0);
        videoEncoder.start(vConfig);

        audioEncoder = new AacEncoder(this);
        AacEncoder.AacConfig aConfig = new AacEncoder.AacConfig();

        aConfig.useLcProfile = true;
        aConfig.bitrate = 32 * 1024;
        aConfig.sampleRate = 44100;
        // The recorded PCM is stereo (AudioRecorder doubles each mono sample); an AAC encoder rejects 0 channels.
        aConfig.channelCount = 2;
        aConfig.maxInputSize = 2048;
        audioEncoder.configure(aConfig);
        // The listener may be null; every notification checks it first.
        if (listener != null) {
            listener.onRecordStart();
        }
    }

    /**
     * Null data stops the encoder and drops it, so later calls do nothing until start runs again.
     */
    public void feedVideo(int[] data, int len) {
        if (videoEncoder != null) {
            if (data != null) {
                long start = System.currentTimeMillis();
                videoEncoder.encodeArgb(data, 0, len);
                Log.d(tag,"per frame enc time = "+(System.currentTimeMillis()-start));
            } else {
                videoEncoder.stop();
                videoEncoder = null;
            }
        }
    }

    /**
     * Null data finishes the audio encoder and drops it; later calls are ignored until start.
     */
    public void feedAudio(byte[] data, int len) {
        if (audioEncoder != null) {
            if (data != null) {
                audioEncoder.encodeFrame(data);
            } else {
                Log.d(tag, "feed audio data finish");
                audioEncoder.finish();
                audioEncoder = null;
            }
        }
    }

    @Override
    public void onStart(int streamId) {

    }

    @Override
    public void onEncoderStart() {

    }

    /**
     * Video callback: empty buffers are skipped, and the first non-empty one only creates the
     * 480x480 track and reads no pts, so the first pts entry belongs to the second buffer.
     */
    @Override
    public void onEncodedData(byte[] data, int offset, int length, int streamId) {
        if (length > 0) {
            Log.d(tag, "  onVideoEncodeFrame : " + length);
            if (needVideoTrack) {
                Mp4Muxer.mp4AddH264Track(data, length,
                        480, 480, frameRate);
                needVideoTrack = false;
                Log.d(tag, " write h264 track, len = " + length);
            } else {
                // At end of the pts file the read returns -1 and leaves ptsBuffer unchanged, so
                // the previous pts repeats.
                ptsReader.read(ptsBuffer);
                long iPts = CameraUtils.bytesToInt(ptsBuffer);
                Mp4Muxer.mp4WriteH264Data(data, length, iPts);
                Log.d(tag, " write h264 data, len = " + length+" ,pts = "+iPts);
            }
        }
    }

    @Override
    public void onStop(int streamId) {
        videoFinished = true;
        Log.d(tag, " video encode finish ");
        if(audioFinished&&videoFinished&&listener!=null){
            listener.onRecordFinish();
        }
    }

    @Override
    public void onEncodedData(byte[] data, int offset, int length) {
        if(length>0){
            if (needAudioTrack) {
                needAudioTrack = false;
                Mp4Muxer.mp4AddAACTrack(data, data.length);
                Log.d(tag, " write aac track, len = " + length);
            } else {
                Mp4Muxer.mp4WriteAACData(data, length, 0);
                Log.d(tag, " write aac data, len = " + length);
            }
        }
    }

    @Override
    public void onEncoderFinish() {
        audioFinished = true;
        Log.d(tag, " audio encode finish ");
        if(audioFinished&&videoFinished&&listener!=null){
            listener.onRecordFinish();
        }
    }

    /**
     * Muxes already encoded H.264 directly, bypassing the encoder, with the same first-buffer and
     * pts rules as the video callback; null marks video finished.
     */
    public void writeVideoFrame(byte[] data, int len) {
        if (data == null) {
            videoFinished = true;
            Log.d(tag, " video encode finish ");
            if(audioFinished&&videoFinished&&listener!=null){
                listener.onRecordFinish();
            }
        } else {
            if (needVideoTrack) {
                Mp4Muxer.mp4AddH264Track(data, len,
                        480, 480, frameRate);
                needVideoTrack = false;
                Log.d(tag, " write h264 track, len = " + len);
            } else {
                ptsReader.read(ptsBuffer);
                long iPts = CameraUtils.bytesToInt(ptsBuffer);
                Mp4Muxer.mp4WriteH264Data(data, len, iPts);
                Log.d(tag, " write h264 data, len = " + len+" ,pts = "+iPts);
            }
        }
    }


    /**
     * Stops the encoders, closes the pts reader, resets the finished flags and closes the MP4
     * file; the track flags are reset only by start.
     */
    public void stop() {
        if (videoEncoder != null) {
            videoEncoder.stop();
            videoEncoder = null;
        }
        if (audioEncoder != null) {
            audioEncoder.finish();
            audioEncoder = null;
        }

        if (ptsReader != null) {
            ptsReader.close();
            ptsReader = null;
        }
        audioFinished = false;
        videoFinished = false;
        Mp4Muxer.closeMp4File();
    }

    public interface RecordListener {
        void onRecordStart();

        void onRecordFinish();
    }
}
