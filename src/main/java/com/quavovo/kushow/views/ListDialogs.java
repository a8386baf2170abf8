/*
 * Builds a cancelable, screen-wide dialog that shows a list of text rows, each with an optional
 * left icon. createListDialog inflates the list layout, binds ListDialogAdapter over the given
 * items and passes row clicks to the caller's listener. The adapter styles each row by its place
 * in the list and picks its text colour from the item's icon value.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.util.DisplayUtil;

import java.util.List;

public class ListDialogs {

    public static ThemedDialog createListDialog(Context context, List<ListDialogItem> items, AdapterView.OnItemClickListener listener) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_dialog, null);
        ListView listView = (ListView) layout.findViewById(R.id.list_dialog_lv);
        listView.setAdapter(new ListDialogAdapter(items));
        listView.setOnItemClickListener(listener);

        // The window width is set to the screen width measured from the application instance; a
        // back press and an outside touch both cancel.
        ThemedDialog dlg = new ThemedDialog(context, R.style.dialog);
        dlg.setContentView(layout);
        WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
        params.width = DisplayUtil.getScreenWidth(HSingApplication.getInstance());
        dlg.getWindow().setAttributes(params);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);
        return dlg;
    }

    public static class ListDialogAdapter extends BaseAdapter {
        private List<ListDialogItem> items;
        /**
         * Resources and inflation use the application instance rather than the dialog's context.
         */
        private Context context = HSingApplication.getInstance();

        public ListDialogAdapter(List<ListDialogItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position, so click listeners must index their own copy of the
            // items by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).id;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {

            ListDialogItem item = items.get(pos);

            ListDialogHolder holder;

            if (view == null) {
                holder = new ListDialogHolder();
                view = LayoutInflater.from(context).inflate(R.layout.list_dialog_item, parent, false);
                holder.textView = (TextView) view.findViewById(R.id.list_dialog_item_tv);
                holder.divider = view.findViewById(R.id.divider);

                view.setTag(holder);
            } else {
                holder = (ListDialogHolder) view.getTag();
            }

            // Reset first because rows are recycled: a row last used as the bottom item would
            // otherwise keep its divider hidden.
            holder.divider.setVisibility(View.VISIBLE);

            // The first row gets the top background, the last row gets the bottom one with no
            // divider, and the others get the middle one; a single row takes the first branch and
            // keeps its divider.
            if (pos == 0) {
                view.setBackgroundResource(R.drawable.selector_list_top_item);
            } else if (pos == items.size() - 1) {
                view.setBackgroundResource(R.drawable.selector_list_bottom_item);
                holder.divider.setVisibility(View.GONE);
            } else {
                view.setBackgroundResource(R.drawable.selector_list_item);
            }

            // Concatenation turns the text into a String, so a null text shows as "null".
            holder.textView.setText("" + item.getText());
            holder.textView.setTextColor(context.getResources().getColor(R.color.font_black));
            int icon = item.getIconRes();
            if (item.isIconShown()) {
                // setCompoundDrawables uses the drawable's existing bounds, so they are set to its
                // minimum size first.
                Drawable drawable = context.getResources().getDrawable(icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.textView.setCompoundDrawables(drawable, null, null, null);
            } else {
                // Cleared explicitly so that a recycled row which had an icon loses it.
                holder.textView.setCompoundDrawables(null, null, null, null);
            }


            // Text colour by icon value: -1 gives mid gray, 0 black and 1 red; any other value
            // keeps the black set above.
            switch (icon) {
                case -1:
                    holder.textView.setTextColor(context.getResources().getColor(R.color.font_mid_gray));
                    break;
                case 0:
                    holder.textView.setTextColor(context.getResources().getColor(R.color.font_black));
                    break;
                case 1:
                    holder.textView.setTextColor(context.getResources().getColor(R.color.bg_red));
                    break;
                default:
                    break;
            }

            return view;
        }

        class ListDialogHolder {
            TextView textView;
            View divider;
        }
    }

    public static class ListDialogItem {
        public boolean isIconShown() {
            return hasIcon;
        }

        private int id;
        private String text;
        private int iconRes;
        private boolean hasIcon;

        /**
         * hasIcon decides whether iconRes is loaded as a drawable; getView also reads iconRes as
         * the colour code.
         */
        public ListDialogItem(String text, boolean hasIcon, int iconRes) {
            this.text = text;
            this.iconRes = iconRes;
            this.hasIcon = hasIcon;
        }

        public String getText() {
            return text;
        }

        public int getIconRes() {
            return iconRes;
        }
    }

}
