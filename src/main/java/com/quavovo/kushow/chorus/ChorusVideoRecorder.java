/*
 * Records the video half of a chorus: decoded frames of a source MP4 are center-cropped, combined
 * with live camera frames into a 480x480 picture, watermarked, shown through a FrameConsumer and,
 * while recording, encoded. Three worker threads share this object's fields: FrameReader fills
 * rawFrames, FrameCombiner drains it and feeds ringBuffer, frameDurations and combinedFrames, and
 * EncodeTask drains those into two H.264 streams. Stream 0, the combined picture, goes to
 * video.tmp with a keyframe index and per-frame durations in side files; stream 1, the camera
 * alone, goes to camera.tmp. The threads start in the order start, setBackground, startRecording.
 */
package com.quavovo.kushow.chorus;

import JNI.pack.yuv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.chorus.render.FrameConsumer;
import com.quavovo.kushow.filterandrecord.audio.DataBuffer;
import com.quavovo.kushow.filterandrecord.camera.CameraSurfaceView;
import com.quavovo.kushow.filterandrecord.media.AvcEncoder;
import com.quavovo.kushow.filterandrecord.media.CameraUtils;
import com.quavovo.kushow.filterandrecord.media.Mp4YuvExtractor;
import com.quavovo.kushow.filterandrecord.media.StoragePaths;
import com.quavovo.kushow.filterandrecord.media.StreamFileWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ChorusVideoRecorder implements AvcEncoder.EncoderCallback, CameraSurfaceView.FrameSink {

    private final String TAG = "ChorusVideoRecorder";
    private final int watermarkMarginY = 382;
    private final int watermarkMarginX = 18;
    private final int watermarkWidth = 82;
    private final int watermarkHeight = 24;
    private final int backCameraId = 0;
    private final int frontCameraId = 1;
    /**
     * Encoded output of streams 0 and 1, opened by EncodeTask; each frame is written as a
     * four-byte length followed by its bytes.
     */
    StreamFileWriter videoFile;
    StreamFileWriter cameraFile;
    /**
     * Receives two ints when encoding ends: the frame count and the source duration.
     */
    StreamFileWriter infoFile;
    int width;
    int height;
    /**
     * Set by FrameCombiner once the reader has reached the end and no raw frame is left;
     * EncodeTask stops when its queues are empty and this is set.
     */
    boolean inputDone;
    boolean readerEof;
    boolean paused;
    boolean cameraFrameReady;
    String videoPath;
    /**
     * Milliseconds of audio recorded so far; FrameCombiner sleeps each source frame's time minus
     * this value.
     */
    long syncOffset;
    boolean encodeRunning;
    /**
     * Switches FrameCombiner from background preview to queueing frames for encoding;
     * recordingActive separately keeps EncodeTask polling.
     */
    boolean recording;
    /**
     * Copy of the newest camera frame, sized for 640x480 at 12 bits per pixel; combining reads
     * this copy so onFrame can replace latestFrame in the meantime.
     */
    CombinedFrame tmpFrame;
    byte[] cameraYuv;
    byte[] rotatedBuffer;
    byte[] combinedYuv;
    byte[] encodeBuffer;
    Mp4YuvExtractor frameReader;
    boolean readerRunning;
    boolean newCameraFrame;
    CameraSurfaceView.PreviewFrame latestFrame;
    boolean recordingActive;
    /**
     * Decoded, cropped source frames; FrameReader stops adding at eight.
     */
    ConcurrentLinkedQueue<RawFrame> rawFrames;
    /**
     * One entry per frame pushed into ringBuffer, added after the push, so EncodeTask pops exactly
     * one frame for each duration it polls.
     */
    ConcurrentLinkedQueue<FrameDuration> frameDurations;
    /**
     * Raw camera frames for stream 1, cloned so later camera frames do not overwrite them.
     */
    ConcurrentLinkedQueue<CombinedFrame> combinedFrames;
    long frameCount;
    private long cachedDuration;
    byte[] yPlane;
    byte[] uPlane;
    byte[] vPlane;
    /**
     * Holds up to ten combined frames of width*height*3/2 bytes; for 480x480 that is 3,456,000
     * bytes.
     */
    DataBuffer ringBuffer;
    byte[] outputBuffer;
    Object frameLock;
    FrameConsumer frameConsumer;
    private byte[] watermarkBytes;
    VideoRecorderListener listener;
    private StreamFileWriter timePtsFile;
    private StreamFileWriter keyFrameFile;
    /**
     * Byte offset in video.tmp where the next encoded frame's length prefix starts.
     */
    private long keyFramePos = 0;
    /**
     * Byte offset in timepts.tmp of the next duration; each entry is a four-byte int.
     */
    int timePos = 0;
    /**
     * Sum of the durations handed to the encoder so far, recorded alongside each keyframe.
     */
    long keyFrameStamp = 0;
    private byte[] scratchBytes = new byte[8];
    private Thread combineThread;
    private Thread encodeThread;
    private Thread readerThread;
    private CameraSurfaceView cameraView;
    /**
     * Makes FrameCombiner call setFrameSize once before its first pushFrame, and again after each
     * startRecording.
     */
    boolean consumerNotified = false;
    byte[] backgroundYuv;
    Runnable combineTask = new FrameCombiner(this);
    Runnable readTask = new FrameReader(this);
    Runnable encodeTask = new EncodeTask(this);

    public ChorusVideoRecorder(int width, int height, VideoRecorderListener listener, FrameConsumer consumer, CameraSurfaceView view, String srcFile) {
        cameraView = view;
        this.listener = listener;
        this.width = width;
        this.height = height;
        this.videoPath = srcFile;
        // Reads and caches the source duration now, so the worker threads later get the cached
        // value.
        getDuration();

        rawFrames = new ConcurrentLinkedQueue<>();
        frameDurations = new ConcurrentLinkedQueue<>();
        combinedFrames = new ConcurrentLinkedQueue<>();
        cameraYuv = new byte[480 * 480 * 3 / 2];
        rotatedBuffer = new byte[640 * 480 * 3 / 2];
        combinedYuv = new byte[480 * 480 * 3 / 2];
        encodeBuffer = new byte[480 * 480 * 3 / 2];

        yPlane = new byte[width * height];
        uPlane = new byte[width * height / 4];
        vPlane = new byte[width * height / 4];
        ringBuffer = new DataBuffer(width * height * 3 * 10 / 2);
        outputBuffer = new byte[width * height * 3 / 2];
        frameLock = new Object();
        tmpFrame = new CombinedFrame();
        tmpFrame.data = new byte[640 * 480 * 3 / 2];

        InputStream fsIn = HSingApplication.getInstance().getResources().openRawResource(com.quavovo.kushow.R.drawable.shuiyin);
        Bitmap bitmap = BitmapFactory.decodeStream(fsIn);
        try {
            fsIn.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int srcWidth = watermarkWidth;
        int srcHeight = watermarkHeight;
        int srcSize = srcWidth * srcHeight;
        int[] pixelsData = new int[srcSize];
        // Only the top-left 82x24 pixels are read, giving an I420 copy of 82*24*3/2 = 2952 bytes.
        bitmap.getPixels(pixelsData, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        watermarkBytes = new byte[srcSize * 3 / 2];
        yuv.intargbtoi420(pixelsData, watermarkBytes, srcWidth, srcHeight);

        frameConsumer = consumer;
    }

    /**
     * Only the reader starts here; combining starts in setBackground and encoding in
     * startRecording.
     */
    public void start() {
        readerEof = false;
        readerRunning = true;
        readerThread = new Thread(readTask);
        readerThread.start();
    }

    public void stop() {
        // Waits up to two seconds for the reader thread to see readerRunning cleared; the
        // extractor is released either way.
        readerRunning = false;
        if (readerThread != null) {
            try {
                readerThread.join(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            readerThread = null;
        }
        if (frameReader != null) {
            frameReader.release();
            frameReader = null;
        }
    }

    public void setBackground(Bitmap bitmap) {
        // The bitmap must be at least width by height pixels; its I420 frame is cropped to the
        // middle half like each source frame, so the combiner can take either as input.
        int[] newpixels = new int[width * height];
        bitmap.getPixels(newpixels, 0, width, 0, 0, width, height);
        byte[] newcameradata = new byte[width * height * 3 / 2];
        yuv.intargbtoi420(newpixels, newcameradata, width, height);
        backgroundYuv = cropCenterHalf(newcameradata);
        registerCameraCallback();
        inputDone = false;
        encodeRunning = true;
        combineThread = new Thread(combineTask);
        combineThread.start();
    }

    public void stopCombine() {
        unregisterCameraCallback();
        encodeRunning = false;
        try {
            combineThread.join(2000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void startRecording() {
        consumerNotified = false;
        File folder = new File(StoragePaths.tempDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        infoFile = new StreamFileWriter(folder, "videoinfo.tmp");
        infoFile.open();
        timePtsFile = new StreamFileWriter(folder, "timepts.tmp");
        timePtsFile.open();
        keyFrameFile = new StreamFileWriter(folder, "keyframe.tmp");
        keyFrameFile.open();
        frameCount = 0;
        keyFramePos = 0;
        keyFrameStamp = 0;

        recordingActive = true;
        encodeThread = new Thread(encodeTask);
        encodeThread.start();
        // recording is set after the encode thread starts, so frames are queued only once a
        // consumer of the queues runs.
        recording = true;
    }

    public void stopRecording() {
        recording = false;
        recordingActive = false;

        // EncodeTask keeps draining its queues after the flags clear, then stops the encoders; the
        // join waits at most two seconds.
        try {
            encodeThread.join(2000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (infoFile != null) {
            infoFile.close();
            infoFile = null;
        }
        if (timePtsFile != null) {
            timePtsFile.close();
            timePtsFile = null;
        }

        // Taken on this object because onEncodedData is synchronized, so the keyframe file is not
        // closed in the middle of a write.
        synchronized (this) {
            if (keyFrameFile != null) {
                keyFrameFile.close();
                keyFrameFile = null;
            }
        }

        if (frameDurations.size() > 0) {
            frameDurations.clear();
        }
        if (combinedFrames.size() > 0) {
            combinedFrames.clear();
        }
        if (rawFrames.size() > 0) {
            rawFrames.clear();
        }
    }

    public void pauseRecording() {
        if (!paused) {
            paused = true;
        }
    }

    public void resumeRecording() {
        if (paused) {
            paused = false;
        }
    }

    public void switchCamera() {
        if (cameraView != null) {
            cameraView.switchCamera();
        }
    }

    public void setSyncOffset(long ms) {
        syncOffset = ms;
    }

    private void registerCameraCallback() {
        cameraFrameReady = false;
        cameraView.startRecording(this);
    }

    private void unregisterCameraCallback() {
        if (cameraView != null) {
            cameraView.stopRecording();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFrame(CameraSurfaceView.PreviewFrame frame) {
        // cameraFrameReady is set outside the lock; it only tells the combiner that a first frame
        // exists.
        cameraFrameReady = true;
        synchronized (frameLock) {
            latestFrame = frame;
            newCameraFrame = true;
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onStart(int streamId) {

    }

    @Override
    public synchronized void onEncodedData(byte[] data, int offset, int size, int streamId) {
        if (streamId == 0 && videoFile != null) {
            // NAL unit type 5 is an IDR frame: note where it starts in the stream
            if (((data[4] & 0x1f) == 5) && keyFrameFile != null) {
                // Each keyframe record is 20 bytes: stream offset (8), accumulated duration (8)
                // and timepts offset (4).
                CameraUtils.longToBytesInto(keyFramePos, scratchBytes);
                keyFrameFile.writeBytes(scratchBytes);
                CameraUtils.longToBytesInto(keyFrameStamp, scratchBytes);
                keyFrameFile.writeBytes(scratchBytes);
                keyFrameFile.writeBytes(CameraUtils.intToBytes(timePos));
                Log.d(TAG, "play seek ，mKeyFramePos :" + keyFramePos + " ，mKeyFrameStamp ： " + keyFrameStamp + " ，mTimeStampPos : " + timePos);
            }
            writeIntTo(size, videoFile);
            videoFile.writeBytes(data, offset, size);
            // The four-byte length prefix plus the payload, so keyFramePos stays the file offset
            // of the next frame.
            keyFramePos += 4 + size;
        } else if (streamId == 1 && cameraFile != null) {
            writeIntTo(size, cameraFile);
            cameraFile.writeBytes(data, offset, size);
        }
    }

    @Override
    public void onStop(int streamId) {

    }

    private void writeIntTo(int value, StreamFileWriter writer) {
        writer.writeBytes(CameraUtils.intToBytes(value));
    }

    void writeTimestamp(long t) {
        if (timePtsFile != null) {
            // The duration is narrowed to int and stored as four bytes, matching the 4 added to
            // timePos per frame.
            int current = (int) t;
            Log.d(TAG, "video frame diff time = " + current);
            timePtsFile.writeBytes(CameraUtils.intToBytes(current));
        }
    }

    public long getDuration() {
        // Only a positive duration is cached; a zero result is queried again on the next call.
        if (cachedDuration > 0) {
            return cachedDuration;
        }
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(videoPath);
            String value = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration makes parseLong throw, which reaches the caller after the
            // retriever is released.
            cachedDuration = Long.parseLong(value);
        } finally {
            try {
                metadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedDuration;
    }

    // Keeps the middle half of every row of an I420 frame
    byte[] cropCenterHalf(byte[] origin) {
        // Takes an I420 frame of width*height*3/2 bytes and returns width*height*3/4. For 640x480,
        // each luma row keeps 320 bytes from column 160, and U starts at 153600 and V at 192000
        // with 160 bytes per row, 230400 bytes in total.
        byte[] croppedBytes = new byte[width * height * 3 / 4];
        if (origin.length != width * height * 3 / 2) {
            throw new RuntimeException("the length of the original error");
        }
        for (int i = 0; i < height; i++) {
            System.arraycopy(origin, i * width + width / 4, croppedBytes, i * width / 2, width / 2);
        }

        int startU = width * height / 2, startV = width * height / 8 + width * height / 2;
        int startUO = width * height, startVO = width * height / 4 + width * height;

        for (int i = 0; i < height / 2; i++) {
            System.arraycopy(origin, startUO + i * width / 2 + width / 8, croppedBytes, startU + i * width / 4, width / 4);
            System.arraycopy(origin, startVO + i * width / 2 + width / 8, croppedBytes, startV + i * width / 4, width / 4);
        }
        return croppedBytes;
    }

    // Copies the watermark into the 480x480 planes, skipping black luma and neutral chroma pixels
    final void drawWatermark(byte[] yPlane, byte[] uPlane, byte[] vPlane) {
        for (int i = 0; i < watermarkHeight; i++) {
            for (int j = 0; j < watermarkWidth; j++) {
                if (watermarkBytes[i * watermarkWidth + j] != 16) {
                    yPlane[i * 480 + 9022 + j] = watermarkBytes[i * watermarkWidth + j];
                }
            }
        }

        for (int i = 0; i < watermarkHeight / 2; i++) {
            for (int j = 0; j < watermarkWidth / 2; j++) {
                byte u = watermarkBytes[watermarkWidth * watermarkHeight + i * watermarkWidth / 2 + j];
                byte v = watermarkBytes[watermarkWidth * watermarkHeight * 5 / 4 + i * watermarkWidth / 2 + j];
                // u and v are widened to int with sign extension, so the byte 0x80 compares equal
                // to 0xffffff80 and is skipped.
                if (u != 0xffffff80) {
                    uPlane[i * 480 / 2 + 2351 + j] = u;
                }
                if (v != 0xffffff80) {
                    vPlane[i * 480 / 2 + 2351 + j] = v;
                }
            }
        }
    }

    public static interface VideoRecorderListener {
        void onEncodeProgress(float progress, long t);

        void onEncodeFinished();
    }

    /**
     * Display time in milliseconds of one ringBuffer frame, written to timepts.tmp.
     */
    public class FrameDuration {
        long duration;
    }

    /**
     * timestamp is as returned by the extractor; the code divides it by 1000 to compare it with
     * millisecond values.
     */
    public class RawFrame {
        byte[] data;
        long timestamp;
    }

    /**
     * cameraId 0 takes backCombine and nv12Rotate90; any other value takes frontCombine and
     * nv12Rotate270Mirror.
     */
    public class CombinedFrame {
        byte[] data;
        int cameraId;
    }
}
