package com.quavovo.kushow.filterandrecord.media;

import JNI.pack.LibRtmpInterface;
import JNI.pack.PixelDeal;

import com.mellelio.audio.PlaybackListener;
import com.mp3.decoder.EffectThread;
import com.mp3.decoder.RecordingSession;
import com.quavovo.kushow.filterandrecord.camera.CameraSurfaceView;
import com.quavovo.kushow.http.NetworkUtils;

import java.util.Arrays;

/**
 * Live push of the host screen. Camera frames are turned upright (480x640), encoded to H.264 on
 * the push thread and written to the RTMP connection. Microphone audio is encoded to AAC and sent
 * with them; while a song is loaded the mic goes through a RecordingSession, which plays the
 * accompaniment and hands back the mix with its effects. Stream times are ms since startPush.
 */
public class RtmpLiveStreamer implements Runnable, CameraSurfaceView.FrameSink, AvcEncoder.EncoderCallback,
        AacEncoder.AacListener, AudioRecorder.AudioRecorderCallback, EffectThread.OnDataListener, PlaybackListener {

    public interface StopListener {
        /**
         * The loaded song has played to its end.
         */
        void onFinished();
    }

    public interface ErrorListener {
        void onEncodeError(int errorCode, boolean noNetwork);
    }

    private static final int width = 480;
    private static final int height = 640;
    private final CameraSurfaceView cameraView;
    private final StringBuilder log = new StringBuilder();
    private final Object frameLock = new Object();
    private final Object audioLock = new Object();
    private final byte[] pendingFrame = new byte[width * height * 3 / 2];
    private final byte[] rotatedFrame = new byte[width * height * 3 / 2];
    private int pendingCameraId = -1;
    private ErrorListener errorListener;
    private StopListener stopListener;
    private volatile boolean pushing;
    private volatile boolean songEnded;
    private boolean errorReported;
    private boolean ascSent;
    private long startTime;
    private Thread pushThread;
    private AudioRecorder audioRecorder;
    private AacEncoder aacEncoder;
    private volatile RecordingSession session;

    // accompaniment settings, kept for songs loaded later
    private RecordingSession.Scene scene = RecordingSession.Scene.kRecordingStudio;
    private int tone = 0;
    private float recordVolume = 1f;
    private float accompanyVolume = 1f;

    public RtmpLiveStreamer(CameraSurfaceView cameraView) {
        this.cameraView = cameraView;
    }

    /**
     * Blocks while connecting. Returns 0 when connected and -1 otherwise; later write failures go
     * to listener.
     */
    public int connect(String url, boolean isLive, ErrorListener listener) {
        errorListener = listener;
        int ret = LibRtmpInterface.connect(url, isLive);
        appendLog("connect " + url + " result " + ret);
        return ret == 1 ? 0 : -1;
    }

    public synchronized void startPush() {
        if (pushing) {
            return;
        }
        pushing = true;
        errorReported = false;
        ascSent = false;
        startTime = System.currentTimeMillis();
        aacEncoder = new AacEncoder(this);
        AacEncoder.AacConfig config = new AacEncoder.AacConfig();
        config.sampleRate = 44100;
        config.channelCount = 2;
        config.bitrate = 64000;
        config.maxInputSize = 4096;
        config.useLcProfile = true;
        if (!aacEncoder.configure(config)) {
            reportError(1);
        }
        pushThread = new Thread(this);
        pushThread.start();
        cameraView.startRecording(this);
        audioRecorder = new AudioRecorder(this);
        audioRecorder.start();
        appendLog("push started");
    }

    public synchronized void stopPush() {
        if (!pushing) {
            return;
        }
        pushing = false;
        cameraView.stopRecording();
        audioRecorder.stop();
        audioRecorder = null;
        try {
            pushThread.join(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (audioLock) {
            aacEncoder.finish();
            aacEncoder = null;
        }
        appendLog("push stopped after " + (System.currentTimeMillis() - startTime) + " ms");
    }

    /**
     * Stops the push and closes the connection. Returns the library's answer: null when it closed,
     * otherwise its failure text.
     */
    public String disconnectRtmp() {
        stopPush();
        String result = LibRtmpInterface.disconnect();
        appendLog("disconnect result " + result);
        return result;
    }

    /**
     * Returns the connection and push log gathered since the last call, and clears it.
     */
    public String collectLog() {
        synchronized (log) {
            String text = log.toString();
            log.setLength(0);
            return text;
        }
    }

    private void appendLog(String line) {
        synchronized (log) {
            log.append(System.currentTimeMillis()).append(' ').append(line).append('\n');
        }
    }

    /**
     * Push thread: owns the H.264 encoder and encodes the newest camera frame whenever one is
     * waiting.
     */
    @Override
    public void run() {
        AvcEncoder encoder = new AvcEncoder(this, 0);
        AvcEncoder.EncoderConfig config = new AvcEncoder.EncoderConfig();
        config.mimeType = "video/avc";
        config.width = width;
        config.height = height;
        config.frameRate = 15;
        config.bitrate = 819200;
        config.iFrameInterval = 2;
        boolean started = encoder.start(config);
        if (!started) {
            reportError(2);
        }
        while (pushing) {
            if (songEnded) {
                // The song's end is passed on here, off the mixer's own thread, so the listener
                // may stop the session.
                songEnded = false;
                if (stopListener != null) {
                    stopListener.onFinished();
                }
            }
            int cameraId;
            synchronized (frameLock) {
                cameraId = pendingCameraId;
                pendingCameraId = -1;
                // Camera 0 (back) turns clockwise; the front camera turns the other way, mirrored.
                if (cameraId == 0) {
                    PixelDeal.nv12Rotate90(pendingFrame, 640, 480, rotatedFrame);
                } else if (cameraId > 0) {
                    PixelDeal.nv12Rotate270Mirror(pendingFrame, 640, 480, rotatedFrame);
                }
            }
            if (cameraId < 0 || !started) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            encoder.encodeYuv(rotatedFrame, 0, rotatedFrame.length, true);
        }
        if (started) {
            encoder.stop();
        }
    }

    private int streamTime() {
        return (int) (System.currentTimeMillis() - startTime);
    }

    /**
     * Reports the first failed write or encoder of each push.
     */
    private void checkSent(int ret) {
        if (ret <= 0) {
            reportError(ret);
        }
    }

    private void reportError(int code) {
        appendLog("error " + code);
        if (!errorReported && errorListener != null) {
            errorReported = true;
            errorListener.onEncodeError(code, !NetworkUtils.isNetworkConnected());
        }
    }

    //----------------- camera frames -----------------

    @Override
    public void onStart() {
    }

    /**
     * Copies the 640x480 preview frame; a frame the push thread has not taken yet is replaced.
     */
    @Override
    public void onFrame(CameraSurfaceView.PreviewFrame frame) {
        if (pushing && frame.data.length >= pendingFrame.length) {
            synchronized (frameLock) {
                System.arraycopy(frame.data, 0, pendingFrame, 0, pendingFrame.length);
                pendingCameraId = frame.cameraId;
            }
        }
    }

    @Override
    public void onStop() {
    }

    //----------------- H.264 output -----------------

    @Override
    public void onStart(int streamId) {
    }

    /**
     * Each packet starts with a 4-byte start code. The codec's first packet holds SPS then PPS;
     * NAL type 5 marks a keyframe.
     */
    @Override
    public void onEncodedData(byte[] data, int offset, int length, int streamId) {
        if (length < 5) {
            return;
        }
        byte[] packet = Arrays.copyOfRange(data, offset, offset + length);
        int type = packet[4] & 0x1f;
        if (type == 7) {
            int split = -1;
            for (int i = 4; i + 4 <= length && split < 0; i++) {
                if (packet[i] == 0 && packet[i + 1] == 0 && packet[i + 2] == 0 && packet[i + 3] == 1) {
                    split = i;
                }
            }
            if (split > 0) {
                checkSent(LibRtmpInterface.writePPSAndSPS(Arrays.copyOfRange(packet, split + 4, length),
                        Arrays.copyOfRange(packet, 4, split)));
            }
        } else {
            checkSent(LibRtmpInterface.writeRtmpData(streamTime(), type == 5, packet, length));
        }
    }

    @Override
    public void onStop(int streamId) {
    }

    //----------------- audio -----------------

    @Override
    public void onBufferSize(int bufferSize) {
    }

    @Override
    public void onError(String error) {
        appendLog("audio record " + error);
        reportError(3);
    }

    /**
     * Mic PCM, 44.1 kHz stereo. With a song loaded it goes to the session, which returns the mix
     * through onData; otherwise it is encoded as it is.
     */
    @Override
    public void onAudioData(byte[] audioData, int offset, int length) {
        byte[] pcm = Arrays.copyOfRange(audioData, offset, offset + length);
        RecordingSession current = session;
        if (current != null) {
            current.pushAccompanyData(pcm, length);
        } else {
            encodeAudio(pcm);
        }
    }

    @Override
    public void onAudioStopped() {
    }

    @Override
    public void onData(byte[] data, int len) {
        encodeAudio(len == data.length ? data : Arrays.copyOf(data, len));
    }

    private void encodeAudio(byte[] pcm) {
        synchronized (audioLock) {
            // A chunk is queued in parts of one AAC frame (1024 stereo samples), each fitting an input buffer (maxInputSize).
            for (int at = 0; pushing && aacEncoder != null && at < pcm.length; at += 4096) {
                aacEncoder.encodeFrame(Arrays.copyOfRange(pcm, at, Math.min(pcm.length, at + 4096)));
            }
        }
    }

    @Override
    public void onEncoderStart() {
    }

    @Override
    public void onEncoderFinish() {
    }

    /**
     * The AAC encoder's first output is its AudioSpecificConfig.
     */
    @Override
    public void onEncodedData(byte[] data, int offset, int length) {
        byte[] packet = Arrays.copyOfRange(data, offset, offset + length);
        if (!ascSent) {
            ascSent = true;
            checkSent(LibRtmpInterface.writeASC(packet, length));
        } else {
            checkSent(LibRtmpInterface.sendRtmpData(packet, length, 8, streamTime()));
        }
    }

    //----------------- accompaniment -----------------

    /**
     * Plays the accompaniment file and mixes the mic into the stream with the current settings.
     * erlo is the song's headset delay in ms. listener hears when the song ends.
     */
    public void load(String path, int erlo, StopListener listener) {
        stopRecording();
        stopListener = listener;
        RecordingSession next = new RecordingSession();
        next.start(path, this, erlo, this, 0);
        next.setScene(scene);
        next.setPitch(tone);
        next.setRecordVolume(recordVolume);
        next.setAccompanyVolume(accompanyVolume);
        session = next;
        appendLog("song " + path);
    }

    @Override
    public boolean onFinished(boolean running) {
        // running is false when stopRecording ended the song.
        if (running) {
            if (pushing) {
                songEnded = true;
            } else if (stopListener != null) {
                stopListener.onFinished();
            }
        }
        return running;
    }

    /**
     * Ends the song, if any; the mic goes out alone again.
     */
    public void stopRecording() {
        RecordingSession current = session;
        session = null;
        if (current != null) {
            current.stop(false);
        }
    }

    public void pauseRecording() {
        RecordingSession current = session;
        if (current != null) {
            current.pause();
        }
    }

    /**
     * Drops the current song before another is loaded; the effect settings stay.
     */
    public void reset() {
        stopRecording();
        stopListener = null;
        songEnded = false;
    }

    /**
     * Back to the default effects: recording studio, tone 0, both volumes 1.
     */
    public void flushRecording() {
        scene = RecordingSession.Scene.kRecordingStudio;
        tone = 0;
        recordVolume = 1f;
        accompanyVolume = 1f;
        RecordingSession current = session;
        if (current != null) {
            current.reset();
        }
    }

    public void setScene(RecordingSession.Scene scene) {
        this.scene = scene;
        RecordingSession current = session;
        if (current != null) {
            current.setScene(scene);
        }
    }

    /**
     * Accompaniment tone (pitch) from -10 to 10.
     */
    public void setTone(int tone) {
        this.tone = tone;
        RecordingSession current = session;
        if (current != null) {
            current.setPitch(tone);
        }
    }

    /**
     * The host's voice volume, 0 to 1.
     */
    public void setRecordVolume(float volume) {
        recordVolume = volume;
        RecordingSession current = session;
        if (current != null) {
            current.setRecordVolume(volume);
        }
    }

    /**
     * The accompaniment volume, 0 to 1.
     */
    public void setAccompanyVolume(float volume) {
        accompanyVolume = volume;
        RecordingSession current = session;
        if (current != null) {
            current.setAccompanyVolume(volume);
        }
    }

    /**
     * Milliseconds of the song played so far, 0 without a song. This is the lyric clock.
     */
    public long getSongPositionMs() {
        RecordingSession current = session;
        return current == null ? 0 : Math.max(0, current.getMixerPosition());
    }

    /**
     * The song's length in seconds as far as the decoder knows it, 0 without a song.
     */
    public long getSongDurationSec() {
        RecordingSession current = session;
        return current == null ? 0 : current.getDurationSec();
    }
}
