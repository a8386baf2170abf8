/*
 * Reads the recorded H.264 file as a sequence of length-prefixed chunks and feeds each one to an
 * H264FrameDecoder, which hands decoded frames back to the VideoPlayer through its callback. Each
 * chunk is a 4-byte count, converted by CameraUtils.bytesToInt, followed by that many bytes.
 * Before each decode it waits while the player's frame ring is nearly full, which limits how far
 * decoding runs ahead of rendering. When a header read comes up short, or when running is cleared,
 * it finishes the decoder and closes both readers.
 */
package com.quavovo.kushow.filterandrecord.media;

import android.util.Log;

class H264DecodeRunnable implements Runnable {
    final VideoPlayer player;

    H264DecodeRunnable(VideoPlayer p) {
        player = p;
    }

    @Override
    public void run() {
        int ret = 0, count = 0, len = 0, index = 0;
        byte[] bytes = new byte[4];
        // The reader and decoder are created on this thread and stored on the player.
        player.h264Reader = new FileStreamReader(player.h264File);
        player.h264Reader.open();
        player.h264Decoder = new H264FrameDecoder(player);
        player.h264Decoder.prepare();
        while (player.running) {
            ret = player.h264Reader.read(bytes);
            if (ret == 4) {
                count = CameraUtils.bytesToInt(bytes);
                // 超过当前yuv缓存
                if (count > player.width * player.height) {
                    player.h264Buffer = null;
                    player.h264Buffer = new byte[player.width * player.height * 3 / 2];
                }
                len = player.h264Reader.read(player.h264Buffer, 0, count);
                Log.d("KVideoPlay", " total frame: " + player.frameCount + " read h264 index: "
                        + ++index + " data len= " + len);
                // A short read is logged and skipped, and the loop moves on to the next header.
                if (len == count) {
                    // With ringSize 5, isBufferFull is true at 4 pending frames. Waiting there
                    // stops the decoder from refilling the slot of the frame the renderer took
                    // most recently.
                    while (player.running && player.isBufferFull()) {
                        try {
                            Thread.sleep(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    player.h264Decoder.decode(player.h264Buffer, 0, len);
                } else {
                    Log.d("KVideoPlay", "read h264 data failed" + " : len  diff");
                }
            } else {
                break;
            }
        }
        // Runs both at the end of the file and after running is cleared.
        player.h264Decoder.finish();
        player.closeReader(player.h264Reader);
        player.closeReader(player.indexReader);
    }
}
