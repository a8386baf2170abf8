/*
 * Click handler that dismisses the owning InputFragment dialog; it is handed to the search toolbar
 * setup.
 */
package com.quavovo.kushow.fragment;

import android.view.View;

class DismissListener implements View.OnClickListener {
    final InputFragment fragment;

    DismissListener(InputFragment inputFragment) {
        this.fragment = inputFragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.dismiss();
    }
}
