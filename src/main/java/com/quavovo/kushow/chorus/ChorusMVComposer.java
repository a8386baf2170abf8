/*
 * Builds an MP4 from a recorded frame file and two PCM files, a vocal and an accompaniment.
 * start() checks the inputs, reads the frame count and launches ComposeTask on a thread, and that
 * task calls the step methods here in order: open inputs, then interleave readFrame and
 * composeAudioChunk, then release. Each frame record goes straight to the Mp4Recorder while
 * useVideoFrames is true. Otherwise it is decoded by H264FrameDecoder and comes back through
 * onFrameDecoded to be converted, run through the GPUImage watermark pipeline and fed as ARGB
 * pixels. finish() stops the thread and writes one MediaStore entry, and onRecordFinish reports
 * completion to the listener with the caller's tag.
 */
package com.quavovo.kushow.chorus;

import JNI.pack.AudioJNI;
import JNI.pack.yuv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.filterandrecord.media.CameraUtils;
import com.quavovo.kushow.filterandrecord.media.FileStreamReader;
import com.quavovo.kushow.filterandrecord.media.FilterFactory;
import com.quavovo.kushow.filterandrecord.media.FrameDecoder;
import com.quavovo.kushow.filterandrecord.media.H264FrameDecoder;
import com.quavovo.kushow.filterandrecord.media.Mp4Recorder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.PixelBuffer;

public class ChorusMVComposer implements FrameDecoder.FrameDecoderCallback, Mp4Recorder.RecordListener {
    /**
     * Frame count read from videoInfoFile in start(). It is the divisor for progress and for audio
     * pacing in ComposeTask.
     */
    int frameCount;
    private int tag;
    /**
     * Cleared by finish(), and ComposeTask checks it once per loop pass.
     */
    boolean running = true;

    private jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup filterPipeline;
    private jp.co.cyberagent.android.gpuimage.GPUImage gpuImage;
    private PixelBuffer outputFrame;

    String outputPath;
    private File videoFile;
    private File vocalFile;
    private File accompanyFile;

    private FileStreamReader videoReader;
    private FileStreamReader vocalReader;
    private FileStreamReader accompanyReader;

    /**
     * A 480x480 ARGB bitmap that decoded frames are copied into before filtering, created in
     * initComposer.
     */
    private Bitmap frameBitmap;

    /**
     * Once the accompaniment is exhausted, 7 more chunks are fed from silenceBytes, which nothing
     * writes, so they stay zero. That is 14336 bytes before audio counts as done.
     */
    private int audioRetries = 8;

    private Thread composeThread;

    private int width = 480;
    private int height = 480;

    private Bitmap firstFrame = null;
    private boolean firstFrameSaved = false;

    File videoInfoFile;
    File timePtsFile;

    private byte[] vocalBytes = null;
    private byte[] accompanyBytes = null;
    private byte[] mixedBytes = null;
    private byte[] silenceBytes = null;
    /**
     * argbPixels holds one int per pixel. frameBuffer grows to the I420 size of 345600 bytes once a
     * frame exceeds 230400.
     */
    private int[] argbPixels = new int[width * height];
    private byte[] frameBuffer = new byte[width * height];

    Mp4Recorder videoEncoder;
    private FrameDecoder frameSource;

    private float vocalVolume = 1.0f;

    private float accompanyVolume = 1.0f;

    private boolean vocalOnly = false;

    private boolean useVideoFrames = true;

    int vocalDelayMs;

    private boolean finished = false;

    private Context context;

    /**
     * The filter pipeline replaces the plain filter from initComposer on the first decoded frame.
     * Clearing needsInit keeps it from being set again.
     */
    private boolean needsInit = true;
    private boolean needsGpuInit = true;

    /**
     * Accompaniment byte count from initAudio, which ComposeTask divides by frameCount to pace
     * audio against video.
     */
    long totalAudioBytes;
    /**
     * Accompaniment bytes read so far, compared with the delay to decide when vocal output starts.
     */
    private long audioPositionBytes;

    ComposerListener listener;
    Runnable frameProducer = new ComposeTask(this);

    /**
     * Frames read by readFrame and reset in start(). It drives progress and how far ComposeTask
     * lets audio run ahead.
     */
    int frameIndex = 0;

    public interface ComposerListener {
        void onProgress(float progress, int tag);

        void onFinished(int tag);
    }

    /**
     * vocalDelayMs is used by ComposeTask as the vocal delay, not as a length.
     */
    public ChorusMVComposer(Context context, int vocalDelayMs, ComposerListener listener, int tag) {
        this.context = context;
        this.listener = listener;
        this.vocalDelayMs = vocalDelayMs;
        this.tag = tag;

        // The pipeline is a pass-through filter followed by an additive blend of the watermark
        // bitmap over each frame. It is installed only when the first frame is decoded, in
        // onFrameDecoded.
        filterPipeline = new jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup();
        filterPipeline.addFilter(FilterFactory.createFilter(FilterFactory.FilterType.FILTER_NONE));

        InputStream watermarkStream = HSingApplication.getInstance().getResources().openRawResource(R.drawable.shuiyin);
        Bitmap watermark = BitmapFactory.decodeStream(watermarkStream);
        try {
            watermarkStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter filter = new jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter();
        filter.setBitmap(watermark);
        filterPipeline.addFilter(filter);
    }

    /**
     * All six arguments are required, and any null returns without starting. videoInfoFile and
     * timePtsFile go to Mp4Recorder.start(), while vocalFile and accompanyFile are the PCM
     * sources.
     */
    public void start(String outputPath, File videoInfoFile, File timePtsFile, File videoFile, File vocalFile, File accompanyFile) {

        if (outputPath == null || videoInfoFile == null || timePtsFile == null
                || videoFile == null || vocalFile == null || accompanyFile == null)
            return;

        this.outputPath = outputPath;
        CameraUtils.insertVideoMetadata(outputPath);

        frameIndex = 0;

        this.videoFile = videoFile;
        this.vocalFile = vocalFile;
        this.accompanyFile = accompanyFile;

        this.videoInfoFile = videoInfoFile;
        this.timePtsFile = timePtsFile;

        byte[] bytes = new byte[4];

        FileStreamReader videoInfoStream = new FileStreamReader(videoInfoFile);

        videoInfoStream.open();
        videoInfoStream.read(bytes);
        // The first 4 bytes of videoInfoFile give the frame count. ComposeTask divides by it, so zero
        // makes that division throw.
        frameCount = CameraUtils.bytesToInt(bytes);
        videoInfoStream.close();

        // Each start() launches a new thread that runs the same ComposeTask instance.
        composeThread = new Thread(frameProducer);
        composeThread.start();
    }

    /**
     * Clearing running ends ComposeTask at its next loop check, which may come before both streams
     * are done. The MediaStore entry is written whether or not the thread ended within 2 s.
     */
    public void finish() {
        running = false;

        try {
            if (composeThread != null) {
                composeThread.join(2000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        composeThread = null;

        saveOnce(context);
        Log.e("ChorusMVComposer", "record finish ....");
    }

    /**
     * With useVideoFrames the frame is taken at time 0 from the written MP4 and is null if the
     * retriever finds none. Otherwise it is the copy of the first filtered frame, which stays null
     * until one is decoded.
     */
    public Bitmap getFirstFrame() {
        Bitmap bitmap;
        if (useVideoFrames) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(outputPath);
                bitmap = retriever.getFrameAtTime(0);
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            bitmap = firstFrame;
        }
        return bitmap;
    }

    public void setVocalVolume(float volume) {
        this.vocalVolume = volume;
    }

    public void setAccompanyVolume(float volume) {
        this.accompanyVolume = volume;
    }

    public void setVocalOnly(boolean vocalOnly) {
        this.vocalOnly = vocalOnly;
    }

    /**
     * Adds the output file's size to the shared CameraUtils.contentValues and inserts them into
     * the external video collection, and a failed insert sets outputPath to null. The shared
     * values are set to null afterwards, so a second call would fail on put, and saveOnce keeps it
     * to one call.
     */
    private void saveToMediaStore(Context context) {
        Uri uri = Uri.parse("content://media/external/video/media");
        File inputFile = new File(outputPath);
        CameraUtils.contentValues.put("_size", inputFile.length());
        try {
            context.getContentResolver().insert(uri, CameraUtils.contentValues);
        } catch (Throwable th) {
            outputPath = null;
            th.printStackTrace();
        }
        CameraUtils.contentValues = null;
    }

    //---------------------Mp4Recorder.RecordListener---------------------

    @Override
    public void onRecordStart() {

    }

    @Override
    public void onRecordFinish() {
        // listener must be non-null here; readFrame checks it, but this callback does not.
        listener.onFinished(tag);
    }

    @Override
    public void onReady() {

    }

    /**
     * Called by H264FrameDecoder for each decoded I420 frame. argbPixels is reused: it first
     * receives the converted frame and is then overwritten with the filtered pixels that go to the
     * encoder. Conversion reads 480x480 starting at index 0, whatever offset and length say.
     */
    @Override
    public void onFrameDecoded(byte[] frame, int offset, int length) {
        long t1 = System.currentTimeMillis(), t2, t3, t4, t5;

        yuv.i420toargbint(frame, argbPixels, width, height);

        t2 = System.currentTimeMillis();
        Log.d("ChorusMVComposer", "i420 -> rgb32 use time " + (t2 - t1));

        frameBitmap.setPixels(argbPixels, 0, width, 0, 0, width, height);

        if (needsGpuInit && needsInit) {
            gpuImage.setFilter(filterPipeline);
            needsInit = false;
        }

        gpuImage.setImage(frameBitmap);

        t3 = System.currentTimeMillis();
        Log.d("ChorusMVComposer", "gpuimage set image use time " + (t3 - t2));

        Bitmap bitmap = gpuImage.getBitmapWithFilterApplied(frameBitmap);

        // Only the first filtered frame is copied, as the fallback image for getFirstFrame.
        if (!firstFrameSaved) {
            firstFrame = Bitmap.createBitmap(bitmap);
            firstFrameSaved = true;
        }

        bitmap.getPixels(argbPixels, 0, width, 0, 0, width, height);

        t4 = System.currentTimeMillis();
        Log.d("ChorusMVComposer", " get bitmap use time " + (t4 - t3));

        videoEncoder.feedVideo(argbPixels, width * height);

        t5 = System.currentTimeMillis();
        Log.d("ChorusMVComposer", " mp4 rec (avc enc) use time " + (t5 - t4));

        Log.d("ChorusMVComposer", " progress use time " + (System.currentTimeMillis() - t5));
    }

    @Override
    public void onDone() {
        // A null frame of length 0 is the same end marker that readFrame and releaseAudioInput
        // send for their streams.
        if (videoEncoder != null) {
            videoEncoder.feedVideo(null, 0);
        }
    }

    private void saveOnce(Context context) {
        if (!finished) {
            finished = true;
            saveToMediaStore(context);
        }
    }

    // ------------------------
    // Compose steps

    final void initComposer() {
        // Runs on the compose thread before readFrame. It opens the frame file and creates the
        // bitmap, the GPUImage and the H264 decoder that calls back into onFrameDecoded.
        videoReader = new FileStreamReader(videoFile);
        videoReader.open();

        frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(context);
        gpuImage.setFilter(FilterFactory.createFilter(FilterFactory.FilterType.FILTER_NONE));
        outputFrame = new PixelBuffer(width, height);

        frameSource = new H264FrameDecoder(this);
        frameSource.prepare();
    }

    final void releaseVideoInput() {
        if (frameSource != null) {
            frameSource.finish();
            frameSource = null;
        }
        if (videoReader != null) {
            videoReader.close();
            videoReader = null;
        }
    }

    /**
     * delay is in bytes, as ComposeTask converts it. A negative delay drops -delay vocal bytes so
     * the vocal starts that much earlier: -176400 drops one second. A positive delay is applied in
     * composeAudioChunk.
     */
    final void initAudio(int chunkSize, long delay) {
        vocalReader = new FileStreamReader(vocalFile);
        vocalReader.open();
        accompanyReader = new FileStreamReader(accompanyFile);
        accompanyReader.open();
        audioPositionBytes = 0;
        totalAudioBytes = accompanyReader.available();

        // a negative delay skips the start of the vocal track
        if (delay < 0) {
            byte[] skip = new byte[(int) -delay];
            vocalReader.read(skip);
        }
        vocalBytes = new byte[chunkSize];
        silenceBytes = new byte[chunkSize];
        accompanyBytes = new byte[chunkSize];
        mixedBytes = new byte[chunkSize];
    }

    /**
     * The accompaniment sets the timeline, with one accompaniment chunk read per call, and the
     * vocal starts only once audioPositionBytes reaches delay. With delay 176400 and 2048-byte
     * chunks, the 87 chunks starting at 0 through 176128 are read but nothing is fed, and the
     * first fed chunk starts at 178176. The method returns true once the retry count runs out
     * after the accompaniment ends.
     */
    final boolean composeAudioChunk(int chunkSize, long delay) {
        boolean done = false;

        int length = accompanyReader.read(accompanyBytes);

        if (length <= 0) {
            if (--audioRetries > 0) {
                videoEncoder.feedAudio(silenceBytes, chunkSize);
            } else {
                done = true;
            }
        } else {
            long delta = audioPositionBytes - delay;
            if (delta >= 0) {
                int read = vocalReader.read(vocalBytes);
                // Once the vocal runs out, each accompaniment chunk is still consumed but nothing
                // is fed for it.
                if (read > 0) {
                    if (vocalOnly) {
                        // In vocalOnly mode the vocal bytes are fed unmixed, with neither volume
                        // applied.
                        videoEncoder.feedAudio(read < chunkSize ? java.util.Arrays.copyOf(vocalBytes, read) : vocalBytes, read);
                    } else {
                        // The sample count follows the accompaniment read: a final 1000-byte read
                        // mixes 500 samples and feeds a 1000-byte copy.
                        AudioJNI.mixAudio(vocalBytes, vocalVolume, accompanyBytes, accompanyVolume, mixedBytes, 1.0f, length / 2);
                        videoEncoder.feedAudio(length < chunkSize ? java.util.Arrays.copyOf(mixedBytes, length) : mixedBytes, length);
                    }
                }
            }
            // Counted only when the accompaniment gave data, so the delay is measured in
            // accompaniment bytes.
            audioPositionBytes += length;
        }

        return done;
    }

    final void releaseAudioInput() {
        if (videoEncoder != null) {
            // A null buffer of length 0 ends the encoder's audio input before the readers close.
            videoEncoder.feedAudio(null, 0);
        }
        if (vocalReader != null) {
            vocalReader.close();
            vocalReader = null;
        }
        if (accompanyReader != null) {
            accompanyReader.close();
            accompanyReader = null;
        }
    }

    /**
     * Each record is a 4-byte length followed by that many bytes of frame data. A header shorter
     * than 4 bytes is treated as the end of the stream.
     */
    final boolean readFrame(byte[] intBuffer) {
        boolean eof = false;
        int n = videoReader.read(intBuffer);
        if (n == 4) {
            int size = CameraUtils.bytesToInt(intBuffer);
            if (size > width * height) {
                frameBuffer = null;
                frameBuffer = new byte[width * height * 3 / 2];
            }
            n = videoReader.read(frameBuffer, 0, size);
            // With useVideoFrames the encoded frame goes straight to the recorder. Otherwise it is
            // decoded and comes back through onFrameDecoded.
            if (useVideoFrames) {
                videoEncoder.writeVideoFrame(frameBuffer, size);
            } else {
                frameSource.decode(frameBuffer, 0, n);
            }
            frameIndex++;
            // For example, after frame 30 of 300 this reports 0.1.
            if (listener != null)
                listener.onProgress(frameIndex / (float) frameCount, tag);
        } else {
            if (useVideoFrames)
                videoEncoder.writeVideoFrame(null, 0);
            eof = true;
        }
        return eof;
    }
}
