/*
 * Supplies two fixed tab titles to SpaceTabLayout, read once from the application's string
 * resources when the adapter is built.
 */
package com.quavovo.kushow.adapter;

import android.content.Context;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.views.SpaceTabLayout;

public class UserSpaceTabAdapter implements SpaceTabLayout.TabAdapter {

    private String[] tabTitles;

    public UserSpaceTabAdapter() {
        Context context = HSingApplication.getInstance();
        // The works title carries a trailing space. getCount returns 2 to match this array, so an
        // index outside 0–1 throws.
        tabTitles = new String[]{context.getString(R.string.works) + " ", context.getString(R.string.achievement)};
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getTabTitle(int i) {
        return tabTitles[i];
    }

}
