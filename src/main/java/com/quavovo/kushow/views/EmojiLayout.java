/*
 * Builds an emoji keyboard for a bound EditText. initViews creates the grid pages, each with this
 * layout as its item-click listener, and shows them in a ViewPager with a CirclePageIndicator
 * under it. onItemClick reads the tapped SmileTag from the grid that fired. It then either inserts
 * the emoji's span at the cursor or deletes before the cursor. Taps do nothing until setEditText
 * is called.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.SmileUtils;
import com.quavovo.kushow.util.SmileUtils.SmileTag;

import java.util.ArrayList;

/**
 * Emoji keyboard: five pages of EmojiGridView with a dot indicator. A tapped emoji is inserted at
 * the cursor of the bound EditText as its "[smile=N]" tag under an image span; the last cell of
 * each page (code 141) deletes the tag or character before the cursor.
 */
public class EmojiLayout extends LinearLayout implements AdapterView.OnItemClickListener {

    private static final int PAGE_COUNT = 5;
    /**
     * Code of the delete cell; every other code is inserted as an emoji.
     */
    static final int DELETE_CODE = 141;
    private static final int EMOJI_SIZE_DP = 24;

    private EditText editText;

    public EmojiLayout(Context context) {
        super(context);
        initViews();
    }

    public EmojiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        int padding = DisplayUtil.dpToPx(getContext(), 10);
        ArrayList<View> pages = new ArrayList<View>();
        for (int i = 0; i < PAGE_COUNT; i++) {
            EmojiGridView grid = new EmojiGridView(getContext(), i, this);
            // Side padding is 8 raw pixels, while the top padding is 10 dp converted to pixels.
            grid.setPadding(8, padding, 8, 0);
            pages.add(grid);
        }
        ViewPager pager = new ViewPager(getContext());
        pager.setAdapter(new EmojiPagerAdapter(pages));
        // The pager gets a fixed 190 dp height, because a ViewPager does not size itself to wrap
        // its pages.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(getContext(), 190)));

        CirclePageIndicator indicator = new CirclePageIndicator(getContext());
        indicator.setColors(0xffcccccc, 0xff888888);
        indicator.setPadding(0, padding / 2, 0, padding);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Bound after setAdapter, so the indicator measures and draws five dots.
        indicator.setViewPager(pager);
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (editText == null) {
            return;
        }
        SmileTag smile = ((EmojiGridView) parent).getEmojis().get(position);
        Editable text = editText.getText();
        // getSelectionStart is -1 when the field has no selection; the cursor then goes to the
        // end.
        int cursor = editText.getSelectionStart();
        if (cursor < 0) {
            cursor = text.length();
        }
        if (smile.code == DELETE_CODE) {
            if (cursor > 0) {
                int start = cursor - 1;
                // A whole tag ending at the cursor goes at once.
                if (text.charAt(cursor - 1) == ']') {
                    // For "hi[smile=3]" with the cursor at 11, the ']' is at 10 and the tag opens
                    // at 2, so start becomes 2 and the whole tag goes.
                    int open = text.toString().lastIndexOf("[smile=", cursor - 1);
                    // The tag's first ']' must be the one before the cursor: in "[smile=3]x]" it
                    // is at 8, not 10, so only the last character is deleted.
                    if (open >= 0 && text.toString().indexOf(']', open) == cursor - 1) {
                        start = open;
                    }
                }
                text.delete(start, cursor);
            }
        } else {
            // The tag text under the image span is what lets the delete branch find the tag by its
            // brackets.
            text.insert(cursor, SmileUtils.buildSmileSpan(getContext(), smile.text, smile.code, EMOJI_SIZE_DP));
        }
    }

    /**
     * Holds a fixed list of pages; instantiateItem adds the stored view and destroyItem removes
     * it, so each grid is reused, never rebuilt.
     */
    private static final class EmojiPagerAdapter extends PagerAdapter {
        private final ArrayList<View> pages;

        EmojiPagerAdapter(ArrayList<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the page view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
