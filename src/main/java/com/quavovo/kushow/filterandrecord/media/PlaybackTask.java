/*
 * Runnable for AudioPlayer's playback thread. It streams the player's PCM file to a 44.1 kHz
 * stereo 16-bit AudioTrack, re-reading the player's playing, pausedFlag, muted and stopAtEnd flags
 * on every loop. With music, each voice chunk is mixed with a music chunk through
 * AudioJNI.mixAudio, and the music file loops. The task creates player.reader and player.track
 * itself; when it exits it notifies the listener and releases both.
 */
package com.quavovo.kushow.filterandrecord.media;

import JNI.pack.AudioJNI;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

class PlaybackTask implements Runnable {
    final AudioPlayer player;

    PlaybackTask(AudioPlayer audioPlayer) {
        player = audioPlayer;
    }

    @Override
    public void run() {
        player.reader = new FileStreamReader(player.file);
        player.reader.open();
        // The minimum buffer size becomes the chunk size. Every write is exactly bufferSize bytes,
        // with short reads padded with zeros.
        int bufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        player.track = new AudioTrack(AudioManager.STREAM_MUSIC,
                44100,
                AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize,
                AudioTrack.MODE_STREAM);
        Log.d("AudioPlay", "mute status " + player.muted);
        // The track always plays at full volume; muting is done by zeroing or down-weighting the
        // data.
        player.track.setStereoVolume(1.0F, 1.0F);
        player.track.play();
        byte[] rawBuffer = new byte[bufferSize];
        byte[] musicBuffer = null;
        byte[] mixBuffer = null;
        if (player.hasMusic) {
            musicBuffer = new byte[bufferSize];
            mixBuffer = new byte[bufferSize];
        }
        int i = 0;
        while (player.playing) {
            // While paused, the loop polls every 20 ms without reading. The track itself is paused
            // by AudioPlayer.pause.
            if (player.pausedFlag) {
                try {
                    Thread.sleep(20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }
            int musicLength = bufferSize;
            if (player.hasMusic) {
                musicLength = player.musicReader.read(musicBuffer);
                // At the end of the music, stopAtEnd ends playback; otherwise the music file is
                // reopened from the start and read again.
                if (musicLength <= 0) {
                    if (player.stopAtEnd) {
                        break;
                    }
                    player.musicReader.close();
                    player.musicReader.open();
                    musicLength = player.musicReader.read(musicBuffer);
                }
                // In stopAtEnd mode only music is written and the voice file is never read.
                if (player.stopAtEnd) {
                    if (musicLength < bufferSize) {
                        int j = musicLength;
                        for (; j < bufferSize; j++) {
                            musicBuffer[j] = 0;
                        }
                    }
                    player.track.write(musicBuffer, 0, bufferSize);
                    continue;
                }
            }

            // Voice reads are limited to the bytes of music just read, so both buffers line up
            // byte for byte.
            boolean mixed = player.hasMusic && musicLength > 0;
            int limit = mixed ? musicLength : bufferSize;
            int len = player.reader.read(rawBuffer, 0, limit);
            if (len > 0) {
                if (mixed) {
                    // The sample count is musicLength / 2 because samples are 16-bit, so 4096
                    // bytes give 2048 samples. While muted, the first volume is passed as 0. The
                    // mix result is only logged.
                    int mixResult = AudioJNI.mixAudio(
                            rawBuffer,
                            player.muted ? 0.0F : player.musicVolume, musicBuffer,
                            player.voiceVolume, mixBuffer,
                            1.0F, musicLength / 2
                    );
                    Log.d("AudioPlay", "mix ret = " + mixResult + " ,real len = " + musicLength);
                    // Padding starts at the voice length, not the music length.
                    if (len < bufferSize) {
                        int j = len;
                        for (; j < bufferSize; j++) {
                            mixBuffer[j] = 0;
                        }
                    }
                    player.track.write(mixBuffer, 0, bufferSize);
                } else {
                    // Without music, muting zeroes the voice data that was read.
                    if (player.muted) {
                        int j = 0;
                        for (; j < len; j++) {
                            rawBuffer[j] = 0;
                        }
                    }
                    if (len < bufferSize) {
                        int j = len;
                        for (; j < bufferSize; j++) {
                            rawBuffer[j] = 0;
                        }
                    }
                    player.track.write(rawBuffer, 0, bufferSize);
                }
            } else {
                // The end of the voice file (len ≤ 0) ends playback.
                break;
            }

            Log.i("AudioPlay", "read length " + len + " number " + i);
            i++;
        }
        // Runs before the track is released. It is skipped after AudioPlayer.stop, which sets
        // listener to null.
        if (player.listener != null) {
            player.listener.onPlaybackFinished();
        }
        if (player.track != null) {
            player.track.stop();
            player.track.release();
            player.track = null;
        }
        player.reader.close();
    }
}
