/*
 * Shows a feed of videos on top of LoadMoreRecyclerAdapter, using a single content view type 1
 * inflated from item_hot_video. Each bind loads the cover and avatar through Universal Image
 * Loader, shows the description only when it is non-empty, fills in the nick and praise count, and
 * builds a tag line from the video's type and vtype. The root view's tag holds the data index
 * (adapter position minus headers), which onClick passes to the ItemClickListener. Subclasses add
 * header rows by overriding getHeaderCount and getContentViewType, as BannerAdapter does. When a
 * holder is recycled, its pending image loads are cancelled so a late image cannot appear in a
 * reused row.
 */
package com.quavovo.kushow.ui.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.callback2.ItemClickListener;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.views.RoundImageView;

import java.util.ArrayList;

public class HotVideoAdapter extends LoadMoreRecyclerAdapter implements View.OnClickListener {

    private ArrayList<VideoItem> videos;
    private ItemClickListener itemClickListener;
    private LayoutInflater inflater;

    public HotVideoAdapter(ArrayList<VideoItem> list) {
        this.videos = list;
        inflater = LayoutInflater.from(HSingApplication.getInstance());
        // Gives the base class the same list, so the item count and the videos indexed here always
        // agree.
        setItems(list);
    }

    @Override
    protected int getContentViewType(int position) {
        // Every content position is a video; subclasses override this to give their header rows a
        // different type.
        return 1;
    }

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new HotVideoViewHolder(inflater.inflate(R.layout.item_hot_video, parent, false));
        }
        // Types other than 1 get no holder here, so a subclass must create its own types before
        // delegating.
        return null;
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemViewType is final in the base and returns getContentViewType for non-footer rows,
        // so only type 1 rows are bound here.
        switch (getItemViewType(position)) {
            case 1:
                bindHotVideo((HotVideoViewHolder) holder, position);
                break;
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            // The tag is the data index set in bindHotVideo, not the adapter position.
            itemClickListener.onItemClick(view, (Integer) view.getTag());
        }
    }

    // cancels pending image loads for this holder
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof HotVideoViewHolder) {
            ImageLoader.getInstance().cancelDisplayTask(((HotVideoViewHolder) holder).coverImage);
            ImageLoader.getInstance().cancelDisplayTask(((HotVideoViewHolder) holder).avatarImage);
        }
    }

    private void bindHotVideo(final HotVideoViewHolder holder, int position) {
        // Header rows come first, for example position 3 with one banner header reads videos index
        // 2.
        final int correctPosition = position - getHeaderCount();
        VideoItem video = videos.get(correctPosition);
        // Clearing the image first stops a recycled row from showing the previous video's cover
        // while the new one loads.
        holder.coverImage.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(video.getCover_img(), holder.coverImage);

        holder.avatarImage.setImageBitmap(null);
        holder.avatarImage.setBorder(2.0F, Color.WHITE);
        // Avatars use the application's shared avatar display options, unlike the cover, which
        // uses the loader defaults.
        ImageLoader.getInstance().displayImage(video.mUserInfo.headImg, holder.avatarImage
                , HSingApplication.getInstance().avatarDisplayOptions);
        holder.avatarImage.setAnchorIcon(video.mUserInfo.getIdentity_icon());
        if (video.getDesc().isEmpty()) {
            holder.descText.setVisibility(View.GONE);
        } else {
            holder.descText.setVisibility(View.VISIBLE);
            holder.descText.setText(video.getDesc());
        }

        holder.nameText.setText(video.mUserInfo.nick);
        holder.praiseText.setText(String.valueOf(video.getPraiseCount()));
        // The tag and listener are set on every bind, so a reused row always reports its current
        // video.
        holder.rootView.setTag(correctPosition);
        holder.rootView.setOnClickListener(this);
        //标签设置，不显示，不显示标签布局，显示，根据type进行显示
        if (video.getVtype() == 0 && video.getType() == 0) {
            holder.tagLayout.setVisibility(View.GONE);
            holder.videoTagText.setVisibility(View.GONE);
        } else {
            holder.tagLayout.setVisibility(View.VISIBLE);
            String tagResult = "";
            // Type 0 shows the tag icon, the mouth-show label and the video's name; type 1 hides
            // the icon and uses the fixed idol_i_come text; any other type leaves tagResult empty.
            if (video.getType() == 0) {
                holder.tagIcon.setVisibility(View.VISIBLE);
                holder.tagText.setText(inflater.getContext().getString(R.string.mouth_show));
                tagResult = String.format(inflater.getContext().getString(R.string.work_tag), video.getName());
            } else if (video.getType() == 1) {
                holder.tagIcon.setVisibility(View.GONE);
                holder.tagText.setText(inflater.getContext().getString(R.string.MV_show));
                tagResult = String.format(inflater.getContext().getString(R.string.work_tag), inflater.getContext().getString(R.string.idol_i_come));
            }
            holder.videoTagText.setVisibility(View.VISIBLE);
            holder.videoTagText.setText(tagResult);
        }
    }

    /**
     * Looks up every row view once when the holder is created, so binding needs no findViewById
     * calls.
     */
    public static class HotVideoViewHolder extends RecyclerView.ViewHolder {

        View rootView, strokeView;
        ImageView coverImage;
        TextView descText, nameText, praiseText, tagText, videoTagText;
        RoundImageView avatarImage;
        View tagLayout;
        ImageView tagIcon;

        public HotVideoViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            strokeView = itemView.findViewById(R.id.item_hot_video_stroke);
            coverImage = (ImageView) itemView.findViewById(R.id.item_hot_video_cover);
            descText = (TextView) itemView.findViewById(R.id.item_hot_video_desc);
            nameText = (TextView) itemView.findViewById(R.id.item_hot_video_user_layout_name_tv);
            praiseText = (TextView) itemView.findViewById(R.id.item_hot_video_user_layout_praise_tv);
            avatarImage = (RoundImageView) itemView.findViewById(R.id.item_hot_video_user_layout_head_iv);
            tagLayout = itemView.findViewById(R.id.item_hot_video_tag);
            tagIcon = (ImageView) itemView.findViewById(R.id.item_hot_tag_iv);
            tagText = (TextView) itemView.findViewById(R.id.item_hot_tag_tv);
            videoTagText = (TextView) itemView.findViewById(R.id.item_hot_video_tag_tv);
        }
    }

}
