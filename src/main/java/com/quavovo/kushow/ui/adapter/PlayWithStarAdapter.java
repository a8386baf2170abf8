/*
 * Shows PlayWithStarBean rows in a RecyclerView in one of two forms picked by the bean's status.
 * Status 1 shows one large cover with a name, join count and join button; status 2 shows an issue
 * title over a grid of all its videos. Each row position has its own view type.
 * createContentViewHolder stores that type in the item view's tag before building the holder, and
 * the holder's constructor reads it back as the row index for the cover, join and grid click
 * listeners. bindContentViewHolder then fills the holder and switches which layout is visible.
 */
package com.quavovo.kushow.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.model.PlayWithStarBean;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.NumberFormatUtil;
import com.quavovo.rtmplive.customview.AllShowGridView;

import java.util.ArrayList;
import java.util.List;

public class PlayWithStarAdapter extends LoadMoreRecyclerAdapter<PlayWithStarBean> {
    /**
     * Used for inflation and string lookups, and by the click listeners to start activities.
     */
    Context context;

    /**
     * Holds both layouts of a row. Listeners are attached once here, not at bind time, since a
     * holder's row index never changes.
     */
    public class PlayWithStarHolder extends RecyclerView.ViewHolder {
        private LinearLayout normalLayout;
        private LinearLayout oldLayout;
        private ImageView coverImage;
        private TextView nameText;
        private TextView peopleText;
        private TextView joinButton;
        private TextView issueText;
        private LinearLayout issueLayout;
        private TextView oldIssueText;
        private AllShowGridView gridView;

        public PlayWithStarHolder(View itemView) {
            super(itemView);
            this.oldLayout = (LinearLayout) itemView.findViewById(R.id.item_play_with_star_all_old);
            this.normalLayout = (LinearLayout) itemView.findViewById(R.id.item_play_with_star_all_normal);
            // The tag is set in createContentViewHolder just before this constructor runs. A view
            // without an Integer tag throws here on unboxing.
            int rowPosition = ((Integer) itemView.getTag()).intValue();
            this.issueLayout = (LinearLayout) itemView.findViewById(R.id.item_play_with_star_normal_issue_ll);
            this.issueText = (TextView) itemView.findViewById(R.id.item_play_with_star_normal_issue);
            this.nameText = (TextView) itemView.findViewById(R.id.item_play_with_star_normal_name);
            this.peopleText = (TextView) itemView.findViewById(R.id.item_play_with_star_normal_peoplejoinnum);
            this.joinButton = (TextView) itemView.findViewById(R.id.item_play_with_star_normal_joinplay);
            this.joinButton.setOnClickListener(new JoinChorusClickListener(this, PlayWithStarAdapter.this, rowPosition));
            this.coverImage = (ImageView) itemView.findViewById(R.id.item_play_with_star_normal_icon);
            this.coverImage.setOnClickListener(new CoverClickListener(this, PlayWithStarAdapter.this, rowPosition));
            // Each holder owns one grid adapter, and bindContentViewHolder gets it back through
            // gridView.getAdapter().
            VideoGridAdapter gridAdapter = new VideoGridAdapter();
            this.gridView = (AllShowGridView) itemView.findViewById(R.id.item_play_with_star_old_gv);
            this.gridView.setAdapter(gridAdapter);
            this.gridView.setOnItemClickListener(new GridItemClickListener(this, PlayWithStarAdapter.this, rowPosition));
            this.oldIssueText = (TextView) itemView.findViewById(R.id.item_play_with_star_old_issue);
        }

        public class VideoGridAdapter extends BaseAdapter {
            private ArrayList<VideoItem> items = new ArrayList();

            /**
             * Copies the given items into this adapter's own list, so adding to or removing from
             * the caller's list has no effect here. Passing null throws from addAll.
             */
            public void setItems(ArrayList<VideoItem> items) {
                this.items.clear();
                this.items.addAll(items);
                super.notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return this.items == null ? 0 : this.items.size();
            }

            @Override
            public Object getItem(int arg0) {
                return Integer.valueOf(arg0);
            }

            @Override
            public long getItemId(int arg0) {
                return (long) arg0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                VideoGridItemHolder holder;
                if (convertView == null) {
                    holder = new VideoGridItemHolder();
                    // The gravity is chosen only when a view is inflated, from the position at
                    // that moment.
                    convertView = View.inflate(PlayWithStarAdapter.this.context, R.layout.item_play_with_star, null);
                    // three columns: left, center, right
                    if (position % 3 == 0) {
                        ((LinearLayout) convertView).setGravity(Gravity.LEFT);
                    } else if (position % 3 == 1) {
                        ((LinearLayout) convertView).setGravity(Gravity.CENTER);
                    } else if (position % 3 == 2) {
                        ((LinearLayout) convertView).setGravity(Gravity.RIGHT);
                    }
                    holder.cover = (ImageView) convertView.findViewById(R.id.item_play_with_star_iv);
                    holder.peopleText = (TextView) convertView.findViewById(R.id.item_play_with_star_peoplejoinnum);
                    holder.nameText = (TextView) convertView.findViewById(R.id.item_play_with_star_name);
                    holder.songText = (TextView) convertView.findViewById(R.id.item_play_with_star_songname);
                    convertView.setTag(holder);
                } else {
                    holder = (VideoGridItemHolder) convertView.getTag();
                }
                VideoItem item = this.items.get(position);
                // The join count is formatted by NumberFormatUtil and placed into the
                // people_in_play2 string.
                holder.peopleText.setText(String.format(PlayWithStarAdapter.this.context.getString(R.string.people_in_play2), new Object[]{NumberFormatUtil.formatCount(item.getChorusCount())}));
                // The nickname falls back to the nested user info's nick when getUserNick() is
                // null or empty.
                String pNick = TextUtils.isEmpty(item.getUserNick()) ? item.mUserInfo.nick : item.getUserNick();
                holder.nameText.setText(pNick);
                holder.songText.setText(item.getName());
                ImageLoader.getInstance().displayImage(item.getCover_img(), holder.cover, HSingApplication.coverDisplayOptions);
                return convertView;
            }

            public class VideoGridItemHolder {
                private ImageView cover;
                private TextView nameText;
                private TextView peopleText;
                private TextView songText;

                public VideoGridItemHolder() {
                }
            }
        }
    }

    public PlayWithStarAdapter(Context context, List<PlayWithStarBean> items) {
        this.context = context;
        setItems(items);
    }

    // every position gets its own view type, so the holder knows its position
    @Override
    protected int getContentViewType(int position) {
        return position;
    }

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int contentViewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_play_with_star_all, parent, false);
        // Writes the view type, which is the row position, into the tag before the holder is
        // built, because PlayWithStarHolder reads it in its constructor.
        view.setTag(Integer.valueOf(contentViewType));
        return new PlayWithStarHolder(view);
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int realPosition) {
        PlayWithStarHolder playWithStarHolder = (PlayWithStarHolder) holder;
        PlayWithStarBean bean = getItem(realPosition);
        VideoItem playWithStarItem;
        // Status picks the layout. Any value other than 1 or 2 changes nothing, so the row's views
        // stay as they were.
        switch (bean.getStatus()) {
            case 1:
                playWithStarHolder.normalLayout.setVisibility(View.VISIBLE);
                playWithStarHolder.oldLayout.setVisibility(View.GONE);
                // Child 1 of normalLayout is the cover container. Its height is set to three
                // quarters of the screen width; for example, a width of 1080 px gives 1080 * 3 / 4
                // = 810 px.
                View coverLayout = playWithStarHolder.normalLayout.getChildAt(1);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) coverLayout.getLayoutParams();
                params.height = (DisplayUtil.getScreenWidth() * 3) / 4;
                coverLayout.setLayoutParams(params);
                // getTotalIdol() is used as an index into getVideoItems(), and the cover and join
                // listeners open the video at that same index.
                int idx = bean.getTotalIdol();
                playWithStarItem = bean.getVideoItems().get(idx);
                // Only a null issue name hides the issue row; an empty one still shows it.
                if (bean.getIssue_name() == null) {
                    playWithStarHolder.issueLayout.setVisibility(View.GONE);
                } else {
                    playWithStarHolder.issueLayout.setVisibility(View.VISIBLE);
                    playWithStarHolder.issueText.setText(bean.getIssue_name());
                }
                String pNick = TextUtils.isEmpty(playWithStarItem.getUserNick()) ? playWithStarItem.mUserInfo.nick : playWithStarItem.getUserNick();
                // Shown as the song name, a spaced dash, then the nickname, which falls back to
                // the user info nick as in the grid cells.
                playWithStarHolder.nameText.setText(playWithStarItem.getName() + " - " + pNick);
                playWithStarHolder.peopleText.setText(String.format(this.context.getString(R.string.people_in_play), new Object[]{NumberFormatUtil.formatCount(playWithStarItem.getChorusCount())}));
                ImageLoader.getInstance().displayImage(playWithStarItem.getCover_img(), playWithStarHolder.coverImage, HSingApplication.coverDisplayOptions);
                return;
            case 2:
                playWithStarHolder.normalLayout.setVisibility(View.GONE);
                playWithStarHolder.oldLayout.setVisibility(View.VISIBLE);
                playWithStarHolder.oldIssueText.setText(bean.getIssue_name());
                ((PlayWithStarHolder.VideoGridAdapter) playWithStarHolder.gridView.getAdapter()).setItems(bean.getVideoItems());
                // Called after the grid adapter has copied the new video list and notified, so the
                // grid already holds the new items.
                playWithStarHolder.gridView.updateHeight();
                return;
            default:
                return;
        }
    }
}
