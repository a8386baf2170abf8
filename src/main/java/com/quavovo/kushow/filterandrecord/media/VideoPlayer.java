/*
 * Plays a recording made of an H.264 stream, an index file of per-frame times and a stat file of
 * frame count and duration, on a GPUImageView. A decode thread and a render thread share a ring of
 * five bitmaps. start reads the stat file and launches H264DecodeRunnable. Its decoder calls
 * onFrameDecoded, which converts each frame to ARGB and stores it in the ring with its time read
 * from the index file. After the second decoded frame, the FrameRenderRunnable thread starts.
 * decodedCount and consumedCount, guarded by the object lock, track how full the ring is. With the
 * path-based constructor, frames still come from the H.264 stream, and an Mp4Decoder created in
 * start supplies a bitmap per frame that the renderer blends over them.
 */
package com.quavovo.kushow.filterandrecord.media;

import JNI.pack.yuv;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class VideoPlayer implements FrameDecoder.FrameDecoderCallback {
    public class Frame {
        /**
         * Read from the index file; the renderer sums these into playedTimeMs.
         */
        public int timeMs;
        public Bitmap bitmap;
    }

    public interface ProgressListener {
        public void onProgress(float progress);
        void onFinished();
    }

    private Frame[] frames;
    /**
     * Written by the render thread: the sum of shown frames' timeMs since the last restart.
     */
    int playedTimeMs;
    int durationMs;
    int frameCount;
    int frameIndex;

    FileStreamReader indexReader, h264Reader;
    private byte[] indexBytes;
    private int[] argbPixels;
    byte[] h264Buffer;
    File h264File;

    /**
     * isBufferFull holds the decoder back at ringSize - 1 pending frames.
     */
    final public int ringSize = 5;
    int width = 480;
    int height = 480;
    Runnable decodeTask = new H264DecodeRunnable(this);
    Runnable renderTask = new FrameRenderRunnable(this);
    private Thread decodeThread, renderThread;
    /**
     * Both counters only grow; a frame's slot is its count % ringSize.
     */
    private int decodedCount = 0, consumedCount = 0;
    /**
     * running governs the decode loop and rendering governs the render loop; endOfStream is set by
     * onDone.
     */
    boolean running = true, rendering = true, endOfStream, paused = false;
    boolean restartRequested = false;
    /**
     * Enables the end-of-playback filter during the last 30 frames.
     */
    boolean pendingFilter = true;

    // dynamic filter
    jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup filterGroup;
    /**
     * The user image, used as a blend layer near the end in both modes.
     */
    Bitmap baseBitmap;

    boolean h264Mode = true;  // 默认播放对象是h264，不是mp4，如需播放mp4需要另外的构造函数
    FrameDecoder h264Decoder;

    private float frameRate;
    ProgressListener progressListener;
    GPUImageView imageView;

    // for extract mp4 frame
    private String sourcePath;
    Mp4Decoder mp4Decoder;

    /**
     * filterGroup is the chosen filter plus a blend of baseBitmap, which the renderer installs
     * near the end. Until then the view shows a separate instance of the same filter.
     */
    public VideoPlayer(GPUImageView view, FilterFactory.FilterType filterType, ProgressListener l) {
        this.h264Mode = true;
        this.progressListener = l;
        imageView = view;
        // init filter
        filterGroup = new jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup();
        filterGroup.addFilter(FilterFactory.createFilter(filterType));
        jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter baseFilter = new jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter();
        baseBitmap = ImageUtil.loadUserImage();
        baseFilter.setBitmap(baseBitmap);
        filterGroup.addFilter(baseFilter);
        imageView.setFilter(FilterFactory.createFilter(filterType));
    }

    public VideoPlayer(GPUImageView view, String sourcePath, ProgressListener l) {
        this.h264Mode = false;
        this.progressListener = l;
        this.imageView = view;
        this.sourcePath = sourcePath;
        baseBitmap = ImageUtil.loadUserImage();
    }

    // h264
    public void start(File stat, File indexFile, File h264) {
        if (!h264Mode) {
            // mp4 mode
            mp4Decoder = new Mp4Decoder(sourcePath);
        }
        running = true;
        rendering = true;
        paused = false;
        endOfStream = false;
        h264File = h264;
        indexBytes = new byte[4];
        indexReader = new FileStreamReader(indexFile);
        indexReader.open();
        argbPixels = new int[width * height];
        // Starts at width * height bytes; the decode thread enlarges it for larger chunks.
        h264Buffer = new byte[width * height];
        frames = new Frame[ringSize];
        for (int i = 0; i < ringSize; i++) {
            frames[i] = new Frame();
            frames[i].bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // The stat file holds two 4-byte ints: frame count, then duration in ms.
        byte[] bytes = new byte[4];
        FileStreamReader statReader = new FileStreamReader(stat);
        statReader.open();
        statReader.read(bytes);
        frameCount = CameraUtils.bytesToInt(bytes);
        statReader.read(bytes);
        durationMs = CameraUtils.bytesToInt(bytes);
        statReader.close();
        if (durationMs > 0) {
            // For example, 120 frames over 5000 ms gives 24.0.
            frameRate = frameCount / (durationMs / 1000f);
        }
        decodeThread = new Thread(decodeTask);
        decodeThread.start();
    }

    public void stop() {
        // Nulled first so no progress or onFinished callback follows stop. Each thread gets up to
        // 2 s to end.
        progressListener = null;
        running = false;
        rendering = false;
        paused = false;
        try {
            if (decodeThread != null) {
                decodeThread.join(2000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            if (renderThread != null) {
                renderThread.join(2000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        recycleBitmap(baseBitmap);
        for (int i = 0; i < ringSize; i++) {
            recycleBitmap(frames[i].bitmap);
        }
        if (!h264Mode) {
            if (mp4Decoder != null) {
                mp4Decoder.cancel();
                mp4Decoder.release();
            }
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public long getPlayedTime() {
        if (durationMs > 0) {
            // For example, durationMs 5000 at frameIndex 60 of 120 gives 2500.
            return (long) (durationMs * (frameIndex / (float) frameCount));
        } else {
            return 0;
        }
    }

    private void recycleBitmap(Bitmap b) {
    }

    void closeReader(FileStreamReader r) {
        if (r != null) {
            r.close();
        }
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onFrameDecoded(byte[] data, int offset, int length) {
        long startTime;
        startTime = System.currentTimeMillis();
        // Treats the data as I420 at width x height.
        yuv.i420toargbint(data, argbPixels, width, height);
        storeFrame();
        long genBitmapStart = System.currentTimeMillis();
        long onePreFrameUseTime = genBitmapStart - startTime;
        Log.d("KVideoPlay", " gen bitmap use time = " + onePreFrameUseTime);
        // decodedCount only increases, so this matches on exactly one callback per start.
        if (getDecodedCount() == 2) {
            renderThread = new Thread(renderTask);
            renderThread.start();
        }
    }

    @Override
    public void onDone() {
        endOfStream = true;
    }

    private synchronized void storeFrame() {
        // Each stored frame reads the next 4-byte time from the index file, so index entries are
        // consumed one per frame in decode order.
        frames[decodedCount % ringSize].bitmap.setPixels(argbPixels, 0, width, 0, 0, width, height);
        indexReader.read(indexBytes);
        frames[decodedCount % ringSize].timeMs = CameraUtils.bytesToInt(indexBytes);
        decodedCount++;
    }

    final synchronized Frame takeFrame() {
        // Does not check for emptiness; the render loop calls hasFrame first.
        Frame f = frames[consumedCount % ringSize];
        consumedCount++;
        return f;
    }

    /**
     * 是否decoder
     */
    final synchronized boolean hasFrame() {
        return decodedCount > 0 && decodedCount > consumedCount;
    }

    final synchronized boolean isBufferFull() {
        // For example, 9 decoded and 5 consumed gives 4 >= 4, so the ring counts as full.
        return decodedCount - consumedCount >= ringSize - 1;
    }

    final synchronized int pendingFrames() {
        return decodedCount - consumedCount;
    }

    private synchronized int getDecodedCount() {
        return decodedCount;
    }

    final synchronized boolean isFinished() {
        // True once end of stream is reported and every decoded frame has been taken.
        return endOfStream && consumedCount == decodedCount;
    }
}
