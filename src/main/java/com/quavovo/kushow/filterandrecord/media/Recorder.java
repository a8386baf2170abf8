/*
 * Runs a recording session: camera frames arrive through the FrameSink callbacks, microphone audio
 * through AudioRecorder, and AvcEncoder output is written as length-prefixed H.264 chunks. Audio
 * chunks are copied into audioChunks and written to audio.tmp by an AudioWriteTask thread;
 * accepted camera frames go into videoFrames, which is shared with the RecordRunnable thread. Both
 * threads read this object's package-private state. Frames are taken only after the first audio
 * chunk, recorded time adds up across pauses, and with the limit on, the session stops itself past
 * 30 seconds. onFinished goes out once both the audio writer and the encoder report done.
 */
package com.quavovo.kushow.filterandrecord.media;

import android.util.Log;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.filterandrecord.camera.CameraSurfaceView;
import com.quavovo.kushow.util.StatsReporter;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Recorder implements AudioRecorder.AudioRecorderCallback, AvcEncoder.EncoderCallback,
        CameraSurfaceView.FrameSink
{
    private String tag = "KRecoder";
    public enum RecordState {
        start,
        pause,
        resume,
        stop
    }

    private boolean paused;
    /**
     * AudioWriteTask keeps draining until this is stop and its queue is empty.
     */
    RecordState state;
    private AudioRecorder audioRecorder;
    AvcEncoder videoEncoder;
    private CameraSurfaceView surfaceView;
    /**
     * Default true; when on, onFrame stops the session once recorded time passes 30000 ms.
     */
    private boolean limitEnabled;
    boolean videoStopped;
    boolean audioStopped;
    /**
     * Set by the first audio chunk; onFrame drops camera frames until then, so video does not
     * start before audio.
     */
    private boolean audioReceived;
    /**
     * Set by stop; later pause and resume calls do nothing.
     */
    private boolean stopping;
    StreamFileWriter h264Writer;
    StreamFileWriter audioWriter;
    private StreamFileWriter videoInfoWriter;
    private StreamFileWriter timestampWriter;
    /**
     * Milliseconds from closed segments; segmentStartMillis marks the open segment and is 0 when
     * none is open.
     */
    private long recordedMillis = 0;
    private int frameCount = 0;
    private long segmentStartMillis = 0;
    /**
     * Builds a stats message about frames whose timestamp is over 200; onStop reports it.
     */
    private String errorInfo = null;
    ConcurrentLinkedQueue<CameraSurfaceView.PreviewFrame> videoFrames;
    ConcurrentLinkedQueue<byte[]> audioChunks;

    RecorderCallback listener = null;
    Runnable audioTask = new AudioWriteTask(this);
    Runnable videoTask = new RecordRunnable(this);
    private Thread videoThread;
    private Thread audioThread;

    public interface RecorderCallback {

        void onFinished();

        void onError(String error);

        void onProgress(float progress);

    }

    public Recorder(final CameraSurfaceView surfaceView, RecorderCallback listener) {
        this.listener = listener;
        this.surfaceView = surfaceView;
        limitEnabled = true;
        state = RecordState.stop;
    }

    public void setLimitEnabled(Boolean enabled) {
        limitEnabled = enabled;
    }

    /**
     * Resets per-session counters and flags, then creates a fresh audio recorder, an encoder with
     * stream id 0, both queues and the videoinfo/timepts writers before capture starts. h264Writer
     * is not opened here, and onEncodedData writes nothing while it is null.
     */
    public void start() {
        segmentStartMillis = 0;
        frameCount = 0;
        recordedMillis = 0;
        videoStopped = false;
        audioStopped = false;
        audioReceived = false;
        stopping = false;
        paused = false;
        audioRecorder = new AudioRecorder(this);
        videoEncoder = new AvcEncoder(this, 0);
        videoFrames = new ConcurrentLinkedQueue<>();
        audioChunks = new ConcurrentLinkedQueue<>();
        File dataDir = new File(StoragePaths.tempDir);
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }

        videoInfoWriter = new StreamFileWriter(dataDir, "videoinfo.tmp");
        videoInfoWriter.open();
        timestampWriter = new StreamFileWriter(dataDir, "timepts.tmp");
        timestampWriter.open();
        surfaceView.startRecording(this);
        audioRecorder.start();
        // Set before the writer threads start, because AudioWriteTask exits at once if it sees
        // stop.
        state = RecordState.start;
        audioThread = new Thread(audioTask);
        audioThread.start();
        videoThread = new Thread(videoTask);
        videoThread.start();
    }

    /**
     * Adds the open segment to recordedMillis, so a stop in the middle of a segment still counts
     * its time.
     */
    public void stop() {
        if (segmentStartMillis != 0) {
            recordedMillis += (System.currentTimeMillis() - segmentStartMillis);
            segmentStartMillis = 0;
            Log.d(tag, "start time = " + segmentStartMillis + " end time " + System.currentTimeMillis() + " record time " + recordedMillis);
        }

        if (this.surfaceView != null) {
            this.surfaceView.stopRecording();
        }

        if (this.audioRecorder != null) {
            // AudioRecorder.stop waits for its read thread while state is not yet stop, so the
            // last reads are still queued for the writer to drain.
            this.audioRecorder.stop();
            this.audioRecorder = null;
        }

        paused = false;
        // Setting stop only now lets AudioWriteTask finish the queue and exit; each worker is then
        // joined for at most 5 s.
        state = RecordState.stop;
        stopping = true;

        try {
            if (audioThread != null) {
                audioThread.join(5000);
            }
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            if (videoThread != null) {
                videoThread.join(5000);
            }
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Queues and writers are cleared only after the joins, so a worker that ended in time
        // never sees them vanish.
        if (videoFrames != null) {
            videoFrames.clear();
            videoFrames = null;
        }

        if (audioChunks != null) {
            audioChunks.clear();
            audioChunks = null;
        }

        if (videoInfoWriter != null) {
            videoInfoWriter.close();
            videoInfoWriter = null;
        }

        if (timestampWriter != null) {
            timestampWriter.close();
            timestampWriter = null;
        }
    }

    /**
     * Closes the open segment into recordedMillis. The first accepted frame after resume opens a
     * new one, so paused time is not counted: 4000 ms recorded plus 2000 ms into a segment gives
     * 6000.
     */
    public void pause() {
        if (!stopping)
        {
            state = RecordState.pause;
            paused = true;
            if (this.surfaceView != null) {
                this.surfaceView.pauseRecording();
            }
            if (audioRecorder != null) {
                audioRecorder.pause();
            }
            if(segmentStartMillis > 0){
                recordedMillis += (System.currentTimeMillis() - segmentStartMillis);
                Log.d(tag, "pauseRecording mRecordTime = " + recordedMillis);
                segmentStartMillis = 0;
            }
        }
    }

    public void resume() {
        if (!stopping)
        {
            state = RecordState.resume;
            paused = false;
            if (videoEncoder != null) {
                // Camera recording resumes only if an encoder exists, which start creates.
                surfaceView.resumeRecording();
            }
            if (audioRecorder != null) {
                audioRecorder.resume();
            }
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public RecordState getState() {
        return state;
    }

    /**
     * Writes the length before each encoded frame, so the h264 output is a run of length, data
     * pairs.
     */
    private void writeFrameLength(int length)
    {
        byte[] lengthBuf = CameraUtils.intToBytes(length);
        h264Writer.writeBytes(lengthBuf);
        Log.d(tag, "h264 data len = " + length);
    }

    /**
     * Narrows the value to int before writing; does nothing once stop has closed timepts.
     */
    void writeTimestamp(long timestamp)
    {
        if(timestampWriter != null)
        {
            int time = (int)timestamp;
            Log.d(tag, "video frame diff time = " + time);
            byte[] tbuf = CameraUtils.intToBytes(time);
            timestampWriter.writeBytes(tbuf);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFrame(CameraSurfaceView.PreviewFrame previewFrame) {
        // Drops frames until audio has arrived, and after stop.
        if (!audioReceived || state == RecordState.stop) {
            return;
        }

        if (segmentStartMillis == 0) {
            segmentStartMillis = System.currentTimeMillis();
            Log.d(tag, " start record time : " + segmentStartMillis);
        }
        long currentTime = System.currentTimeMillis();
        // Example: 12000 ms from earlier segments plus 3000 ms into this one gives 15000, reported
        // as progress 0.5.
        long currentRecorded = recordedMillis + currentTime - segmentStartMillis;

        // stop runs on the thread that called onFrame; the frame that crossed the limit is not
        // queued.
        if (limitEnabled && currentRecorded > 30000) {
            stop();
        } else {
            frameCount++;
            videoFrames.add(previewFrame);
            if (previewFrame.timestamp > 200) {
                // The first entry starts with the uid; later entries append the frame index and
                // its timestamp.
                String errorString = errorInfo == null ? ("uid:" + HSingApplication.getInstance().getUid()) : errorInfo;
                errorInfo = errorString + ";timestamp index:" + frameCount + ",diff time:" + previewFrame.timestamp;
            }
            if (listener != null) {
                listener.onProgress(currentRecorded / 30000.0f);
            }
        }
    }

    /**
     * The no-argument onStop comes from FrameSink. It reports errorInfo and writes frameCount and
     * recordedMillis to videoinfo.tmp, but only while that writer is still open.
     */
    @Override
    public void onStop() {
        if (errorInfo != null) {
            StatsReporter.reportStat("exception", errorInfo);
        }
        if (videoInfoWriter != null) {
            videoInfoWriter.writeBytes(CameraUtils.intToBytes(frameCount));
            videoInfoWriter.writeBytes(CameraUtils.intToBytes((int) recordedMillis));
        }
    }

    @Override
    public void onBufferSize(int bufferSize) {

    }

    @Override
    public void onAudioData(byte[] audioData, int offset, int length) {
        if(state != RecordState.stop)
        {
            audioReceived = true;
            if(audioChunks != null)
            {
                // Copies the range because AudioReadTask reuses its stereo array for every read.
                audioChunks.add(java.util.Arrays.copyOfRange(audioData, offset, offset + length));
            }
        }
    }

    @Override
    public void onAudioStopped() {

    }

    /**
     * Read-task errors such as "audio" are passed straight to the listener.
     */
    @Override
    public void onError(String error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    public void onStart(int streamId) {

    }

    @Override
    public void onEncodedData(byte[] encoded, int offset, int length, final int streamId) {
        if (h264Writer != null) {
            Log.d(tag, "onVideoEncodeFrame : " + length);
            writeFrameLength(length);
            h264Writer.writeBytes(encoded, offset, length);
        }
    }

    @Override
    public void onStop(final int streamId) {
        // The encoder's stop; whichever of this and AudioWriteTask sets its flag second sends
        // onFinished.
        videoStopped = true;
        if (audioStopped && videoStopped) {
            if (listener != null) {
                listener.onFinished();
            }
        }
    }
}
