/*
 * Posted through runOnUiThread when a recording finishes. Unless the activity is finishing, it
 * fills the progress bar to its 10000 maximum and shows the no-play icon on the record button.
 */
package com.quavovo.kushow.ui.activity.dub;

import com.quavovo.kushow.R;

class ResetProgressTask implements Runnable {

    final MouthShowActivity activity;

    ResetProgressTask( MouthShowActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if ( !activity.isFinishing() ) {
            activity.progressBar.setProgress( 10000 );
            activity.recordButton.setImageResource( R.drawable.ic_mouth_noplay );
        }
    }
}
