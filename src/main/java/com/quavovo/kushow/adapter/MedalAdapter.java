/*
 * Feeds a list of medals to an AdapterView, showing each medal's image and name in a medal_item
 * row. getView inflates a row only when no recycled view is passed, and it stores a
 * MedalViewHolder in the row's tag. Later calls reuse the cached icon and name views and only
 * rebind the data.
 */
package com.quavovo.kushow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.model.Medal;

import java.util.ArrayList;

public class MedalAdapter extends BaseAdapter {

    private ArrayList<Medal> medals;

    public MedalAdapter(ArrayList<Medal> medals) {
        this.medals = medals;
    }

    @Override
    public int getCount() {
        return medals.size();
    }

    @Override
    public Object getItem(int i) {
        return medals.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from each medal's mId, so duplicate mId values give duplicate ids.
        return medals.get(i).mId;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        MedalViewHolder viewHolder = null;
        Medal medal = medals.get(i);
        if (null == convertView) {
            viewHolder = new MedalViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.medal_item, parent,
                    false);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.user_medal_image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.user_medal_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MedalViewHolder) convertView.getTag();
        }

        // Both fields are set on every call because a recycled row still holds the previous
        // medal's image and name.
        ImageLoader.getInstance().displayImage(medal.mUrl, viewHolder.icon, HSingApplication.medalDisplayOptions);
        viewHolder.name.setText(medal.mName);
        return convertView;
    }

    class MedalViewHolder {
        ImageView icon;
        TextView name;

    }

}
