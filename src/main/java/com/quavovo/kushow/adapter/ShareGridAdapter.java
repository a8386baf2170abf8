/*
 * Supplies grid cells for share targets, each cell showing the icon and label found at the same
 * position in two parallel arrays. Cells are inflated from grid_item_share only when no
 * convertView is given and are otherwise reused, with their child views cached in a
 * ShareItemHolder stored as the view tag.
 */
package com.quavovo.kushow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavovo.kushow.R;

public class ShareGridAdapter extends BaseAdapter {

    private Context  context;
    private String[] names;
    /**
     * Indexed in step with names and needs at least names.length entries, because getCount counts
     * names alone.
     */
    private int[]    icons;

    public ShareGridAdapter(Context context, String[] names, int[] icons) {
        this.context = context;
        this.names   = names;
        this.icons   = icons;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {

        // Returns null here and 0 from getItemId for every position, so callers must identify a
        // cell by its position.
        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ShareItemHolder holder;
        if (convertView == null) {

            convertView  = LayoutInflater.from(context)
                                         .inflate(R.layout.grid_item_share, parent, false);

            holder       = new ShareItemHolder();
            holder.icon  = (ImageView) convertView.findViewById(R.id.grid_item_share_iv);
            holder.label = (TextView) convertView.findViewById(R.id.grid_item_share_tv);

            // Storing the holder as the tag lets a recycled cell skip the findViewById lookups on
            // later calls.
            convertView.setTag(holder);
        } else {
            holder = (ShareItemHolder) convertView.getTag();
        }

        holder.icon.setImageResource(icons[position]);
        holder.label.setText(names[position]);

        return convertView;
    }

    static class ShareItemHolder {

        ImageView icon;
        TextView  label;
    }

}
