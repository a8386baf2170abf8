/*
 * Handles messages on EffectThread's looper. Each message carries recorded PCM and optional
 * accompaniment PCM in its Bundle. Reverb is applied to the recorded data. If accompaniment is
 * present, the two are mixed into mixBuffer; otherwise the recording is scaled in place by the
 * record gain. The result goes to the owner's listener.
 */
package com.mp3.decoder;

import JNI.pack.AudioJNI;

import android.os.Handler;
import android.os.Message;

class EffectHandler extends Handler {
    final EffectThread owner;
    final int frameSize;
    byte[] mixBuffer;
    EffectHandler(EffectThread owner, int frameSize) {
        super();
        this.owner = owner;
        this.frameSize = frameSize;
        // Sized from owner.bufferSize, so configure must run before the thread starts.
        mixBuffer = new byte[owner.bufferSize];
    }

    @Override
    public void handleMessage(Message msg) {

        // A message with what == 1 is the quit sent by EffectThread.stop(false). Once stopping is
        // set, any message ends the loop unprocessed.
        if (msg.what == 1 || owner.stopping) { // 停止信号。
            this.getLooper().quit();
        } else {
            byte[] recordPcm = msg.getData().getByteArray("RecordData");
            byte[] accompanyPcm = msg.getData().getByteArray("AccompanyData");

            // Add reverb.
            AudioJNI.reverb(recordPcm);

            // Mix the record voice and the accompaniment voice together.
            if (accompanyPcm != null) {
                // Gains and mixScale are read from the owner on each message, so a volume change
                // applies from the next frame.
                AudioJNI.mixAudio(recordPcm, owner.recordGain, accompanyPcm, owner.accompanyGain, mixBuffer, owner.mixScale, frameSize);
            }
            else {
                owner.applyGain(recordPcm, owner.recordGain);
            }

            if (owner.listener != null) {
                if(accompanyPcm != null) {
                    // Both branches report owner.bufferSize as the length, not the array's own
                    // length.
                    owner.listener.onData(mixBuffer, owner.bufferSize);
                }
                else {
                    owner.listener.onData(recordPcm, owner.bufferSize);
                }
            }
        }

    }
    
}
