/*
 * Runs a looper thread that applies reverb and mixing to PCM frames sent to getHandler().
 * configure must come before start: it sets bufferSize, initialises the native reverb and LAME
 * encoder, and picks mixScale. run then creates the EffectHandler and loops until stopped, after
 * which it releases both native parts on this thread. The gains, listener and stopping flag are
 * plain fields that the handler reads.
 */
package com.mp3.decoder;

import JNI.pack.AudioJNI;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 混响与混音处理线程。
 */
public class EffectThread extends Thread {
    private int sampleRate = 0;
    /**
     * Null until run has executed on the new thread.
     */
    private Handler handler = null;
    
    public interface OnDataListener {
        public void onData(byte[] data, int len);
    }

    int bufferSize;

    public void configure(int tuneDelay, int sampleRate, int reverbType, OnDataListener listener) {
        this.listener = listener;
        this.sampleRate = sampleRate;
        // At 44100 Hz this is 44100*20*2*2/1000 = 3528 bytes; maxLength and the handler's
        // frameSize are half of that, 1764.
        bufferSize = sampleRate * 20 * 2 * 2 / 1000;
        int maxLength = bufferSize / 2;
        this.reverbType = reverbType;
        AudioJNI.initReverb(reverbType, 0.7f, maxLength, sampleRate);

        boolean mp3ldcInit = AudioJNI.initLameEncoder(bufferSize, sampleRate, 2);
        if (!mp3ldcInit) {
            Log.e("initMP3Encoding", "mp3 encoding init error");
        }

        // 混音填充比例。
        if (tuneDelay > 0 && tuneDelay <= 32767) {
            mixScale = 13000.0f / tuneDelay;
        }
        else {
            mixScale = 0.45f;
        }
    }
    
    float mixScale = 0;
    boolean stopping = false; // 为 true 时收到消息即退出消息循环
    private int reverbType = 0;
    
    public void setReverbType(int reverbType) {
        // Calls into native code only when the type actually changes.
        if(this.reverbType != reverbType) {
            this.reverbType = reverbType;
            AudioJNI.setReverbType(this.reverbType);
        }
    }
    
    public Handler getHandler() {
        return handler;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void run()
    {
        stopping = false;
        Looper.prepare();
        int frameSize = bufferSize / 2;
        handler = new EffectHandler(this, frameSize);
        // Blocks until the looper quits, so the releases below run only after the last message has
        // been handled.
        Looper.loop();
        AudioJNI.releaseReverb();
        AudioJNI.releaseLame();
    }

    public void setAccompanyGain(float gain) {
        accompanyGain = gain;
    }
    
    public void setRecordGain(float gain) {
        recordGain = gain;
    }
    
    float accompanyGain = 1;
    float recordGain = 1;

    OnDataListener listener = null;

    /**
     * 停止该线程。
     * @param immediately 为 false 时发送退出消息；为 true 时退出消息循环并最多等待 10 秒。
     */
    public void stop(boolean immediately) {
        if(immediately == false) {
            // Once stopping is set, the next message handled quits the loop, so frames still
            // queued are dropped. This path returns without waiting. Both paths need handler to
            // exist.
            stopping = true;
            handler.sendEmptyMessage(1); // 发送 quit 消息。
        }
        else {
            Looper looper = handler.getLooper();
            looper.quit();
            try {
                // Quits the looper, and then waits up to 10 s for the loop to end.
                join(10000);//thread join.
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        onStopped();
    }

    private void onStopped() {
    }

    /**
     * Handles samples as little-endian 16-bit. The product is clipped to the short range: 20000 *
     * 2 = 40000 becomes 32767. An odd trailing byte is left as is.
     */
    final void applyGain(byte[] buffer, float gain) {
        for (int i = 0; i < buffer.length / 2; i++)
        {
            short rawSample;
            short data = 0;
            // Low byte comes first; the mask drops the sign extension of the shifted high byte.
            // Bytes 0x10, 0xFF give -240, and gain 0.5 writes back -120 as 0x88, 0xFF.
            rawSample = (short) ((buffer[2 * i] & 0xFF) | (buffer[2 * i + 1] << 8 & 0xFF00));
            data = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, (int) (rawSample * gain)));
            buffer[2 * i] = (byte) (data & 0xFF);
            buffer[2 * i + 1] = (byte) (data >> 8 & 0xFF);
        }
    }
}
