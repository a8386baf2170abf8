/*
 * Lists background-music entries as rows with a name, a selection mark and a divider. Selection is
 * read from each BGM's isSelected flag, which this adapter never changes, so the list reflects the
 * flag only when it is rebound. The divider under the last row is hidden but keeps its space.
 */
package com.quavovo.kushow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.model.video.BGM;

import java.util.ArrayList;

public class MusicSelectAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BGM> musicList;

    public MusicSelectAdapter(Context context, ArrayList<BGM> musicList) {
        this.context = context;
        this.musicList = musicList;
    }

    @Override
    public int getCount() {
        return musicList.size();
    }

    @Override
    public Object getItem(int i) {
        return musicList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final BGM bgm = musicList.get(position);
        MusicViewHolder holder;
        if (convertView == null) {
            holder = new MusicViewHolder();
            // Passing the parent with false applies its layout params without attaching the view;
            // the list attaches it itself.
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_select_music, parent, false);

            holder.nameText = (TextView) convertView.findViewById(R.id.select_music_name_tv);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.select_music_iv);
            holder.divider = convertView.findViewById(R.id.select_music_line);
            convertView.setTag(holder);
        } else {
            holder = (MusicViewHolder) convertView.getTag();
        }

        String name = bgm.mName;
        holder.nameText.setText(name);

        if (bgm.isSelected) {
            holder.selectIcon.setBackgroundResource(R.drawable.ic_select_effect);
        } else {
            // Clears the mark explicitly because a recycled row may still show it from a selected
            // entry.
            holder.selectIcon.setBackgroundDrawable(null);
        }

        if (position == musicList.size() - 1) {
            // INVISIBLE rather than GONE keeps the last row the same height as the others.
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class MusicViewHolder {
        private TextView nameText;
        private ImageView selectIcon;
        private View divider;
    }
}
