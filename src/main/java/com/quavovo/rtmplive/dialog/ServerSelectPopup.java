/*
 * Shows a narrow popup listing the URLs of a ServerBean as tappable rows, with the in-use entry
 * drawn in colour 0xff27c2a3 and a check icon. bindServers builds one row per URL, and sets both
 * the row's tag and its TextView's id to the list index. ServerClickListener reads that tag to
 * rewrite each entry's inuse flag. The click changes only the model, so showAtLocation repaints
 * every row from the current inuse values each time the popup opens. The bound ServerBean reaches
 * the listener through the package-private serverBean field.
 */
package com.quavovo.rtmplive.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.views.BasePopupWindow;
import com.quavovo.rtmplive.model.ServerBean;

public class ServerSelectPopup extends BasePopupWindow {
    private LinearLayout itemContainer;
    /**
     * Called after ServerClickListener has updated the inuse flags, with the tapped row as its
     * argument.
     */
    View.OnClickListener itemClickListener;
    private Context context;

    public ServerSelectPopup(Context context, View.OnClickListener itemListener) {
        super(context);
        setDimEnabled(false);
        itemClickListener = itemListener;
        this.context = context;
        View contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_hot_selector, null);

        itemContainer = (LinearLayout) contentView.findViewById(R.id.content_layout);
        itemContainer.setPadding(0, 0, 0, 0);
        itemContainer.setBackgroundResource(R.drawable.bg_select_server);

        setContentView(contentView);
        // Fixed width of 96.67 dp converted to pixels; the height follows the content.
        setWidth(DisplayUtil.dpToPx(contentView.getContext(), 96.67f));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.AnimationPopFromBottom);

        selectedIcon = context.getResources().getDrawable(R.drawable.icn_select_server_choose);
        // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set once
        // here to the icon's minimum size before any row uses it.
        selectedIcon.setBounds(0, 0, selectedIcon.getMinimumWidth(), selectedIcon.getMinimumHeight());
    }
    ServerBean serverBean;
    /**
     * A null bean or a null URL list leaves the old rows and the old serverBean untouched;
     * otherwise all rows are rebuilt from scratch.
     */
    public void bindServers(ServerBean servers) {
        if (servers != null && servers.getUrls() != null) {
            serverBean = servers;
            itemContainer.removeAllViews();

            ServerBean.Urls item = null;
            TextView textView = null;
            for (int i = 0; i < servers.getUrls().size(); i++) {
                item = servers.getUrls().get(i);
                // A thin centred divider goes before every row except the first, so three URLs
                // give two dividers.
                if (i != 0) {
                    View line = new View(getContentView().getContext());

                    LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(
                            DisplayUtil.dpToPx(getContentView().getContext(), 76.67f),
                            DisplayUtil.dpToPx(getContentView().getContext(), 0.33f));
                    lineParam.gravity = Gravity.CENTER_HORIZONTAL;
                    line.setLayoutParams(lineParam);
                    line.setBackgroundColor(getContentView().getContext().getResources().getColor(R.color.divider_color));
                    itemContainer.addView(line);
                }

                //composite
                LinearLayout ll = new LinearLayout(context);
                ll.setPadding(DisplayUtil.dpToPx(context, 24.67f), 0, 0, 0);

                ll.setOnClickListener(new ServerClickListener(this));
                // The tag carries the list index that ServerClickListener turns back into the
                // entry to mark.
                ll.setTag(i);
                ll.setBackgroundResource(R.drawable.selector_list_item);

                textView = new TextView(getContentView().getContext());

                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(getContentView().getContext(), 30.67f)));

                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.33f);
                textView.setText(item.getName());
                // Using the index as the id lets showAtLocation find this TextView again with
                // findViewById(i).
                textView.setId(i);
                if (servers.getUrls().get(i).getInuse() == 1){
                    textView.setTextColor(0xff27c2a3);

                    textView.setCompoundDrawablePadding(DisplayUtil.dpToPx(context, 6));
                    textView.setCompoundDrawables(null,null,selectedIcon,null);
                }else{
                    textView.setCompoundDrawablePadding(DisplayUtil.dpToPx(context, 0));
                    textView.setTextColor(0xff333333);

                    textView.setCompoundDrawables(null,null,null,null);
                }

                ll.addView(textView);

                itemContainer.addView(ll);
            }
        }
    }


    private Drawable selectedIcon;
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Restyles each row by the same rules as bindServers, because a tap changes only the inuse
        // values and not the views. This relies on the rows for indices 0 to size-1 still being in
        // itemContainer.
        if (serverBean != null && serverBean.getUrls() != null){
            TextView textView;
            for(int i =0;i<serverBean.getUrls().size();i++){
                textView = (TextView) itemContainer.findViewById(i);
                if (serverBean.getUrls().get(i).getInuse() == 1){
                    textView.setTextColor(0xff27c2a3);
                    textView.setCompoundDrawablePadding(DisplayUtil.dpToPx(context, 6));
                    textView.setCompoundDrawables(null,null,selectedIcon,null);
                }else{
                    textView.setCompoundDrawablePadding(DisplayUtil.dpToPx(context, 0));
                    textView.setTextColor(0xff333333);

                    textView.setCompoundDrawables(null,null,null,null);
                }
            }

        }
    }

}
