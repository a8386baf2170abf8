/*
 * Builds its two tabs in code, each a vertical column holding a count label over a short
 * underline, and splits the row's width equally between them. Both counts are kept in fields, and
 * changing either one rewrites both labels. setIsSelectFirst switches colors and underlines
 * between the tabs. Taps go through onClick, which selects the tapped tab before telling the
 * listener.
 */
package com.quavovo.kushow.views.video;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.callback2.PositionCallback;
import com.quavovo.kushow.util.DisplayUtil;

/**
 * Two tabs side by side, comments and likes, each with its count and an underline on the selected
 * one. A tap reports the tab's view id (include_comm_and_good_comm_rlayout or
 * include_comm_and_good_good_rlayout) and its index to the PositionCallback.
 */
public class CommentLikeTabView extends LinearLayout implements View.OnClickListener {

    private int selectedColor = 0xFF333333;
    private int normalColor = 0xFF999999;
    /**
     * Null unless the four-argument constructor is used, in which case taps only change the
     * selection.
     */
    private PositionCallback listener;
    private TextView commText;
    private TextView likeText;
    private View commLine;
    private View likeLine;
    private int commCount;
    private int likeCount;

    public CommentLikeTabView(Context context) {
        super(context);
        initViews();
    }

    public CommentLikeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * The colors and listener are stored before initViews, so the labels and underlines are built
     * with them. The other constructors use the field defaults.
     */
    public CommentLikeTabView(Context context, int selectedColor, int normalColor, PositionCallback listener) {
        super(context);
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setBackgroundColor(0xFFFFFFFF);
        // The view sets its own layout params, 42.67 dp tall after dpToPx. A parent that adds it
        // with other params replaces these.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(getContext(), 42.67f)));
        commText = new TextView(getContext());
        commLine = new View(getContext());
        addTab(R.id.include_comm_and_good_comm_rlayout, 0, commText, commLine);
        likeText = new TextView(getContext());
        likeLine = new View(getContext());
        addTab(R.id.include_comm_and_good_good_rlayout, 1, likeText, likeLine);
        updateTexts();
        setIsSelectFirst(true);
    }

    private void addTab(int id, int index, TextView text, View line) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setId(id);
        // The index is stored as a boxed Integer in the tag, which onClick casts back.
        tab.setTag(index);
        tab.setOnClickListener(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Height 0 with weight 1 lets the label take all the height left above the line.
        tab.addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LayoutParams lineParams = new LayoutParams(DisplayUtil.dpToPx(getContext(), 40), DisplayUtil.dpToPx(getContext(), 2));
        lineParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Underlines always use selectedColor, and selection only toggles their visibility.
        line.setBackgroundColor(selectedColor);
        tab.addView(line, lineParams);
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    private void updateTexts() {
        // For a count of 12, the label reads the comment string, a space, then 12.
        commText.setText(getContext().getString(R.string.comment) + " " + commCount);
        likeText.setText(getContext().getString(R.string.like) + " " + likeCount);
    }

    public void setCommCount(int count) {
        commCount = count;
        updateTexts();
    }

    public void setLikeCount(int count) {
        likeCount = count;
        updateTexts();
    }

    /**
     * true selects the comment tab, false the like tab.
     */
    public void setIsSelectFirst(boolean first) {
        commText.setTextColor(first ? selectedColor : normalColor);
        likeText.setTextColor(first ? normalColor : selectedColor);
        // INVISIBLE rather than GONE keeps the line's space, so the labels do not shift when the
        // selection moves.
        commLine.setVisibility(first ? VISIBLE : INVISIBLE);
        likeLine.setVisibility(first ? INVISIBLE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the comment tab selects the like tab.
        setIsSelectFirst(v.getId() == R.id.include_comm_and_good_comm_rlayout);
        if (listener != null) {
            listener.onPositionChanged(v.getId(), (Integer) v.getTag());
        }
    }
}
