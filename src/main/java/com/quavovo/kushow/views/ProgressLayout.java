/*
 * Playback progress bar with elapsed and total time labels, whose layout depends on the video
 * type. setVideoType must run first: it inflates either a draggable seek bar for chorus types or a
 * plain progress bar, both on a 0 to 10000 scale, and finds the time labels. updateTime then maps
 * the current time onto that scale, skipping the bar while dragging is set.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.util.NumberFormatUtil;
import com.quavovo.kushow.widget.BasePlayer;

public class ProgressLayout extends RelativeLayout {

    /**
     * -1 makes the first setVideoType call with any other value build the layout; passing -1 first
     * builds nothing.
     */
    private int videoType = -1;

    private TextView recordedTimeView;
    private TextView totalTimeView;

    ProgressBar progressBar;

    boolean dragging;
    int seekProgress;
    int secondProgress;

    public ProgressLayout(Context context) {
        super(context);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoType(int videoType, BasePlayer player) {
        // Calling again with the same type keeps the existing views and listener, even if a
        // different player is passed.
        if (this.videoType != videoType) {

            // 移除所有视图
            removeAllViews();

            this.videoType = videoType;

            if (VideoItem.isChrousType(this.videoType)) {

                LayoutInflater.from(getContext()).inflate(R.layout.merge_exo_progress_chorus, this, true);

                progressBar = (SeekBar) findViewById(R.id.exo_video_layout_seek);
                progressBar.setMax(10000);

                ((SeekBar)progressBar).setOnSeekBarChangeListener(new ProgressSeekListener(this, player));
            } else {

                LayoutInflater.from(getContext()).inflate(R.layout.merge_exo_progress, this, true);

                progressBar = (ProgressBar) findViewById(R.id.exo_video_layout_progress);
                progressBar.setMax(10000);
            }

            recordedTimeView = (TextView) findViewById(R.id.pl_recorded_intime);
            totalTimeView = (TextView) findViewById(R.id.pl_recorded_alltime);
        }
    }

    public int getProgress() {
        return progressBar.getProgress();
    }

    public void updateTime(long currentTime, long totalTime) {
        // Maps time onto 0 to 10000: current 30000 of total 120000 gives 2500, a quarter.
        // totalTime must be non-zero, since long division by zero throws ArithmeticException.
        int progress = (int)(currentTime * 10000 / totalTime);

        if (recordedTimeView != null) {
            recordedTimeView.setText(NumberFormatUtil.formatTime(currentTime));
        }

        if (totalTimeView != null) {
            totalTimeView.setText(NumberFormatUtil.formatTime(totalTime));
        }

        // 正在拖动的时候不设置进度
        if (!dragging) {
            progressBar.setProgress(progress);
        }
    }

    public void showComplete() {
        progressBar.setProgress(10000);
    }

    // progress是0 -- 100的百分比
    public void setSecondProgress(int progress) {
        // Converts a 0 to 100 percentage to the bar's scale, so 45 becomes 4500; the value is only
        // stored.
        secondProgress = (int) (progress * 10000/100f);
    }
}
