/*
 * Shows a strip of image filters, with each row displaying the filter's icon and name. The row
 * whose position equals selectedIndex shows the pressed drawable with white text, and every other
 * row shows the normal drawable with black text. Row views are reused through a holder kept in the
 * view tag.
 */
package com.quavovo.kushow.ui.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.model.video.FilterObject;

import java.util.ArrayList;

public class FilterAdapter extends BaseAdapter {
    
    LayoutInflater inflater;
    ArrayList<FilterObject> filters;
    /**
     * Compared with each row position; a value that matches no position leaves every row
     * unhighlighted.
     */
    int selectedIndex;
    Context context;

    public FilterAdapter(Context context, ArrayList<FilterObject> filters, int selected) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.filters = filters;

        selectedIndex = selected;
    }

    /**
     * Only stores the index, so the highlight moves only after the caller refreshes the list.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself boxed as an Integer, not the FilterObject.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BitmapDrawable fDrawable = filters.get(position).fDrawable;
        BitmapDrawable fDrawable_press = filters.get(position).fDrawable_press;
        FilterViewHolder holder;
        if (convertView == null) {
            holder = new FilterViewHolder();
            convertView = inflater.inflate(R.layout.gallery_item_filter, parent, false);
            holder.image = (ImageView)convertView.findViewById(R.id.mImage);
            holder.label = (TextView) convertView.findViewById(R.id.mText);

        } else {
            holder = (FilterViewHolder) convertView.getTag();
        }
        // Both the image and the text colour are set in each branch, so a recycled row never keeps
        // the old highlight.
        if (position == this.selectedIndex) {
            holder.image.setImageDrawable(fDrawable_press);
            holder.label.setTextColor(context.getResources().getColor(R.color.pure_white));
        } else {
            holder.label.setTextColor(context.getResources().getColor(R.color.font_black));
            holder.image.setImageDrawable(fDrawable);
        }

        holder.label.setText(filters.get(position).fName);

        // Runs for both new and reused views; for reused views it writes back the same holder.
        convertView.setTag(holder);
        return convertView;
    }

    static class FilterViewHolder {
        ImageView image;
        TextView label;
    }
}
