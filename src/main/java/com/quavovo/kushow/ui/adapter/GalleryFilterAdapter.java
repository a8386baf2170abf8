/*
 * Supplies item views for a list of filter choices, each an image with a label. Three parallel
 * inputs are indexed by position: normal drawables, selected drawables and label string ids. One
 * selectedPosition picks which item uses the selected drawable and the pure_white text colour; the
 * rest use the normal drawable and font_black_3.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.R;

import java.util.ArrayList;

public class GalleryFilterAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    int[] labelIds;
    /**
     * Its size is the item count. selectedImages and labelIds must be at least as long, since
     * getView indexes all three by the same position.
     */
    ArrayList<BitmapDrawable> normalImages;
    ArrayList<BitmapDrawable> selectedImages;
    int selectedPosition;

    public GalleryFilterAdapter(Context context, ArrayList<BitmapDrawable> normalImages, ArrayList<BitmapDrawable> selectedImages, int[] labelIds, int selectedPosition) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.normalImages = normalImages;
        this.selectedImages = selectedImages;
        this.labelIds = labelIds;
        this.selectedPosition = selectedPosition;
    }

    /**
     * Only stores the position. The views change when getView runs again, such as after
     * notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return this.normalImages.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Items are just their positions; the drawables live in the two lists.
        return Integer.valueOf(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return (long) arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GalleryItemHolder holder;
        BitmapDrawable normalBd = this.normalImages.get(position);
        BitmapDrawable selectedBd = this.selectedImages.get(position);
        // A new row is inflated without a parent and gets a fresh holder; a recycled row brings
        // its holder back from its tag.
        if (convertView == null) {
            holder = new GalleryItemHolder();
            convertView = this.inflater.inflate(R.layout.gallery_item_filter, null);
            holder.image = (ImageView) convertView.findViewById(R.id.mImage);
            holder.label = (TextView) convertView.findViewById(R.id.mText);
        } else {
            holder = (GalleryItemHolder) convertView.getTag();
        }
        // Either list may hold null entries. A null drawable takes the empty-string call instead
        // of a drawable background.
        if (position == this.selectedPosition) {
            holder.label.setTextColor(this.context.getResources().getColor(R.color.pure_white));
            if (selectedBd == null) {
                holder.image.setBackground(null);
                ImageLoader.getInstance().displayImage("", holder.image);
            } else {
                holder.image.setBackground(selectedBd);
            }
        } else {
            holder.label.setTextColor(this.context.getResources().getColor(R.color.font_black_3));
            if (normalBd == null) {
                holder.image.setBackground(null);
                ImageLoader.getInstance().displayImage("", holder.image);
            } else {
                holder.image.setBackground(normalBd);
            }
        }
        // labelIds holds string resource ids, so setText looks each label up from resources.
        holder.label.setText(this.labelIds[position]);
        // The tag is set on every call, which also stores the holder for a newly inflated row.
        convertView.setTag(holder);
        return convertView;
    }

    static class GalleryItemHolder {
        ImageView image;
        TextView label;

        GalleryItemHolder() {
        }
    }
}
