/*
 * Extends the friends' works list with an optional tip row at the top. While hasTip is set,
 * position 0 gets view type 11 and shows a text that depends on whether the user follows anyone.
 * Every other position gets type -101 and is bound as a work item at its position minus the header
 * count.
 */
package com.quavovo.kushow.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.util.RelationManager;

import java.util.ArrayList;

public class FocusVideoAdapter extends FriendsWorksAdapter {

    private boolean hasTip = false;

    public FocusVideoAdapter(ArrayList<VideoItem> list, Activity activity, View view) {
        super(list, activity, view);
    }

    public void setHasTip(boolean hasTip) {
        this.hasTip = hasTip;
    }

    @Override
    public int getHeaderCount() {
        // The single tip row counts as a header, which shifts every work item down by one.
        return hasTip ? 1 : 0;
    }

    // 11: focus tip header
    @Override
    public int getContentViewType(int position) {
        // Non-tip positions all use -101, which the create and bind switches handle through their
        // default branch.
        return hasTip && position == 0 ? 11 : -101;
    }

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 11:
                View tipView = inflater.inflate(R.layout.include_focus_vieo_tip_layout, viewGroup, false);
                holder = new FocusTipViewHolder(tipView);
                break;
            default:
                View videoView = inflater.inflate(R.layout.item_list_focus_video, viewGroup, false);
                holder = new WorkViewHolder(videoView);
                break;
        }
        return holder;
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getContentViewType(position)) {
            case 11:
                bindFocusTip((FocusTipViewHolder) holder);
                break;
            default:
                // With the tip shown, position 1 maps to work item 0; without it, positions map
                // one to one.
                int itemPosition = position - getHeaderCount();
                bindVideoItem((WorkViewHolder) holder, itemPosition);
                break;
        }
    }

    private void bindFocusTip(FocusTipViewHolder holder) {
        holder.tipText.setVisibility(hasTip ? View.VISIBLE : View.GONE);
        // An empty set of followed ids shows the no-focus tip, and otherwise the no-new-video tip.
        if (RelationManager.getInstance().getFocusIds().size() == 0) {
            holder.tipText.setText(R.string.no_focus_tip);
        } else {
            holder.tipText.setText(R.string.no_new_video_tip);
        }
    }

    public static class FocusTipViewHolder extends RecyclerView.ViewHolder {

        private TextView tipText;

        public FocusTipViewHolder(View itemView) {
            super(itemView);
            tipText = (TextView) itemView.findViewById(R.id.focus_video_tip_tv);
        }
    }

}
