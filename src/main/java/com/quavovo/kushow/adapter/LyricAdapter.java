/*
 * Shows chorus lyric lines in a RecyclerView through the LoadMoreRecyclerAdapter base, with one
 * content view type and a colour per line chosen from the line's type. The list is also handed to
 * setItems, and the adapter keeps its own reference to it, which bindContentViewHolder indexes by
 * pos.
 */
package com.quavovo.kushow.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.model.LyricObject;
import com.quavovo.kushow.ui.adapter.LoadMoreRecyclerAdapter;

import java.util.List;

public class LyricAdapter extends LoadMoreRecyclerAdapter {

    private List<LyricObject> lyrics;

    private Context context;

    public LyricAdapter(Context context, List<LyricObject> lyrics) {
        this.context = context;
        this.lyrics = lyrics;
        setHasMore(false);
        setLoadMoreHidden(true);
        setItems(lyrics);
    }

    @Override
    protected int getContentViewType(int position) {
        // Every content row uses the same layout, so one type is enough.
        return 0;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder contentViewHolder, int pos) {
        LyricObject lyric = lyrics.get(pos);
        LyricViewHolder holder = (LyricViewHolder)contentViewHolder;
        holder.lyricText.setText(lyric.lrc);
        // Only types 1 and 2 set a highlight colour. Any other type gets the layout's default colour
        // back.
        if (lyric.mType == LyricObject.TYPE_MINE) {
            holder.lyricText.setTextColor(Color.parseColor("#4ddfb7"));
        } else if (lyric.mType == LyricObject.TYPE_YOURS) {
            holder.lyricText.setTextColor(Color.parseColor("#ff5858"));
        } else {
            // Resetting matters because holders are recycled: without it, a line that once showed
            // a highlight colour would keep it.
            holder.lyricText.setTextColor(holder.defaultTextColors);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int contentViewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_chorus_lyric, parent, false);
        return new LyricViewHolder(view);
    }

    public static class LyricViewHolder extends RecyclerView.ViewHolder {

        public TextView lyricText;

        /**
         * Captured in the constructor before anything recolours the text, so it holds the colours
         * set by the inflated layout.
         */
        private ColorStateList defaultTextColors;

        public LyricViewHolder(View itemView) {
            super(itemView);
            lyricText = (TextView)itemView.findViewById(R.id.item_lyric_tv);
            defaultTextColors = lyricText.getTextColors();
        }
    }
}
