/*
 * Lists dubs with a name and an imitate button per row through the LoadMoreAdapter base, which
 * receives the same list through setItems and asks getContentView for each content row. The fields
 * are package-visible because DubItemClickListener reads the context, activity, host class and
 * list when the button is tapped.
 */
package com.quavovo.kushow.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.model.Dub;
import com.quavovo.kushow.ui.adapter.LoadMoreAdapter;
import com.quavovo.kushow.views.FocusBtn;

import java.util.ArrayList;

public class DubAdapter extends LoadMoreAdapter {

    ArrayList<Dub> dubs;

    Context context;

    Activity activity;

    Class activityClass;

    public DubAdapter(Context context, Activity activity, Class activityClass, ArrayList<Dub> dubs) {
        this.context = context;
        this.dubs = dubs;
        this.activity = activity;
        this.activityClass = activityClass;
        setItems(dubs);
    }

    class DubViewHolder {
        public FocusBtn imitateButton;
        public TextView nameText;
        public View lineView;

        private DubViewHolder() {}
    }

    @Override
    public View getContentView(int position, View convertView, ViewGroup parent) {
        Dub dub = dubs.get(position);
        final int size = dubs.size();
        DubViewHolder holder;

        if (convertView == null) {
            holder = new DubViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_dub, parent, false);
            holder.nameText = (TextView)convertView.findViewById(R.id.item_dub_name_tv);
            holder.imitateButton = (FocusBtn)convertView.findViewById(R.id.item_dub_imitate_fb);
            holder.lineView = convertView.findViewById(R.id.line_view);
            convertView.setTag(holder);
        } else {
            holder = (DubViewHolder)convertView.getTag();
        }

        holder.nameText.setText(dub.mName);
        holder.imitateButton.setType(6);
        // The tag is refreshed on every bind so a recycled row's button reports its current
        // position, and a new DubItemClickListener is made around this holder each time.
        holder.imitateButton.setTag(position);
        holder.imitateButton.setOnClickListener(new DubItemClickListener(this, holder));

        // The divider is hidden only on the last row: with 5 dubs, position 4 hides it and
        // positions 0 to 3 show it.
        if (position == size - 1) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
