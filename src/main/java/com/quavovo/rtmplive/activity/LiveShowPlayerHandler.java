/*
 * Runs player commands keyed by msg.what: 0 tears the video view down, 1 plays, 4 stops, and 2 and
 * 3 post stop or start tasks to the UI thread. It reaches the activity through its LooperThread
 * holder.
 */
package com.quavovo.rtmplive.activity;

import android.os.Handler;
import android.os.Message;

import com.quavovo.kushow.util.Logger;

class LiveShowPlayerHandler extends Handler {
    final LiveShowActivity.LooperThread holder;

    LiveShowPlayerHandler(LiveShowActivity.LooperThread thread) {
        this.holder = thread;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 0:
                // Release the player completely
                Logger.debug("=========LiveShowActivity=======", "ijkview 开始释放");
                // Listeners are cleared before stop so no prepared or error callback fires during
                // teardown. videoView is nulled last, so later commands skip it.
                synchronized (this) {
                    if (holder.activity.videoView != null) {
                        holder.activity.videoView.setOnPreparedListener(null);
                        holder.activity.videoView.setOnErrorListener(null);
                        holder.activity.videoView.stop();
                        holder.activity.videoView.release(true);
                        holder.activity.videoView.destroy();
                        holder.activity.videoView = null;
                    }
                }
                Logger.debug("=========LiveShowActivity=======", "ijkview 释放完成");
                break;
            case 1:
                // Cases 1 and 4 act only while videoView exists, so after case 0 they do nothing.
                if (holder.activity.videoView != null)
                    holder.activity.videoView.play();
                break;
            case 2:
                // Cases 2 and 3 do not touch the view on this thread. They hand this handler to a
                // task run on the UI thread.
                holder.activity.runOnUiThread(new PlayerStopTask(this));
                break;
            case 3:
                holder.activity.runOnUiThread(new PlayerStartTask(this));
                break;
            case 4:
                if (holder.activity.videoView != null) {
                    holder.activity.videoView.stop();
                }
                break;
            default:
                break;
        }

    }
}
