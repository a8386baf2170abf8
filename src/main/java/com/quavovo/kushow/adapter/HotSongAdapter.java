/*
 * Load-more RecyclerView adapter listing songs with name, singer, size in megabytes and a state
 * button reflecting download state. It registers itself with DownloadManager when built, and
 * release() removes it. The download callbacks find the song by id in the songs list, update it
 * and refresh that row. Each bind attaches a fresh DownloadClickListener, which reads this
 * adapter's context, mode, selectListener and pendingSongs. mode decides long-click support here
 * and which events follow a selection there.
 */
package com.quavovo.kushow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.callback2.PositionCallback;
import com.quavovo.kushow.callback2.SongCallback;
import com.quavovo.kushow.event.SongListener;
import com.quavovo.kushow.model.Song;
import com.quavovo.kushow.ui.adapter.LoadMoreRecyclerAdapter;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.http.DownloadManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 歌曲列表adapter
 */
public class HotSongAdapter extends LoadMoreRecyclerAdapter<Song> implements View.OnLongClickListener, SongListener{

    public static class SongViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout totalLayout;
        private ProgressBar downloadProgressBar;
        /**
         * Package-private so DownloadClickListener can change the label when a download starts.
         */
        TextView stateTv;
        private TextView nameTv;
        private TextView sizeTv;
        private TextView singerTv;
        private View lineView;

        public SongViewHolder(View itemView) {
            super(itemView);
            totalLayout = (RelativeLayout) itemView.findViewById(R.id.total_rlayout);
            downloadProgressBar = (ProgressBar) itemView.findViewById(R.id.downloadProBar);

            stateTv = (TextView) itemView.findViewById(R.id.song_state_tv);
            nameTv = (TextView) itemView.findViewById(R.id.song_name_tv);
            sizeTv = (TextView) itemView.findViewById(R.id.song_size_tv);
            singerTv = (TextView) itemView.findViewById(R.id.singer_name_tv);
            lineView = itemView.findViewById(R.id.line_view);
        }

    }


    Context context;
    /**
     * Bind and both download callbacks index this list directly, so its order defines row
     * positions.
     */
    private ArrayList<Song> songs;
    SongCallback selectListener;
    private PositionCallback longClickListener;
    /**
     * Starts empty; DownloadClickListener replaces it with DownloadManager's pending list on every
     * download tap.
     */
    ArrayList<Song> pendingSongs;

    /**
     * 1 enables long-press here; 1, 2 and 3 choose the events posted after a selection in
     * DownloadClickListener.
     */
    int mode = 2;

    public HotSongAdapter(Context context, ArrayList<Song> songs, SongCallback selectListener,
                          PositionCallback longClickListener, int mode) {
        this.context = context;
        this.songs = songs;
        this.selectListener = selectListener;
        this.longClickListener = longClickListener;
        this.mode = mode;
        pendingSongs = new ArrayList<>();
        setItems(songs);
        DownloadManager.getInstance().addListener(this);
    }

    @Override
    public void release() {
        DownloadManager.getInstance().removeListener(this);
    }

    /**
     * Only view type 1 builds a holder, and getContentViewType always returns 1. The view is
     * inflated without a parent, so the 60dp minimum height is set in code.
     */
    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        SongViewHolder holder = null;

        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(context).inflate(R.layout.list_item_hot_song, null);
                view.setMinimumHeight(DisplayUtil.dpToPx(context, 60f));
                holder = new SongViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Song song = songs.get(position);

        final SongViewHolder holder = (SongViewHolder) viewHolder;
        holder.totalLayout.setBackgroundResource(R.drawable.selector_list_item);
        holder.nameTv.setText(song.getSongName());
        holder.singerTv.setText(song.getSinger());
        
        // Takes the size as bytes: 3,670,016 / 1024 / 1024 = 3.5, formatted as "3.50M"; the M is a
        // literal suffix, not a pattern symbol.
        float sizeM = song.getSongSize() / 1024f / 1024f;  //格式化歌曲文件大小
        DecimalFormat df = new DecimalFormat("##0.00M");
        holder.sizeTv.setText(df.format(sizeM));
        // Progress is set on every bind so a reused holder shows this song's value.
        int downloadProgress = song.getDownloadProgress();
        holder.downloadProgressBar.setProgress(downloadProgress);

        // 只有模式1支持长按
        switch (mode) {
            // Only mode 1 gets the long-press listener, with the position stored as an Integer tag
            // for onLongClick.
            case 1:
                holder.totalLayout.setOnLongClickListener(this);
                holder.totalLayout.setTag(position);
                break;
        }

        // DOWNLOADING doesn't set clickability; it keeps whatever the holder had, e.g. false after
        // DownloadClickListener started the download.
        switch (song.getDownloadState()) {
            case Song.UNDOWNLOAD:  //未下载
                holder.stateTv.setClickable(true);
                holder.downloadProgressBar.setVisibility(View.GONE);
                holder.stateTv.setText(R.string.order_song);
                holder.stateTv.setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.green));
                holder.stateTv.setBackgroundResource(R.drawable.selector_green_btn_stroke);
                break;
            case Song.DOWNLOADED:  //已下载
                holder.stateTv.setClickable(true);
                holder.downloadProgressBar.setVisibility(View.GONE);
                holder.stateTv.setText(R.string.k_song);
                holder.stateTv.setTextColor(HSingApplication.getInstance()
                        .getResources().getColor(R.color.pure_white));
                holder.stateTv.setBackgroundResource(R.drawable.selector_green_click_btn);
                break;
            case Song.DOWNLOADING:  //下载中
                holder.stateTv.setBackgroundColor(HSingApplication.getInstance()
                        .getResources().getColor(R.color.transparent));
                holder.downloadProgressBar.setVisibility(View.VISIBLE);
                holder.stateTv.setText(R.string.downloading);
                holder.stateTv.setTextColor(HSingApplication.getInstance()
                        .getResources().getColor(R.color.light_green));
                break;
        }
                
        // A new listener per bind captures the current song and holder, so a recycled row never
        // acts on its previous song.
        holder.stateTv.setOnClickListener(new DownloadClickListener(this, song, holder));
    }

    @Override
    public int getContentViewType(int position) {
        return 1;
    }

    /**
     * Reports the view id and tagged position, then returns false, leaving the long press
     * unconsumed.
     */
    @Override
    public boolean onLongClick(View view) {
        longClickListener.onPositionChanged(view.getId(), (Integer) view.getTag());
        return false;
    }

    /**
     * Linear scan by id that stops at the first match; an id not in the list changes nothing.
     */
    @Override
    public void onSongProgress(int songID, int progress) {
        int size = songs.size();
        for (int i = 0; i < size; i++) {
            Song song = songs.get(i);
            if (songID == song.getSongId()) {
                song.setDownloadProgress(progress);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Copies only the download state from newSong into the matching entry, then refreshes that
     * row.
     */
    @Override
    public void onSong(Song newSong) {
        int size = songs.size();
        for (int i = 0; i < size; i++) {
            Song song = songs.get(i);
            if (newSong.getSongId() == song.getSongId()) {
                song.setDownloadState(newSong.getDownloadState());
                notifyItemChanged(i);
                break;
            }
        }
    }


}
