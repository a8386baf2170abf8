/*
 * Forwards a click on a check area to the adapter's item listener, passing the row position kept
 * in the view's tag.
 */
package com.quavovo.kushow.adapter;

import android.view.View;

class FocusCheckClickListener implements View.OnClickListener {

    final RecommendUserCheckAdapter adapter;

    FocusCheckClickListener(RecommendUserCheckAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.clickListener != null) {
            // The tag must be the Integer set during binding, or this cast fails; a null listener
            // makes the click do nothing.
            adapter.clickListener.onItemClick(v, (Integer)v.getTag());
        }
    }

}
