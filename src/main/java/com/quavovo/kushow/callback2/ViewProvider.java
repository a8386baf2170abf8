/*
 * Supplies a View on request through a single method.
 */
package com.quavovo.kushow.callback2;

import android.view.View;

public interface ViewProvider {

	public View getView();
	
}
