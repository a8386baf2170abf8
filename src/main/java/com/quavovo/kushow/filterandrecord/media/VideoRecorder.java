/*
 * Re-encodes a recorded clip into an MP4. start reads the frame count from the header file and
 * launches RecordTask on a worker thread. There, length-prefixed H.264 frames from videoInput go
 * through H264FrameDecoder, whose onFrameDecoded callback converts each I420 frame to ARGB, runs
 * it through GPUImage and feeds the pixels to Mp4Recorder; pushAudioFrame feeds PCM, optionally
 * mixed with looping music. Filter mode applies one filter and adds the user watermark for the
 * last 30 frames. Overlay mode blends each frame of an effect video over the camera frame. stop
 * joins the worker and registers the output in MediaStore.
 */
package com.quavovo.kushow.filterandrecord.media;

import JNI.pack.AudioJNI;
import JNI.pack.yuv;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

public class VideoRecorder implements FrameDecoder.FrameDecoderCallback, Mp4Recorder.RecordListener {

    public interface ProgressListener {
        void onProgress(float progress);

        void onFinished();
    }

    /**
     * Gets onProgress once per encoded frame, and onFinished when Mp4Recorder reports the end of
     * recording.
     */
    ProgressListener listener;

    File headerFile;
    File tempFile;
    /**
     * Read from the first 4 bytes of the header file. It is the divisor for audio pacing in
     * RecordTask and for progress in onFrameDecoded.
     */
    int totalFrames;
    Mp4Recorder encoder;

    private Context context;
    private boolean bitmapMode;
    private boolean hasMusic;

    /**
     * Volatile because it is set from outside the worker. It only affects audio with music: while
     * paused, music alone is fed and the voice input is not consumed.
     */
    private volatile boolean paused;
    String outputPath;
    private File videoInput;
    private File audioInput;
    private FileStreamReader videoReader;
    private FileStreamReader audioReader;
    private FileStreamReader musicReader;
    private FilterFactory.FilterType filterType;
    private Bitmap watermark;
    private FrameDecoder frameSource;
    private Mp4Decoder bitmapSource;
    private jp.co.cyberagent.android.gpuimage.GPUImage gpuImage;
    private jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup filterGroup;
    private jp.co.cyberagent.android.gpuimage.PixelBuffer outputBuffer;

    /**
     * The frame size is fixed at 480×480. pixels holds one int per pixel; h264Buffer starts at
     * 230,400 bytes.
     */
    private int width = 480;
    private int height = 480;

    private int[] pixels = new int[width * height];
    private byte[] h264Buffer = new byte[width * height];
    private byte[] audioBuffer = null;
    private byte[] musicBuffer = null;
    private byte[] mixBuffer = null;
    private byte[] silenceBuffer = null;
    private Bitmap lastFrame = null;
    private Bitmap frameBitmap;
    long audioBytes;// 音频数据长度（字节）

    private boolean finished = false;
    private boolean lastFrameSaved = false;
    /**
     * Cleared by stop and checked on each RecordTask loop.
     */
    volatile boolean running = true;

    /**
     * Advanced after each encoded frame. It drives RecordTask's audio pacing and the
     * last-30-frames watermark switch.
     */
    int frameIndex = 0;
    Runnable recordTask;
    private Thread worker;
    private boolean firstFrame;

    private final int outputFrameRate = 30;
    private final int frameRate = 30;
    /**
     * One budget of 8 shared by every silence path in pushAudioFrame. In the shown code it is only
     * ever decremented.
     */
    private int retries = 8;
    private String effectPath = null;

    /**
     * Filter mode. A null filterType becomes FILTER_NONE. filterGroup pairs the chosen filter with
     * an add-blend watermark and is applied only near the end.
     */
    public VideoRecorder(Context context, FilterFactory.FilterType filterType, ProgressListener listener) {
        recordTask = new RecordTask(this);
        firstFrame = true;
        bitmapMode = true;
        bindContext(context, listener);
        if (filterType == null) {
            filterType = FilterFactory.FilterType.FILTER_NONE;
        }
        this.filterType = filterType;
        filterGroup = new jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup();
        filterGroup.addFilter(FilterFactory.createFilter(filterType));
        jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter watermarkImage = new jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter();
        watermark = ImageUtil.loadUserImage();
        watermarkImage.setBitmap(watermark);
        filterGroup.addFilter(watermarkImage);
    }

    /**
     * Overlay mode: frames of the video named by effectPath are decoded by Mp4Decoder, created in
     * start(), and applied over each camera frame.
     */
    public VideoRecorder(Context context, String effectPath, ProgressListener listener) {
        recordTask = new RecordTask(this);
        bitmapMode = false;
        bindContext(context, listener);
        this.effectPath = effectPath;
        watermark = ImageUtil.loadUserImage();
    }

    //录制音频scr外的音频比如BGM
    public void setMusic(String name) {
        // Call before start: initBuffers allocates the music buffers only if hasMusic is already
        // set when the worker runs it. The music file is opened at once.
        hasMusic = true;
        File file = new File(StoragePaths.tempDir, name);
        musicReader = new FileStreamReader(file);
        musicReader.open();
    }

    private void bindContext(Context context, ProgressListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start(
            String outputPath,         // 输出视频文件名
            File headerFile,         // Header 文件
            File tempFile,             // 视频 Data 文件
            File videoInput,         // 视频临时文件
            File audioInput         // 音频数据文件（scr读取的音频）
    ) {
        // A null argument returns silently: no worker is started and no callback fires.
        if (outputPath == null || headerFile == null || tempFile == null || videoInput == null || audioInput == null) {
            return;
        }
        this.outputPath = outputPath;
        CameraUtils.insertVideoMetadata(outputPath);
        frameIndex = 0;
        this.videoInput = videoInput;
        this.audioInput = audioInput;
        this.headerFile = headerFile;
        this.tempFile = tempFile;
        byte[] buf = new byte[4];
        FileStreamReader reader = new FileStreamReader(headerFile);
        reader.open();
        // The first 4 bytes of the header hold the total frame count.
        reader.read(buf);
        totalFrames = CameraUtils.bytesToInt(buf);
        reader.close();
        // The effect-video decoder exists only in overlay mode.
        if (!bitmapMode) {
            bitmapSource = new Mp4Decoder(effectPath);
        }
        worker = new Thread(recordTask);
        worker.start();
    }

    /**
     * The join waits for the worker to end before the MediaStore insert and decoder release below
     * run. Called on the worker itself (the finish callback), it does not wait.
     */
    public void stop() {
        running = false;
        try {
            if (worker != null && worker != Thread.currentThread()) {
                worker.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        worker = null;
        // Guarded by finished, so the MediaStore insert runs at most once even if stop is called
        // again.
        ensureMediaStored(context);
        if (!bitmapMode && bitmapSource != null) {
            bitmapSource.cancel();
            bitmapSource.release();
        }
        if (hasMusic) {
            musicReader.close();
        }
        Log.e("FilterRecord", "record finish ....");
    }

    public Bitmap getLastFrame() {
        return lastFrame;
    }

    public void setPaused(boolean flag) {
        this.paused = flag;
    }

    /**
     * Adds the output file size to the shared static CameraUtils.contentValues and inserts it. Any
     * failure sets outputPath to null. contentValues is cleared afterwards in both cases.
     */
    private void addToMediaStore(Context context) {
        Uri uri = Uri.parse("content://media/external/video/media");
        CameraUtils.contentValues.put(MediaStore.MediaColumns.SIZE, new File(outputPath).length());
        try {
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.insert(uri, CameraUtils.contentValues);
        } catch (Throwable t) {
            outputPath = null;
            t.printStackTrace();
        }
        CameraUtils.contentValues = null;
    }

    private void ensureMediaStored(Context context) {
        if (!finished) {
            finished = true;
            addToMediaStore(context);
        }
    }

    /**
     * Runs on the worker before the loop. In filter mode the plain filter is set here and swapped
     * for filterGroup later. The decoder calls back into this object.
     */
    final void startFilter() {
        videoReader = new FileStreamReader(videoInput);
        videoReader.open();
        frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(context);
        if (bitmapMode) {
            gpuImage.setFilter(FilterFactory.createFilter(filterType));
        }

        outputBuffer = new jp.co.cyberagent.android.gpuimage.PixelBuffer(width, height);
        frameSource = new H264FrameDecoder(this);
        frameSource.prepare();
    }

    /**
     * Returns true only when the 4-byte length prefix cannot be read, which marks the end of the
     * video input.
     */
    boolean pushVideoFrame(byte[] buf) {
        boolean terminated = false;

        if (videoReader.read(buf) == 4) {
            int readLength = CameraUtils.bytesToInt(buf);
            // A frame longer than 230,400 bytes gets a new buffer of width × height × 3 / 2 =
            // 345,600 bytes, the size of one 480×480 I420 frame. A 250,000-byte frame triggers
            // this.
            if (readLength > width * height) {
                h264Buffer = null;
                h264Buffer = new byte[width * height * 3 / 2];
            }
            // Only the bytes actually read are passed to the decoder.
            int len = videoReader.read(h264Buffer, 0, readLength);
            frameSource.decode(h264Buffer, 0, len);
        } else {
            terminated = true;
        }
        return terminated;
    }

    /**
     * The null checks make repeat calls harmless.
     */
    final void stopFilter() {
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
     * audioBytes is the audio byte count available at open. RecordTask divides it by totalFrames to
     * pace audio against video.
     */
    void initBuffers(int bufferSize) {
        // audioBytes is the count available when the file is opened.
        audioReader = new FileStreamReader(audioInput);
        audioReader.open();
        audioBytes = audioReader.available();
        audioBuffer = new byte[bufferSize];
        silenceBuffer = new byte[bufferSize];
        if (hasMusic) {
            musicBuffer = new byte[bufferSize];
            mixBuffer = new byte[bufferSize];
        }
    }

    /**
     * Returns true when audio is done. With music that has ended while paused, silence is fed
     * until the retries budget runs out. While paused, only padded music is fed. Otherwise voice
     * is read up to the music length, mixed at unit volumes, zero-padded to bufferSize and fed. At
     * the end of the voice, silence is fed until retries is exhausted; with the budget untouched
     * that is 7 silence chunks, then true.
     */
    boolean pushAudioFrame(int bufferSize) {

        int musicLength = bufferSize;
        if (hasMusic && musicReader != null) {
            musicLength = musicReader.read(musicBuffer);
            if (musicLength <= 0) {
                if (paused) {
                    if (--retries > 0) {
                        encoder.feedAudio(silenceBuffer, bufferSize);
                        return false;
                    } else {
                        return true;
                    }
                }
                musicReader.close();
                musicReader.open();
                musicLength = musicReader.read(musicBuffer);
            }
            if (paused) {
                if (musicLength < bufferSize) {
                    int i = musicLength;
                    for (; i < bufferSize; i++) {
                        musicBuffer[i] = 0;
                    }
                }
                encoder.feedAudio(musicBuffer, bufferSize);
                return false;
            }
        }
        boolean mixAudio = hasMusic && musicLength > 0;
        boolean checkEos = false;
        int limit = mixAudio ? musicLength : bufferSize;
        int len = audioReader.read(audioBuffer, 0, limit);
        if (len > 0) {
            if (mixAudio) {
                // The count is samples, not bytes: 2048 bytes give 1024 samples. The return value
                // is ignored.
                AudioJNI.mixAudio(
                        audioBuffer,
                        1, musicBuffer,
                        1.0F, mixBuffer,
                        1, musicLength / 2
                );
            }

            if (mixAudio) {
                if (len < bufferSize) {
                    int i = len;
                    for (; i < bufferSize; i++) {
                        mixBuffer[i] = 0;
                    }
                }
                encoder.feedAudio(mixBuffer, bufferSize);
            } else {
                if (len < bufferSize) {
                    int i = len;
                    for (; i < bufferSize; i++) {
                        audioBuffer[i] = 0;
                    }
                }
                encoder.feedAudio(audioBuffer, bufferSize);
            }
        } else if (--retries > 0) {
            encoder.feedAudio(silenceBuffer, bufferSize);
        } else {
            checkEos = true;
        }
        return checkEos;
    }

    /**
     * The call with null and 0 follows the last real audio chunk.
     */
    final void flushEncoder() {
        if (encoder != null) {
            encoder.feedAudio(null, 0);
        }
        if (audioReader != null) {
            audioReader.close();
            audioReader = null;
        }
    }

    @Override
    public void onRecordStart() {

    }

    /**
     * listener is used without a null check, so it must be non-null here.
     */
    @Override
    public void onRecordFinish() {
        listener.onFinished();
    }

    @Override
    public void onReady() {

    }


    /**
     * Only buf is used, and it is assumed to hold a full 480×480 I420 frame. startIndex and len
     * are ignored.
     */
    @Override
    public void onFrameDecoded(byte[] buf, int startIndex, int len) {
        long time1, time2, time3, time4, time5, time6;
        time1 = System.currentTimeMillis();
        // 平台 yuv 原生转换
        yuv.i420toargbint(buf, pixels, width, height);
        time2 = System.currentTimeMillis();
        Log.d("FilterRecord", "i420 -> rgb32 use time " + (time2 - time1));
        frameBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        if (bitmapMode) {
            // The switch happens once. With 300 frames, 300 − 271 = 29 < 30, so from frame 271 on
            // the watermark group stays set.
            if ((totalFrames - frameIndex) < frameRate) {
                if (firstFrame) {
                    gpuImage.setFilter(filterGroup);
                    firstFrame = false;
                }
            }
        }
        gpuImage.setImage(frameBitmap);

        time3 = System.currentTimeMillis();
        Log.d("FilterRecord", "gpuimage set image use time " + (time3 - time2));

        if (!bitmapMode) {

            // Each callback takes the next effect frame and builds new filters. Within the last 30
            // frames the watermark is added on top. If no effect frame comes back, the filter
            // already set stays in place.
            Bitmap bmp = bitmapSource.decodeFrame();
            if (bmp != null) {
                jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter filter = new jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter();
                filter.setBitmap(bmp);
                if ((totalFrames - frameIndex) < frameRate) {
                    jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup group = new jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup();
                    jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter wfilter = new jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter();
                    wfilter.setBitmap(watermark);
                    group.addFilter(filter);
                    group.addFilter(wfilter);
                    gpuImage.setFilter(group);
                } else {
                    gpuImage.setFilter(filter);
                }
            }
        }

        Bitmap image = gpuImage.getBitmapWithFilterApplied(frameBitmap);
        // Only the first filtered frame is copied, and getLastFrame returns that copy.
        if (!lastFrameSaved) {
            lastFrame = Bitmap.createBitmap(image);
            lastFrameSaved = true;
        }

        // The filtered pixels overwrite the shared pixels array before it is encoded.
        image.getPixels(pixels, 0, width, 0, 0, width, height);

        time4 = System.currentTimeMillis();
        Log.d("FilterRecord", " get bitmap use time " + (time4 - time3));
        encoder.feedVideo(pixels, width * height);

        time5 = System.currentTimeMillis();
        Log.d("FilterRecord", " mp4 rec (avc enc) use time " + (time5 - time4));
        // Incremented after feeding the frame, so progress reaches 1.0 on the last frame.
        frameIndex++;
        if (this.listener != null) {
            this.listener.onProgress((float) frameIndex / (float) totalFrames);
        }
        time6 = System.currentTimeMillis();
        Log.d("FilterRecord", " progress use time " + (time6 - time5));

    }

    /**
     * The call with null and 0 follows the last decoded frame.
     */
    @Override
    public void onDone() {
        if (encoder != null) {
            encoder.feedVideo(null, 0);
        }
    }
}
