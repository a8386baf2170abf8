/*
 * Connects a SeekBar to a BasePlayer through state on ProgressLayout. layout.dragging marks an
 * active drag, and layout.seekProgress holds the pending position.
 */
package com.quavovo.kushow.views;

import android.widget.SeekBar;

import com.quavovo.kushow.util.StatsReporter;
import com.quavovo.kushow.widget.BasePlayer;

/**
 * Records the user's drag position in seekProgress and seeks there when the touch ends. No seek
 * happens unless a position was recorded during the drag.
 */
class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    final ProgressLayout layout;
    final BasePlayer player;
    private boolean positionRecorded;

	ProgressSeekListener(ProgressLayout layout, BasePlayer player) {
		this.layout = layout;
		this.player = player;
	}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (player != null) {
        	if(positionRecorded) {
        		player.seekTo(layout.seekProgress);
        	}
        }
        // Both fields are cleared even when there is no player or no position was recorded.
        layout.dragging = false;
        layout.seekProgress = 0;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        layout.dragging = true;
        positionRecorded = false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {        
        // While StatsReporter.isVideoPlayEnabled() is true, only positions below
        // layout.secondProgress are accepted. With secondProgress 40, a drag to 55 is ignored.
        if (fromuser && (!StatsReporter.isVideoPlayEnabled() || progress < layout.secondProgress)) {
            layout.seekProgress = progress;
            positionRecorded = true;
            layout.progressBar.setProgress(progress);
        }
    }
}
