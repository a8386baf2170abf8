package com.quavovo.kushow.util;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;

/**
 * Makes a Toolbar the activity's action bar, so its options menu shows there, and sets its title.
 * The forms with a listener also show the back arrow and hand its clicks to that listener.
 */
public class TitleBarHelper {

    public static void setup(Toolbar toolbar, BasicActivity activity, int titleRes) {
        setup(toolbar, activity, activity.getString(titleRes));
    }

    public static void setup(Toolbar toolbar, BasicActivity activity, CharSequence title) {
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(title);
    }

    public static void setup(Toolbar toolbar, BasicActivity activity, int titleRes,
            View.OnClickListener backListener) {
        setup(toolbar, activity, activity.getString(titleRes), backListener);
    }

    /**
     * The arrow's listener is set after the action bar, which would otherwise send the click to
     * onOptionsItemSelected as android.R.id.home; a null listener leaves it going there.
     */
    public static void setup(Toolbar toolbar, BasicActivity activity, CharSequence title,
            View.OnClickListener backListener) {
        setup(toolbar, activity, title);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (backListener != null) {
            toolbar.setNavigationOnClickListener(backListener);
        }
    }

    /**
     * A title bar with a back arrow and a search field in place of the title. The caller listens
     * to the field's search action.
     */
    public static EditText setupSearch(Toolbar toolbar, BasicActivity activity,
            View.OnClickListener backListener) {
        setup(toolbar, activity, "", backListener);
        EditText searchEdit = new EditText(activity);
        searchEdit.setSingleLine(true);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setHint(R.string.search);
        toolbar.addView(searchEdit, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return searchEdit;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
