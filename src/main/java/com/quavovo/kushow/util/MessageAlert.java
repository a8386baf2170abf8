/*
 * Keeps a process-wide SoundPool of up to three notification-stream sounds, with the new-message
 * sound queued for loading, and drives vibration. Initialization sleeps 500 ms on whichever thread
 * first uses the class.
 */
package com.quavovo.kushow.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;

public class MessageAlert {
    private static SoundPool soundPool = new SoundPool(3, AudioManager.STREAM_NOTIFICATION, 0);

    private static int newMessageSoundId = soundPool.load(HSingApplication.getInstance(), R.raw.im_new_msg_notity, 1);

    static {
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Vibrates twice briefly.
     */
    public static void vibrateTwice() {
        Context context = HSingApplication.getInstance();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Starts at once: buzz 120 ms, pause 150 ms, buzz 120 ms; -1 means no repeat.
        vibrator.vibrate(new long[]{0, 120, 150, 120}, -1);
    }
}
