/*
 * Paces decoded frames from a VideoPlayer onto its GPUImageView, running on the render thread the
 * player starts after its second decoded frame. Each pass takes the next frame from the player's
 * ring and shows it, adds the frame's time value to playedTimeMs, then sleeps until wall-clock
 * time since start catches up with that total. In the last 30 frames an end-of-playback filter is
 * layered on. In mp4 mode it also pulls one bitmap per shown frame from the player's Mp4Decoder
 * and blends it in as a filter. The loop ends when rendering is cleared or the player reports end
 * of stream with every decoded frame taken, and then reports onFinished if the stream ended.
 */
package com.quavovo.kushow.filterandrecord.media;

import android.graphics.Bitmap;
import android.util.Log;

class FrameRenderRunnable implements Runnable {
    final VideoPlayer player;

    FrameRenderRunnable(VideoPlayer p) {
        player = p;
    }

    @Override
    public void run() {
        // start is the wall-clock origin for pacing, set on the first pass after a (re)start;
        // duration only holds the current time here.
        long start = 0, diff = 0, wait = 0, duration = 0;
        int shownCount = 0;
        int filterSetFlag = 0;
        while (player.rendering) {
            // Zeroing start makes the next pass take the current time as the new origin, so time
            // spent paused is not counted as lag.
            if(player.restartRequested) {
                player.restartRequested = false;
                start = 0;shownCount = 0;
            }
            duration = System.currentTimeMillis();
            if (start == 0) {
                start = duration;
            }
            // With nothing decoded yet, or while paused, poll every 10 ms. While paused,
            // playedTimeMs is zeroed and a restart is requested, so on resume both sides of the
            // pacing comparison begin again from zero.
            if(!player.hasFrame() || player.paused) {
                if(player.paused) {
                    player.restartRequested = true;
                    shownCount = 0;
                    player.playedTimeMs = 0;
                }
                Log.d("KVideoPlay", "do nothing but wait ..");
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }
            // Reached only after hasFrame returned true, so the slot holds a frame that was
            // decoded but not yet taken.
            VideoPlayer.Frame f = player.takeFrame();
            if (f != null) {
                Log.d("KVideoPlay", " total read frame: " + player.frameCount + " cur index: " + player.frameIndex);
                // 结尾增加水印
                if(player.h264Mode && player.pendingFilter && (player.frameCount - player.frameIndex) < 30) {
                    // filterSetFlag keeps the group from being installed more than once. The
                    // window opens when fewer than 30 frames remain: with frameCount 120 it starts
                    // at frameIndex 91, since 120 - 91 = 29.
                    if(filterSetFlag == 0) {
                        player.imageView.setFilter(player.filterGroup);
                        filterSetFlag = 1;
                    }
                }
                player.imageView.setImage(f.bitmap);
                // One mp4 frame is decoded per shown frame, so both streams advance together. A
                // null from decodeFrame leaves the current filter in place.
                if(!player.h264Mode) {
                    // 从mp4对象中拿出帧，并设置进去
                    long start2 = System.currentTimeMillis();
                    Bitmap frameBitmap = player.mp4Decoder.decodeFrame();
                    long diff2 = System.currentTimeMillis() - start2;
                    Log.d("KVideoPlay", "decode time = " + diff2);
                    if(frameBitmap != null) {
                        jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter mp4Filter = new jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter();
                        mp4Filter.setBitmap(frameBitmap);
                        // 水印
                        if(player.pendingFilter && (player.frameCount - player.frameIndex) < 30) {
                            // 结尾加水印（静态水印）
                            if(filterSetFlag == 0) {
                                // Combines the mp4 blend with a blend of baseBitmap. filterSetFlag
                                // stays 0 on this path, so a new group is built for each of the
                                // final frames.
                                jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup group = new jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup();
                                jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter d = new jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter();
                                d.setBitmap(player.baseBitmap);
                                group.addFilter(mp4Filter);
                                group.addFilter(d);
                                player.imageView.setFilter(group);
                            }
                        } else {
                            // 过程添加 （添加特效滤镜）
                            player.imageView.setFilter(mp4Filter);
                        }
                    }
                }
                // timeMs is summed into playedTimeMs, and wait is that sum minus elapsed time,
                // clamped at 0. With sums 40, 80, 120 and 100 ms elapsed after the third frame, it
                // sleeps 20 ms; with 130 ms elapsed it does not sleep.
                long videoTimeStamp = f.timeMs;
                player.playedTimeMs += videoTimeStamp;
                diff = System.currentTimeMillis() - start;
                if(diff > player.playedTimeMs) {
                    wait = 0;
                } else {
                    wait = player.playedTimeMs - diff;
                }
                // A wait of 0 means rendering is at or behind schedule; this is only logged.
                if(wait == 0) {
                    // error
                    Log.e("KVideoPlay", "Error =============");
                }
                Log.d("KVideoPlay", "videoTimeStamp = " + videoTimeStamp + " ,pre frame show use time : "
                        + diff + " ,wait time = " + wait);
                try {
                    Thread.sleep(wait);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                shownCount++;
                player.frameIndex++;
                Log.d("KVideoPlay", " remain decode frame num = " + player.pendingFrames());
                // Checked after the sleep, so the last frame stays on screen for its own time
                // before the loop exits.
                if (player.isFinished()) {
                    break;
                }
                // A positive value is how many ms rendering runs behind the summed frame times; it
                // is only logged.
                int exceedTime = (int) (diff - player.playedTimeMs);
                if (player.progressListener != null) {
                    // Progress is frameIndex / frameCount, e.g. 30 / 120 = 0.25.
                    player.progressListener.onProgress(player.frameIndex / (float) player.frameCount);
                    Log.d("KVideoPlay", "real calc play time: " + (player.playedTimeMs)
                            + " ,real play time: " + diff
                            + " ,total record time : " + player.durationMs
                            + " ,diff : " + (exceedTime));
                }
            }
        }
        // VideoPlayer.stop nulls progressListener before clearing rendering, so a stopped player
        // does not get onFinished.
        if (player.endOfStream) {
            if (player.progressListener != null) {
                player.progressListener.onFinished();
            }
        }
    }
}
