/*
 * Wraps one MP3 decoder. The choice between Mp3SoftDecoder and Mp3Decoder comes from
 * useModernPath, which as written returns true. start builds, opens and starts a fresh decoder
 * that writes into the given RingBuffer. pause, resume, getDurationSec and setPitch forward to
 * that decoder, and stop releases it and clears the field.
 */
package com.mp3.decoder;

import android.util.Log;

public class AudioController {
    private static final String[] unsupportedModels = {
        "Amazing X5", "InFocus M530", "HTC_E9pw", "LT29i", "B50", "HTC_M9pw", "HTC_D820ys",
        "E5353", "HD9", "m1", "E5553"
    };
    private Mp3Decoder legacyPlayer = null;
    private Mp3SoftDecoder modernPlayer = null;
    /**
     * Every method calls this again rather than caching the choice, so all of them follow the same
     * branch.
     */
    private static boolean useModernPath() {
        return true;
    }
    public void stop() {
        if (useModernPath()) {
            if(modernPlayer != null) {
                // Clearing the field after release makes a second stop a no-op.
                modernPlayer.release();
                modernPlayer = null;
            }
        } else {
            if(legacyPlayer != null) {
                legacyPlayer.release();
                legacyPlayer = null;
            }
        }
    }

    /**
     * The starting pitch is applied through setPitch before decoding begins.
     */
    public void start(String path, RingBuffer buffer, float pitch) {
        if (useModernPath()) {
            Log.w("android 4.0", " startAudio ");
            modernPlayer = new Mp3SoftDecoder();
            modernPlayer.open(path, buffer);
            modernPlayer.setPitch(pitch);
            modernPlayer.startDecoding();
        } else {
            legacyPlayer = new Mp3Decoder();
            legacyPlayer.open(path, buffer);
            legacyPlayer.setPitch(pitch);
            legacyPlayer.startDecoding();
        }
    }
    /**
     * Needs a prior start, because modernPlayer is used without a null check.
     */
    public void pause() {
        if (useModernPath()) {
            modernPlayer.pause();
        }
    }

    public void resume() {
        if (useModernPath()) {
            modernPlayer.resumeDecoding();
        }
    }

    /**
     * Like pause, this needs start to have run first, or the chosen field is null.
     */
    public long getDurationSec() {
        if (useModernPath()) {
            return modernPlayer.getDuration();
        } else {
            return legacyPlayer.getDuration();
        }
    }

    /**
     * set pitch
     */
    public void setPitch(float pitch) {
        // Tests the fields rather than useModernPath, so before start or after stop the call is
        // simply ignored.
        if (modernPlayer != null) {
            modernPlayer.setPitch(pitch);
        }
        else if(legacyPlayer != null)
        {
            legacyPlayer.setPitch(pitch);
        }
    }

    /**
     * Reads the decoder class's static flag, so the answer belongs to the class, not to one
     * instance.
     */
    public static boolean isFinished() {
        if (useModernPath()) {
            return Mp3SoftDecoder.finished;
        } else {
            return Mp3Decoder.finished;
        }
    }
}
