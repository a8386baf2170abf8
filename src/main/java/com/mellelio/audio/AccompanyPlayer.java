/*
 * Plays a decoded accompaniment through an AudioTrack on its own thread while passing recording
 * and accompaniment chunks to an EffectThread. start(...) sizes the chunk and the track buffer and
 * builds the track; Thread.start() then runs the loop, which pops one chunk of accompaniment at a
 * time, scales its volume, writes it to the track and forwards data through sendData. With a
 * headset, the written accompaniment is queued in accompanyBuf and paired chunk by chunk with
 * recorded chunks; without one, recorded chunks are sent alone. onConnectionChanged flips
 * headsetPlugged and forces a resync, and free() stops the loop and sends message 1 to the effect
 * thread.
 */
package com.mellelio.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.mp3.decoder.AudioController;
import com.mp3.decoder.DeviceGain;
import com.mp3.decoder.EffectThread;
import com.mp3.decoder.RingBuffer;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.event.NetworkStateListener;
import com.quavovo.kushow.util.Logger;

public class AccompanyPlayer extends Thread implements NetworkStateListener {
    /**
     * Added to a fixed constant and doubled during a resync to get the byte lag that accompanyBuf
     * is expected to keep behind the recording.
     */
    private int positionOffset;
    private AudioTrack audioTrack = null;
    protected int minBufferSize = 0;
    protected boolean running = false;
    /**
     * Bytes in 20 ms of 16-bit PCM for the configured channel count; each pop, write and send in
     * run moves exactly this many bytes.
     */
    private int chunkSize = 0;
    /**
     * Static, so it reflects whichever player's loop last set it; true from the start of run until
     * the loop exits without an exception.
     */
    public static boolean playing = false;
    PlaybackListener listener = null;
    /**
     * Set by start and onConnectionChanged; run reads it to choose the volume and whether to pair
     * recording with accompaniment.
     */
    private boolean headsetPlugged = false;
    private RingBuffer accompanySource = null;
    private RingBuffer recordSource = null;
    /**
     * Accompaniment already written to the track is held here (204800 bytes) until a recorded
     * chunk can be paired with it; only used while a headset is plugged in.
     */
    private RingBuffer accompanyBuf = new RingBuffer(1024 * 200);
    /**
     * Running sum of AudioTrack.write results, used with the playback head to count unplayed bytes
     * and to derive getPositionMs.
     */
    private int bytesWritten = 0;
    private int sampleRate = 0;
    private EffectThread effectThread = null;
    /**
     * Extra gain applied only without a headset; start derives it from delayMs.
     */
    private float volumeScale = 0.0f;
    private float volume = 1.0f;
    private boolean paused = false;
    public static int bufferDurationMs = 0;
    /**
     * When true, the next recorded chunk first sends surplus accompaniment alone so later pairs
     * line up again.
     */
    boolean needsResync = true;
    private String debugLog = "";

    public AccompanyPlayer() {
        DeviceGain.loadDeviceGains();
    }

    /**
     * Returns the track buffer size in bytes, or -1 if the track cannot be built or initialized.
     * It must succeed before Thread.start(), because run uses the track, chunkSize and running set
     * here.
     */
    public int start(
            int sampleRate,
            int channels,
            RingBuffer accompanySource,
            RingBuffer recordSource,
            EffectThread effectThread,
            PlaybackListener listener,
            int delayMs,
            int positionOffset
    ) {
        int result = -1;
        // 检查耳机是否插入
        AudioManager audioManager = (AudioManager) HSingApplication.
                getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.isWiredHeadsetOn()) {
            headsetPlugged = true;
        }

        // 耳机插拔时通过此监听更新状态
        HSingApplication.getInstance().getHSingService().addClientListener(this);


        // 计算播放缓冲区
        this.positionOffset = positionOffset;
        this.effectThread = effectThread;
        int channelFormat = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelFormat, AudioFormat.ENCODING_PCM_16BIT);
        this.listener = listener;
        this.accompanySource = accompanySource;
        this.recordSource = recordSource;
        this.sampleRate = sampleRate;
        // Example: 44100 Hz stereo gives 20 * 44100 * 2 * 2 / 1000 = 3528 bytes per chunk.
        chunkSize = 20 * sampleRate * 2 * channels / 1000;
        // The track buffer holds at least four chunks, so with 3528-byte chunks a smaller platform
        // minimum is raised to 14112 bytes.
        minBufferSize = minBufferSize > chunkSize * 4 ? minBufferSize : chunkSize * 4;
        // A track left from an earlier start is stopped and released before a new one replaces it.
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }

        float headsetVolumeScale = 1.0f;
        try {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelFormat, AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize, AudioTrack.MODE_STREAM);
            // delayMs in 1..32767 gives 9000 / delayMs, e.g. 300 gives 30.0; zero, negative or
            // larger values fall back to 0.26.
            if (delayMs > 0 && delayMs <= 32767)
                headsetVolumeScale = (float) (9000.0 / delayMs);
            else
                headsetVolumeScale = 0.26f;
        } catch (Exception e) {
            // Returns -1 and leaves running false.
            return result;
        }
        this.volumeScale = headsetVolumeScale;
        prepare();
        // A track that was built but failed to initialize also yields -1 with running left false.
        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            result = -1;
        } else {
            // Counts 2 bytes per sample; e.g. 14112 bytes at 44100 Hz gives 14112 * 1000 / 2 /
            // 44100 = 160 ms.
            bufferDurationMs = minBufferSize * 1000 / 2 / sampleRate;
            running = true;
            result = minBufferSize;
        }

        return result;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void pause() {
        this.paused = true;
    }

    public void resumePlayback() {
        this.paused = false;
    }

    private void prepare() {

    }

    @Override
    public void run() {
        Process.setThreadPriority(-20);
        playing = true;
        needsResync = true;
        bytesWritten = 0;
        try {
            audioTrack.play();
            // accompanyBuffer is reused on every pass; emptyRecordBuffer stays zero-filled and is
            // sent in place of recording when accompaniment goes alone.
            byte[] accompanyBuffer = new byte[this.chunkSize];
            byte[] emptyRecordBuffer = new byte[this.chunkSize];
            while (running) {
                // 处理播放暂停
                if (paused) {
                    Thread.sleep(20);
                    continue;
                }

                // When no chunk is popped, the loop ends if AudioController reports it is
                // finished, otherwise it waits 40 ms and tries again.
                if (accompanySource.pop(accompanyBuffer)) {
                    float vol = 1.0f;
                    // Without a headset the user volume is multiplied by volumeScale, e.g. 0.5 *
                    // 30.0 = 15.0; with a headset the user volume applies as it is.
                    if (!headsetPlugged) {
                        // 没插耳机的,需要有个合理的音量大小
                        vol = volume * volumeScale;
                    } else {
                        // 插耳机的,音量大小等于人听到的
                        vol = volume;
                    }
                    // 调整音量
                    if (vol != 1.0f) {
                        applyVolume(accompanyBuffer, vol);
                    }
                    // AudioTrack.write returns the bytes it accepted or a negative error code, and
                    // that value is added to bytesWritten.
                    bytesWritten += audioTrack.write(accompanyBuffer, 0, chunkSize);

                    // 没插耳机的,录音数据单独发送,不带伴奏
                    if (!headsetPlugged) {
                        byte[] recordData = new byte[this.chunkSize];
                        while (recordSource.pop(recordData)) {
                            sendData(recordData, null);
                            recordData = new byte[this.chunkSize];
                        }
                        continue;
                    }

                    // During a resync, if accompanyBuf is nearly full, its oldest chunk is sent
                    // with silent recording to make room for the push below.
                    if (needsResync && accompanyBuf.getFree() <= chunkSize) {
                        byte[] accompanyData = new byte[this.chunkSize];
                        if (accompanyBuf.pop(accompanyData)) {
                            sendData(emptyRecordBuffer, accompanyData);
                            debugLog += "sendData only accompanyData, len = " + accompanyData.length + "\n";
                        }
                    }
                    accompanyBuf.push(accompanyBuffer);

                    // Pairs each full recorded chunk with the oldest accompaniment chunk, so the
                    // effect thread receives them in matching order.
                    while (recordSource.getAvailable() >= chunkSize) {
                        if (needsResync) {
                            // 需要重新同步
                            int curPos = positionOffset + 17640;
                            // Bytes written to the track but not yet played, counting four bytes
                            // per played frame.
                            int curBufferByteLen = bytesWritten - audioTrack.getPlaybackHeadPosition() * 4;
                            // Accompaniment beyond the expected lag; e.g. dif = 10000 with
                            // 3528-byte chunks sends two chunks alone and keeps the rest for
                            // pairing.
                            int dif = accompanyBuf.getAvailable() - (curPos * 2 + curBufferByteLen);
                            // Cleared before the surplus is sent, so one resync happens per run
                            // start or headset change.
                            needsResync = false;
                            // 伴奏缓冲中超出预期延迟的数据先单独发送
                            if (dif > 0) {
                                Logger.error("XPlayer", "dif=" + dif + ", mAccompanyBuf.getLen() = %d" + accompanyBuf.getAvailable());
                                byte[] originalAccompanyData;
                                int tempCount = dif / chunkSize;
                                for (int j = 0; j < tempCount; j++) {
                                    originalAccompanyData = new byte[this.chunkSize];
                                    if (accompanyBuf.pop(originalAccompanyData)) {
                                        sendData(emptyRecordBuffer, originalAccompanyData);
                                    }
                                }
                            }
                        }

                        // If accompaniment runs short, the recorded chunk stays in recordSource
                        // until a later pass.
                        if (accompanyBuf.getAvailable() >= chunkSize) {
                            byte[] recordData = new byte[this.chunkSize];
                            byte[] originalAccompanyData = new byte[this.chunkSize];
                            recordSource.pop(recordData);
                            accompanyBuf.pop(originalAccompanyData);
                            // 录音与对应的伴奏一起发送
                            sendData(recordData, originalAccompanyData);
                        } else {
                            break;
                        }
                    }
                } else {
                    if (AudioController.isFinished()) {
                        break;
                    }
                    Thread.sleep(40);
                }
            }
            // Reached when the source finishes or free() clears running; an exception skips this
            // block, and free() then releases the track instead.
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
            playing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // running is still true when the source ran out and false when free() ended the loop.
        listener.onFinished(running);
    }

    /**
     * Scales 16-bit little-endian samples in place. Each scaled value is clipped to the short range
     * before it is narrowed back. A trailing odd byte is left unchanged.
     */
    void applyVolume(byte[] b, float scale) {
        for (int i = 0; i < b.length / 2; i++) {
            short s = (short) (b[i * 2] & 0xff | b[i * 2 + 1] << 8 & 0xff00);
            // The product is clamped as a float before narrowing, e.g. 20000 * 2.0 = 40000 becomes
            // 32767 instead of wrapping.
            s = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s * scale));
            b[i * 2] = (byte) (s & 0xff);
            b[i * 2 + 1] = (byte) (s >> 8 & 0xff);
        }
    }

    /**
     * Retries every 10 ms until the effect thread's queue accepts the message. If effectThread or its
     * Handler is null, nothing is sent. Message 0 carries data, and accompanyData is null when the
     * recording is sent alone.
     */
    void sendData(byte[] recordData, byte[] accompanyData) {
        Message msg = new Message();
        Bundle bundle = msg.getData();
        bundle.putByteArray("RecordData", recordData);
        bundle.putByteArray("AccompanyData", accompanyData);
        msg.what = 0;
        // The condition is checked on every pass, so a null effectThread or Handler stops the
        // retries.
        while (effectThread != null && effectThread.getHandler() != null && !effectThread.getHandler().sendMessage(msg)) {
            try {
                sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    public long getPositionMs() {
        // Counts 4 bytes per frame with integer bytes per millisecond; e.g. 44100 Hz gives 176
        // bytes per ms, so 352000 bytes reads as 2000 ms.
        return (long) (1.0 * bytesWritten / (sampleRate * 4 / 1000));
    }

    /**
     * Clearing running and paused lets run exit; the wait is capped at 2 s and the thread is
     * interrupted if still alive. effectThread must be non-null here, since message 1 is sent to
     * it before it is cleared.
     */
    public void free() {
        HSingApplication.getInstance().getHSingService().removeClientListener(this);
        running = false;
        paused = false;
        long startTime = System.currentTimeMillis();
        try {
            join(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.i("XPlayer", "XPlayer free  " + (System.currentTimeMillis() - startTime));
        if (this.isAlive()) {
            this.interrupt();
            Logger.error("XPlayer", "call free, but thread is alive ");
        }
        effectThread.getHandler().sendEmptyMessage(1);
        effectThread = null;
        // run normally releases and nulls the track itself; this covers a loop that ended by
        // exception or a thread that was never started.
        if (audioTrack != null) {
            stopTrack();
            audioTrack.release();
            audioTrack = null;
        }
    }

    private void stopTrack() {
        if (audioTrack != null) {
            // AudioTrack.stop is only valid on an initialized track.
            if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                audioTrack.stop();
            }
        }
    }

    @Override
    public void onConnectionChanged(boolean headsetOn, boolean micOn) {
        Log.d("onHeadset", "onHeadsetAndMicChangeEvent : " + headsetOn);
        // 耳机发生插拔
        if (headsetPlugged != headsetOn) {
            needsResync = true;
            headsetPlugged = headsetOn;
        }
    }
}
