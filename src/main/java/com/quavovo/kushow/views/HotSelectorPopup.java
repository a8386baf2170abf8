/*
 * Narrow dropdown popup that lists titled options from a model list, closes itself when one is
 * tapped and then passes the tap on. It keeps BasePopupWindow's dim-on-show handling but replaces
 * its width and animation.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.model.AppControlModel;

import java.util.List;

public class HotSelectorPopup extends BasePopupWindow {

    /**
     * 构造器
     *
     * @param context
     */
    public HotSelectorPopup(Context context) {
        super(context);

        View v = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_hot_selector, null);
        setContentView(v);

        // Overrides the base's MATCH_PARENT width with a fixed 96.67 dp; the height stays
        // content-sized.
        setWidth(DisplayUtil.dpToPx(v.getContext(), 96.67f));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Replaces the base's bottom slide-in style.
        setAnimationStyle(R.style.AnimationPopFromTop);
    }

    /**
     * 填充选项
     *
     * @param items    数据
     * @param listener 回调
     */
    public void populateItems(List<AppControlModel.TabInfoBean.ItemsBean> items, final View.OnClickListener listener) {
        if (items != null) {
            LinearLayout layout = (LinearLayout) getContentView().findViewById(R.id.content_layout);
            // Recorded before adding, so the leading divider is dropped only when this call filled
            // an empty layout.
            int initialChildCount = layout.getChildCount();
            for (int i = 0; i < items.size(); i++) {
                AppControlModel.TabInfoBean.ItemsBean tabInfo = items.get(i);
                // A hairline divider of 76.67 by 0.33 dp goes before every item.
                View v = new View(getContentView().getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(getContentView().getContext(), 76.67f), DisplayUtil.dpToPx(getContentView().getContext(), 0.33f));
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                v.setLayoutParams(lp);
                v.setBackgroundColor(getContentView().getContext().getResources().getColor(R.color.divider_color));
                layout.addView(v);

                TextView item = new TextView(getContentView().getContext());
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        DisplayUtil.dpToPx(getContentView().getContext(), 36f));
                item.setLayoutParams(lp);
                item.setGravity(Gravity.CENTER);
                item.setBackgroundResource(R.drawable.selector_list_item);
                item.setTextColor(getContentView().getContext().getResources().getColor(R.color.black));
                item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.33f);
                item.setText(tabInfo.getItemTitle());
                // The wrapper dismisses the popup before forwarding the click, and the tag holds
                // the item's index in items so the listener can find the chosen entry. All items
                // share the id selector_pop_win.
                item.setOnClickListener(new PopupItemClickListener(this, listener));
                item.setTag(i);
                item.setId(R.id.selector_pop_win);
                layout.addView(item);
            }

            // Example: three items added to an empty layout make six views, divider first;
            // removing index 0 leaves item, divider, item, divider, item. If the layout already
            // had children, the first new divider stays and separates them.
            if (initialChildCount == 0 && layout.getChildCount() > 0) {
                layout.removeViewAt(0);
            }
        }

    }
}
