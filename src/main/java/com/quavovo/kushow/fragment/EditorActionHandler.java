/*
 * Forwards the keyboard's search action to the owning InputFragment's search(true). Other actions
 * are ignored, and returning false lets the TextView apply its default handling as well.
 */
package com.quavovo.kushow.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionHandler
		implements android.widget.TextView.OnEditorActionListener {

	final InputFragment owner;

	EditorActionHandler(InputFragment fragment) {
		owner = fragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent e) {

		switch (actionId) {
		case (EditorInfo.IME_ACTION_SEARCH):
			owner.search(true);
			break;
		default:
			break;
		}
		return false;
	}
}
