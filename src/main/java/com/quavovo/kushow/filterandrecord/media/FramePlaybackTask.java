package com.quavovo.kushow.filterandrecord.media;

import java.io.IOException;

/**
 * AudioPlayer's thread in chorus mode: reads each length-prefixed frame of video.tmp with its
 * duration from timepts.tmp, decodes it to a 480x480 I420 frame for the consumer, then waits until
 * the audio progress reaches the frame's end time. Ends at the end of video.tmp, finishing the
 * decoder.
 */
class FramePlaybackTask implements Runnable, FrameDecoder.FrameDecoderCallback {
    private static final int width = 480;
    private static final int height = 480;
    final AudioPlayer player;
    private final byte[] yPlane = new byte[width * height];
    private final byte[] uPlane = new byte[width * height / 4];
    private final byte[] vPlane = new byte[width * height / 4];
    private boolean sized;

    FramePlaybackTask(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        FrameDecoder decoder = new H264FrameDecoder(this);
        decoder.prepare();
        byte[] frame = new byte[width * height * 3 / 2];
        boolean first = true;
        while (player.playing) {
            if (player.pausedFlag) {
                sleep(20);
                continue;
            }
            int duration;
            synchronized (player) {
                try {
                    int length = player.videoFile.readInt();
                    if (length > frame.length) {
                        frame = new byte[length];
                    }
                    player.videoFile.readFully(frame, 0, length);
                    // A missing duration counts as 40 ms, one frame at 25 fps.
                    duration = player.timeFile.getFilePointer() + 4 <= player.timeFile.length()
                            ? player.timeFile.readInt() : 40;
                    decoder.decode(frame, 0, length);
                } catch (IOException e) {
                    // end of the take
                    break;
                }
                player.playedMs += duration;
            }
            if (first) {
                first = false;
                player.frameListener.onFirstFrameShown(0f);
            }
            if (player.audioFinished) {
                sleep(duration);
            } else {
                while (player.playing && !player.audioFinished
                        && (player.pausedFlag || player.progress * player.durationMs < player.playedMs)) {
                    sleep(5);
                }
            }
        }
        // As H264DecodeRunnable does: the frames the decoder still holds are shown and it is let go.
        decoder.finish();
        // release() clears playing, so only a take that played to its end is reported.
        if (player.playing && player.frameListener != null) {
            player.frameListener.onVideoFinished();
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onFrameDecoded(byte[] frame, int offset, int length) {
        if (player.consumer == null || length < width * height * 3 / 2) {
            return;
        }
        if (!sized) {
            player.consumer.setFrameSize(width, height);
            sized = true;
        }
        System.arraycopy(frame, offset, yPlane, 0, yPlane.length);
        System.arraycopy(frame, offset + yPlane.length, uPlane, 0, uPlane.length);
        System.arraycopy(frame, offset + yPlane.length + uPlane.length, vPlane, 0, vPlane.length);
        player.consumer.pushFrame(yPlane, uPlane, vPlane);
    }

    @Override
    public void onDone() {
    }
}
