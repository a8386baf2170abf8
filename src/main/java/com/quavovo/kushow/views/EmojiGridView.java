/*
 * Eight-column grid showing one page of emoji icons plus a delete key. The constructor picks the
 * page size, fills emojis for that page and then binds EmojiAdapter, which turns each code into a
 * drawable named "emoji_" plus the code. Taps go to the listener passed in, which can look items
 * up through getEmojis().
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.SmileUtils.SmileTag;

import java.util.ArrayList;

public class EmojiGridView extends GridView {

    public int pageSize = 0;
    private int page;
    private ArrayList<SmileTag> emojis;

    public EmojiGridView(Context context, int page, AdapterView.OnItemClickListener listener) {
        super(context);

        this.page = page;

        // Page 4 gets 17 and any other page 31; here the value only sizes the list's initial
        // capacity, plus one slot for the delete key.
        pageSize = (this.page == 4 ? 17 : 31);

        emojis = new ArrayList<SmileTag>(pageSize + 1);
        populateEmojis();

        this.setPadding(8, 0, 8, 0);
        this.setNumColumns(8);
        this.setColumnWidth(DisplayUtil.dpToPx(context, 32));
        this.setVerticalSpacing(DisplayUtil.dpToPx(context, 14));
        this.setHorizontalSpacing(DisplayUtil.dpToPx(context, 14));
        this.setStretchMode(GridView.STRETCH_SPACING);
        this.setAdapter(new EmojiAdapter());
        this.setOnItemClickListener(listener);

    }

    private void populateEmojis() {

        // Each page covers 31 consecutive codes starting at page * 31, so page 1 takes codes 31 to
        // 61. On page 4, which starts at 124, the loop stops early once a code reaches
        // EmojiLayout.DELETE_CODE.
        for (int i = page * 31; i < (page + 1) * 31; i++) {
            if (page == 4 && i >= EmojiLayout.DELETE_CODE) {
                break;
            }

            SmileTag smile = new SmileTag(i);
            emojis.add(smile);
        }

        // The delete key is appended last on every page, so a full page holds 32 cells, which is
        // four rows of eight.
        SmileTag smile = new SmileTag(EmojiLayout.DELETE_CODE);
        emojis.add(smile);
    }

    public ArrayList<SmileTag> getEmojis() {
        return emojis;
    }

    private final class EmojiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return emojis.size();
        }

        @Override
        public Object getItem(int position) {
            return emojis != null && emojis.size() > position ? emojis.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            EmojiHolder holder;

            if (convertView == null) {
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new AbsListView.LayoutParams(
                        DisplayUtil.dpToPx(getContext(), 32),
                        DisplayUtil.dpToPx(getContext(), 32)));
                holder = new EmojiHolder();
                holder.imageView = imageView;
                convertView = imageView;
                convertView.setTag(holder);
            } else {
                holder = (EmojiHolder) convertView.getTag();
            }

            SmileTag smile = emojis.get(position);

            // Looks the drawable up by name at bind time; getIdentifier returns 0 when no drawable
            // matches.
            int resid = getContext().getResources().getIdentifier("emoji_" + smile.code,
                    "drawable", getContext().getPackageName());
            holder.imageView.setBackgroundResource(resid);

            return convertView;
        }

        private class EmojiHolder {
            View imageView;
        }
    }

}
