/*
 * Callback reporting a clicked view together with an int position.
 */
package com.quavovo.kushow.callback2;

import android.view.View;

public interface ItemClickListener {

	public void onItemClick(View v, int position);

}
