package com.quavovo.kushow.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.callback2.ScrollListener;

/**
 * Default scroll callbacks for lists. Subclasses override the ones they need.
 */
public class BaseListFragment extends Fragment implements ScrollListener.ScrollCallback {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }

    public boolean handleBackPressed() {
        // Back is left to the activity unless a subclass overrides this.
        return false;
    }

    public boolean isUserLoggedIn() {
        // Requires the host activity to be a BasicActivity, or the cast throws.
        return ((BasicActivity) getActivity()).isLoggedIn();
    }

    /**
     * Sends a user who is not logged in to the login screen; true means the action is dropped.
     */
    public boolean interceptAction() {
        return ((BasicActivity) getActivity()).needLogin();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Every scroll state is ignored here.
        switch (newState) {
            default:
                return;
        }
    }
}
