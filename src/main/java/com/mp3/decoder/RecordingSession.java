/*
 * Runs one recording. start creates an AudioController that decodes the music into recordBuffer,
 * an EffectThread, and an AccompanyPlayer that is given both ring buffers and the effect thread.
 * pause, resume and stop drive all three under one ReentrantLock. The volume, pitch and scene
 * setters take no lock and need a running session. pushAccompanyData fills accompanyBuffer from
 * outside.
 */
package com.mp3.decoder;

import com.mellelio.audio.AccompanyPlayer;
import com.mellelio.audio.PlaybackListener;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 执行单段录音过程的会话函数。
 */
public class RecordingSession {
    public boolean start(String musicUrl, PlaybackListener playbackListener, int tuneDelay,
            EffectThread.OnDataListener listener, int sessionId) {
        lock.lock();

        started = true;
        paused = false;
        // The rate is fixed, so EffectThread frames are 3528 bytes.
        sampleRate = 44100;
        player = new AudioController();
        // pitch is never cleared by stop, so the value from an earlier setPitch or reset carries
        // into this session.
        player.start(musicUrl, recordBuffer, pitch);

        effectThread = new EffectThread();
        effectThread.configure(tuneDelay, sampleRate, reverbType, listener);
        effectThread.start();
        
        mixer = new AccompanyPlayer();
        mixer.start(sampleRate, 2, recordBuffer, accompanyBuffer, effectThread, playbackListener, tuneDelay, sessionId);
        mixer.start();

        lock.unlock();
        return true;
    }
    
    /**
     * 暂停混音。
     */
    public void pause() {
        lock.lock();
        // Before start or after stop, nothing happens.
        if(started == false) { lock.unlock(); return; }
        // Setting paused first makes pushAccompanyData drop incoming data.
        paused = true;
        mixer.pause();
        player.pause();
        lock.unlock();
    }

    public void resume() {
        lock.lock();
        if(started == false) { lock.unlock(); return; }
        paused = false;
        mixer.resumePlayback();
        player.resume();
        lock.unlock();
    }

    public void stop(boolean immediately) {
        lock.lock();

        // Teardown runs decoder, then mixer, then effect thread. Each field is cleared, so a
        // repeated stop skips it.
        started = false;
        paused = false;

        if (player != null) {
            player.stop();
            player = null;
        }

        if (mixer != null) {
            mixer.free();
            mixer = null;
        }

        if (effectThread != null) {
            effectThread.stop(immediately);
            effectThread = null;
        }

        lock.unlock();
    }

    public void setAccompanyVolume(float volume) {
        // An unchanged volume skips both forwarding calls.
        if (volume != accompanyVolume) {
            accompanyVolume = volume;
            mixer.setVolume(volume);
            effectThread.setAccompanyGain(volume);
        }
    }


    public void setRecordVolume(float volume) {
        if (volume != recordVolume) {
            recordVolume = volume;
            effectThread.setRecordGain(volume);
        }
    }
    
    /**
     * 写入伴奏缓冲区，暂停时丢弃数据。
     */
    public void pushAccompanyData(byte[] data, int size) {
        // Data that pushRange cannot fit is dropped as well.
        if(paused == false) {
            accompanyBuffer.pushRange(data, 0, size);
        }
    }
    
    /**
     * The song's length in seconds as far as the decoder knows it.
     */
    public long getDurationSec() {
        // Returns 0 when no session is running.
        if(player == null) {
            return 0;
        }
        return player.getDurationSec();
    }
    
    /**
     * 获取混音器的位置。
     */
    public long getMixerPosition() {
        // -1 means no mixer, either before start or after stop, which keeps it apart from position
        // 0.
        if(mixer == null) {
            return -1;
        }
        return mixer.getPositionMs();
    }

    public void setPitch(float pitch)
    {
        this.pitch = pitch;
        player.setPitch(pitch);
    }

    /**
     * 音乐场景。
     */
    public static enum Scene {
        /** 录音棚 */
        kRecordingStudio,
        /** KTV 包房 */
        kKTVRoom,
        /** 卖场/演唱会 */
        kConcert,
        /** 音乐厅 */
        MusicHall,
    }

    /**
     * kRecordingStudio falls to the default 5, which is also reverbType's initial value.
     */
    public static int toReverbType(Scene scene) {
        int reverb;
        switch (scene) {
        case kKTVRoom:
            reverb = 1;
            break;
        case MusicHall:
            reverb = 0;
            break;
        case kConcert:
            reverb = 3;
            break;
        default:
            reverb = 5;
        }
        return reverb;
    }
    
    public void setScene(Scene scene) {
        reverbType = toReverbType(scene);
        effectThread.setReverbType(reverbType);
    }

    /**
     * 重置 recordVolume, accompanyVolume, pitch, reverb。
     */
    public void reset() {
        // Each setter reaches live components, so this needs a running session. The volume setters
        // act only if the value differs.
        setRecordVolume(1.f);
        setAccompanyVolume(1.f);
        setPitch(0.f);
        setScene(Scene.kRecordingStudio);
    }
    
    private AccompanyPlayer mixer = null;
    private EffectThread effectThread = null;
    private AudioController player = null;
    /**
     * The buffers are created once per session object and reused across starts; stop does not
     * empty them.
     */
    RingBuffer recordBuffer = new RingBuffer(174080);
    RingBuffer accompanyBuffer = new RingBuffer(20480);
    private int sampleRate = 0;
    private int reverbType = 5;
    private float pitch = 0.0f;
    private float accompanyVolume = 1.0f;
    private float recordVolume = 1.0f;
    
    private boolean paused;
    private boolean started;
    private final ReentrantLock lock = new ReentrantLock();
}
