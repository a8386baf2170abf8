/*
 * Builds a row of title tabs from an AppControlModel and tracks which tab is selected by tab id.
 * bindTabs inflates one layout per tab into the content_layout child, tags it with its TabInfoBean
 * and an item position, and records its title and arrow views in parallel lists. Tabs with more
 * than one item get a HotSelectorPopup kept by tab id; clicking an already selected tab drops that
 * popup down. selectTab and selectTabByIndex restyle titles and arrows, but only selectTab
 * notifies the OnTabSelectedListener. showRedDot uses the stored item positions to decide which
 * tab carries a red dot.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.model.AppControlModel;
import com.quavovo.kushow.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 携带红点和详情弹出键
 *
 */
public class SegmentedTitleLayout extends RelativeLayout implements View.OnClickListener {
    /**
     * Tab root layouts in bind order; titleViews and arrowViews gain one entry per tab in the same
     * order, so one index addresses all three lists.
     */
    private ArrayList<ViewGroup> tabLayouts;
    private ArrayList<TextView> titleViews;
    private ArrayList<ImageView> arrowViews;
    private OnTabSelectedListener tabSelectedListener;
    /**
     * Holds a tab id, not a list index; getPosition maps it back to an index.
     */
    private int selectedTabId;
    private HashMap<Integer, HotSelectorPopup> popupByTabId;

    /**
     * The lists are created in onFinishInflate for this constructor, so they are null until
     * inflation finishes.
     */
    public SegmentedTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A view built in code gets no onFinishInflate call, so the lists are created here.
     */
    public SegmentedTitleLayout(Context context) {
        super(context);
        initLists();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initLists();
    }

    private void initLists() {
        popupByTabId = new HashMap<>();
        tabLayouts = new ArrayList<>();
        titleViews = new ArrayList<>();
        arrowViews = new ArrayList<>();
    }

    /**
     * 说明: 填充标签按钮视图.
     *
     * @param tabInfo           标签信息.
     * @param itemListener item点击监听器.
     * @param listener       选择监听器.
     */
    public void bindTabs(AppControlModel tabInfo, OnClickListener itemListener,
                         OnTabSelectedListener listener) {
        if (tabInfo == null) {
            return;
        }

        tabSelectedListener = listener;
        // A child with id content_layout, a LinearLayout, must already exist, which means bindTabs
        // runs after inflation.
        LinearLayout containerLayout = (LinearLayout) findViewById(R.id.content_layout);

        RelativeLayout tabLayout;
        List<AppControlModel.TabInfoBean> tabs = tabInfo.getTabInfo();
        if (tabs == null || tabs.isEmpty()) {
            return;
        }

        for (AppControlModel.TabInfoBean tab : tabs) {
            //填充layout
            tabLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.include_seg_title_layout, containerLayout, false);
            //为tabLayout添加标签信息
            tabLayout.setTag(R.id.key_tag_tab_info, tab);
            //初始化子项位置
            tabLayout.setTag(R.id.key_tag_tab_item_position, 0);
            tabLayout.setOnClickListener(this);

            //为第一个以后的按钮设置左边距
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
            // tabLayouts is still empty for the first tab because it is added only after this
            // check, so every tab but the first gets a 20 dp left gap.
            if (!tabLayouts.isEmpty()) {
                layoutParams.leftMargin = DisplayUtil.dpToPx(getContext(), 20f);
            }

            //统计并显示标题和下拉菜单
            addTab(tabLayout, itemListener);
            //将tabLayout添加到containerLayout
            containerLayout.addView(tabLayout);
            tabLayouts.add(tabLayout);
        }
        // Records the first tab as selected without restyling any views or calling the listener.
        selectedTabId = tabs.get(0).getId();
    }

    private void addTab(RelativeLayout tabLayout, OnClickListener listener) {
        AppControlModel.TabInfoBean tab = (AppControlModel.TabInfoBean) tabLayout.getTag(R.id.key_tag_tab_info);
        //初始化标题
        TextView tv = (TextView) tabLayout.findViewById(R.id.segmented_title_tv);
        tv.setText(tab.getTitle());
        // The tab id tag is how selectTab and onClick later match title and arrow views to the
        // selected id.
        tv.setTag(R.id.key_tag_tab_info_id, tab.getId());
        titleViews.add(tv);

        ImageView arrowImageView = (ImageView) tabLayout.findViewById(R.id.segmented_title_arrow_iv);
        arrowImageView.setTag(R.id.key_tag_tab_info_id, tab.getId());
        arrowViews.add(arrowImageView);

        //初始化下拉菜单
        List<AppControlModel.TabInfoBean.ItemsBean> items = tab.getItems();
        // A dropdown is built only for two or more items; tabs with zero or one item keep their
        // arrow's layout visibility and have no popup entry.
        if (items != null && items.size() > 1) {
            tabLayout.findViewById(R.id.segmented_title_arrow_iv).setVisibility(View.VISIBLE);
            HotSelectorPopup popup = new HotSelectorPopup(getContext());
            popup.populateItems(items, listener);
            //为弹出窗口设置关闭监听器
            popup.setOnDismissListener(new ArrowResetListener(this, arrowImageView));
            // Keyed by tab id; a later tab with the same id replaces the earlier popup.
            popupByTabId.put(tab.getId(), popup);
        }
    }

    /**
     * 说明: 显示红点.
     *
     * @param isShow 是否显示.
     */
    public void showRedDot(boolean isShow) {
        // Only the first tab whose chosen item has action "getFocusVideoList" is touched; the
        // break below stops the loop there.
        for (int i = 0; i < tabLayouts.size(); i++) {
            ViewGroup parentLayout = tabLayouts.get(i);
            AppControlModel.TabInfoBean tab = (AppControlModel.TabInfoBean) parentLayout.getTag(R.id.key_tag_tab_info);
            // The stored item position picks which item of this tab is checked; a position at or
            // past the item count skips the tab.
            int popupPosition = (int) parentLayout.getTag(R.id.key_tag_tab_item_position);

            //检查popupPosition是否超过items size和接口是否在其中
            List<AppControlModel.TabInfoBean.ItemsBean> items = tab.getItems();
            boolean showRedDot = false;
            if (items != null && items.size() > popupPosition
                    && "getFocusVideoList".equals(items.get(popupPosition).getAction())) {
                showRedDot = true;
                //更新红点显示
                if (showRedDot) {
                    if (isShow) {
                        //当列表不在关注界面时
                        if (getPosition() != i) {
                            View redView = parentLayout.findViewById(R.id.segmented_title_red_iv);
                            redView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        View redView = parentLayout.findViewById(R.id.segmented_title_red_iv);
                        redView.setVisibility(View.INVISIBLE);
                    }
                    break;
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Only clicks on views with id segmented_title_layout are handled; the tab layouts
        // registered this listener in bindTabs.
        switch (v.getId()) {
            case R.id.segmented_title_layout:
                AppControlModel.TabInfoBean tab = (AppControlModel.TabInfoBean) v.getTag(R.id.key_tag_tab_info);
                int tabId = tab.getId();
                HotSelectorPopup popup = popupByTabId.get(tabId);
                // The dropdown opens only when the clicked tab is already selected, so the first
                // click selects and a second click opens the menu.
                if (selectedTabId == tabId) {
                    if (popup != null) {
                        // Centers the popup under the tab, e.g. a 200 px tab and 300 px popup give
                        // xOffset -50; the -6 dp y offset pulls it up over the tab's bottom edge.
                        int xOffset = (v.getWidth() - popup.getWidth()) / 2;
                        int yOffset = -DisplayUtil.dpToPx(getContext(), 6f);
                        popup.showAsDropDown(v, xOffset, yOffset);
                        for (ImageView iv : arrowViews) {
                            if ((Integer) iv.getTag(R.id.key_tag_tab_info_id) == selectedTabId) {
                                iv.setActivated(true);
                                iv.setImageResource(R.drawable.selector_arrow_hot_up);
                                break;
                            }
                        }
                    }
                }
                // Runs on every handled click, so re-clicking the selected tab also calls the
                // listener again.
                selectTab(tabId);
                break;
        }
    }

    /**
     * 说明: 选择标签.
     *
     * @param tabId 标签Id.
     */
    public void selectTab(int tabId) {
        // The listener from bindTabs must be set before this runs, since it is called without a
        // null check.
        selectedTabId = tabId;
        for (TextView textView : titleViews) {
            if ((Integer) textView.getTag(R.id.key_tag_tab_info_id) == selectedTabId) {
                // Selected title at 19.333334 dp against 18 dp for the others.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19.333334F);
                textView.setActivated(true);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
                textView.setActivated(false);
            }
        }
        for (ImageView iv : arrowViews) {
            if ((Integer) iv.getTag(R.id.key_tag_tab_info_id) == selectedTabId) {
                iv.setActivated(true);
            } else {
                iv.setActivated(false);

            }
        }
        tabSelectedListener.onTabChanged(selectedTabId);
    }

    /**
     * 说明: 获取当前按钮位置.
     *
     * @return 位置.
     */
    public int getPosition() {
        // Returns the list index of the tab whose id matches selectedTabId, or 0 when none
        // matches, including when there are no tabs.
        for (int i = 0; i < tabLayouts.size(); i++) {
            AppControlModel.TabInfoBean tab = (AppControlModel.TabInfoBean) tabLayouts.get(i).getTag(R.id.key_tag_tab_info);
            if (tab.getId() == selectedTabId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 说明: 设置Title.
     *
     * @param position 位置.
     * @param title      标题.
     */
    public void setTitle(int position, String title) {
        // position is a list index in bind order, not a tab id.
        TextView titleView = titleViews.get(position);
        titleView.setText(title);
    }

    /**
     * 说明: 设置itemPosition.
     *
     * @param position 位置.
     * @param itemPosition 下拉菜单子项位置.
     */
    public void setItemPosition(int position, int itemPosition) {
        // The stored value is what showRedDot reads when choosing which item to test.
        tabLayouts.get(position).setTag(R.id.key_tag_tab_item_position, itemPosition);
    }

    /**
     * 获取itemPosition.
     *
     * @param position 位置.
     */
    public int getItemPosition(int position) {
        // The tag is an Integer set in bindTabs or setItemPosition; the cast unboxes it.
        return (int) tabLayouts.get(position).getTag(R.id.key_tag_tab_item_position);
    }

    /**
     * 说明: 选择标签.
     *
     * @param position 标签位置.
     */
    public void selectTabByIndex(int position) {
        // Unlike selectTab, this restyles by index and does not call the listener.
        for (TextView textView : titleViews) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
            textView.setActivated(false);
        }
        for (ImageView iv : arrowViews) {
            iv.setActivated(false);
        }
        titleViews.get(position).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19.333334F);
        titleViews.get(position).setActivated(true);
        arrowViews.get(position).setActivated(true);
        // The id comes back from the title's tag, so getPosition then returns this same position.
        selectedTabId = (int) titleViews.get(position).getTag(R.id.key_tag_tab_info_id);
    }

    public interface OnTabSelectedListener {
        void onTabChanged(int selectedTabId);
    }


}
