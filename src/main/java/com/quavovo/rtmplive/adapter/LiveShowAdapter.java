/*
 * Feeds the live show list: an optional banner carousel followed by one card per show. When
 * banners exist, getHeaderCount reports one header and position 0 is the carousel, so list items
 * sit one position later. Both binding and LiveShowClickListener subtract that offset. Each
 * position is its own view type. createContentViewHolder sizes the card and attaches a click
 * listener for that position, and bindContentViewHolder fills either the carousel or the card
 * according to the show's type.
 */
package com.quavovo.rtmplive.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.model.Banner;
import com.quavovo.kushow.ui.adapter.LoadMoreRecyclerAdapter;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.TimeFormatter;
import com.quavovo.kushow.views.RoundImageView;
import com.quavovo.kushow.views.video.BannerViewPager;
import com.quavovo.rtmplive.model.LiveShowListBean;

import java.util.ArrayList;
import java.util.List;

public class LiveShowAdapter extends LoadMoreRecyclerAdapter<LiveShowListBean> {

    Context context;

    /**
     * The dot shown beside the live label. Its bounds are set once in the constructor.
     */
    private Drawable tapDrawable;

    /**
     * Banner list shared with the pager and BannerClickListener. Its size decides whether position
     * 0 is the carousel.
     */
    ArrayList<Banner> banners;

    public LiveShowAdapter(Context context, List<LiveShowListBean> data) {
        this.context = context;
        tapDrawable = context.getResources().getDrawable(R.drawable.icn_inlive_tap_point);
        // setCompoundDrawables draws with the drawable's own bounds. Without this call the dot
        // would have zero size.
        tapDrawable.setBounds(0, 0, tapDrawable.getMinimumWidth(), tapDrawable.getMinimumHeight());
        banners = new ArrayList<>();
        setItems(data);
    }

    /**
     * Copies the banners and rebinds, because the header count and every card's position offset
     * depend on them.
     */
    public void setBanners(ArrayList<Banner> list) {
        banners.clear();
        banners.addAll(list);
        refreshList();
    }

    public int getBannerCount() {
        return banners.size();
    }

    public void refreshList() {
        notifyDataSetChanged();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof LiveShowViewHolder) {
            ((LiveShowViewHolder) holder).bgImage.setBackground(null);
            // The bitmap is not recycled: it may be the shared placeholder or one in the image memory cache.
            ((LiveShowViewHolder) holder).bgImage.setImageDrawable(null);
        }
    }

    @Override
    public int getHeaderCount() {
        // One header slot when there are banners, none otherwise.
        return banners.size() > 0 ? 1 : 0;
    }

    @Override
    protected int getContentViewType(int position) {
        // Using the position as view type builds each holder for, and binds it at, a single
        // position. That lets the click listener made at creation know its row.
        return position;
    }

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        LinearLayout viewGroup = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_live_show, parent, false);
        viewGroup.setTag(viewType);
        RelativeLayout rl = (RelativeLayout) viewGroup.getChildAt(1);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl.getLayoutParams();
        // Gives the card a 4:3 box from the screen width: a 1080 px wide screen gives 810 px of
        // height.
        lp.height = (DisplayUtil.getScreenWidth(context)) * 3 / 4;
        rl.setLayoutParams(lp);
        // viewType is the adapter position, including the banner slot. The listener subtracts that
        // offset itself.
        rl.setOnClickListener(new LiveShowClickListener(this, viewType));
        return new LiveShowViewHolder(viewGroup);
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        LiveShowViewHolder viewHolder = (LiveShowViewHolder) holder;
        viewHolder.position = position;

        // With banners, position 0 shows the carousel and hides the card content.
        if (position == 0 && banners.size() > 0) {
            viewHolder.bannerPager.setVisibility(View.VISIBLE);
            viewHolder.containerLayout.setVisibility(View.GONE);
            viewHolder.setupBanner();
        } else {
            viewHolder.bannerPager.setVisibility(View.GONE);
            viewHolder.containerLayout.setVisibility(View.VISIBLE);
            // Steps back over the banner slot: with banners, adapter position 3 is list item 2.
            LiveShowListBean bean = getItem(position - (banners.size() > 0 ? 1 : 0));

            // Types 1 and 2 are live: the dot, live label, title, watcher count and relative time
            // are shown, and type 1 also shows the follow tag. Types 3 and 4 are on break: no dot,
            // empty time, and title and watchers set INVISIBLE so they keep their space. Type 3
            // also shows the follow tag.
            if (bean.getType() == 1) {
                viewHolder.tapText.setCompoundDrawables(tapDrawable, null, null, null);
                viewHolder.tapText.setText(context.getString(R.string.inlive));
                viewHolder.followText.setVisibility(View.VISIBLE);
                viewHolder.titleText.setVisibility(View.VISIBLE);
                viewHolder.watcherText.setVisibility(View.VISIBLE);
                // Multiplying by 1000L makes the product a long, so the creation time is scaled to
                // milliseconds without int overflow.
                viewHolder.timeText.setText(TimeFormatter.formatRelativeFull(context, bean.getCreateTime() * 1000L));
            } else if (bean.getType() == 2) {
                viewHolder.tapText.setCompoundDrawables(tapDrawable, null, null, null);
                viewHolder.tapText.setText(context.getString(R.string.inlive));
                viewHolder.followText.setVisibility(View.GONE);
                viewHolder.titleText.setVisibility(View.VISIBLE);
                viewHolder.watcherText.setVisibility(View.VISIBLE);
                viewHolder.timeText.setText(TimeFormatter.formatRelativeFull(context, bean.getCreateTime() * 1000L));
            } else if (bean.getType() == 3) {
                viewHolder.tapText.setCompoundDrawables(null, null, null, null);
                viewHolder.tapText.setText(context.getString(R.string.abreak));
                viewHolder.followText.setVisibility(View.VISIBLE);
                viewHolder.titleText.setVisibility(View.INVISIBLE);
                viewHolder.watcherText.setVisibility(View.INVISIBLE);
                viewHolder.timeText.setText("");
            } else if (bean.getType() == 4) {
                viewHolder.tapText.setCompoundDrawables(null, null, null, null);
                viewHolder.tapText.setText(context.getString(R.string.abreak));
                viewHolder.followText.setVisibility(View.GONE);
                viewHolder.titleText.setVisibility(View.INVISIBLE);
                viewHolder.watcherText.setVisibility(View.INVISIBLE);
                viewHolder.timeText.setText("");
            }
            // The background uses the thumbnail when one is set. Otherwise it falls back to the
            // avatar picture with the avatar display options.
            if (bean.getThumbUrl() != null && !bean.getThumbUrl().equals("")) {
                ImageLoader.getInstance().displayImage(bean.getThumbUrl(), viewHolder.bgImage, HSingApplication.getInstance().plainDisplayOptions);
            } else {
                ImageLoader.getInstance().displayImage(bean.getPic(), viewHolder.bgImage, HSingApplication.getInstance().avatarDisplayOptions);
            }
            ImageLoader.getInstance().displayImage(bean.getPic(), viewHolder.iconImage, HSingApplication.getInstance().avatarDisplayOptions);
            viewHolder.iconImage.setAnchorIcon(bean.getIdentity_icon());
            // A missing or empty show name falls back to the live label.
            viewHolder.titleText.setText(bean.getName() != null && !bean.getName().equals("") ? bean.getName() : context.getString(R.string.inlive));
            viewHolder.watcherText.setText(bean.getUsers() + "");
            viewHolder.praiseText.setText(bean.getPraise() + "");

            viewHolder.nameText.setText(bean.getNick());
        }
    }

    /**
     * Holds both layouts of a row, the banner pager and the show card. Binding shows one and hides
     * the other.
     */
    class LiveShowViewHolder extends RecyclerView.ViewHolder {
        private ImageView bgImage;
        private TextView titleText;
        private TextView timeText;
        private TextView watcherText;
        private TextView praiseText;
        private TextView nameText;
        private RoundImageView iconImage;
        private TextView followText;
        private RelativeLayout containerLayout;
        private TextView tapText;
        private BannerViewPager bannerPager;
        private int position;

        public LiveShowViewHolder(View itemView) {
            super(itemView);
            bgImage = (ImageView) itemView.findViewById(R.id.item_live_show_list_bg);
            titleText = (TextView) itemView.findViewById(R.id.item_live_show_list_title);
            timeText = (TextView) itemView.findViewById(R.id.item_live_show_list_time);
            watcherText = (TextView) itemView.findViewById(R.id.item_live_show_list_watchernum);
            praiseText = (TextView) itemView.findViewById(R.id.item_live_show_list_praisenum);
            nameText = (TextView) itemView.findViewById(R.id.item_live_show_list_name);
            iconImage = (RoundImageView) itemView.findViewById(R.id.item_live_show_list_icon);
            followText = (TextView) itemView.findViewById(R.id.item_live_show_list_isfollow);
            containerLayout = (RelativeLayout) itemView.findViewById(R.id.item_live_show_list_rl);
            tapText = (TextView) itemView.findViewById(R.id.item_live_show_list_tap);
            bannerPager = (BannerViewPager) itemView.findViewById(R.id.banner_view_pager);
        }

        // 供外部监听器访问所属的适配器
        LiveShowAdapter getAdapter() {
            return LiveShowAdapter.this;
        }

        /**
         * In a staggered grid the banner row is made full-span so it stretches across all columns.
         * Other layout managers are left alone. On every bind the pager gets the shared banner
         * list and a new click listener.
         */
        public void setupBanner() {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                p.setFullSpan(true);
            }
            bannerPager.setBanners(banners);
            bannerPager.setOnPageClickListener(new BannerClickListener(this));
        }
    }
}
