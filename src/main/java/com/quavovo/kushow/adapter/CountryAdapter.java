/*
 * Feeds a list widget with country rows, one per entry of the list given to the constructor, each
 * showing the entry's name, its code and a divider line. Every getView call inflates a new row
 * from list_item_select_country and fills it, with a null or empty name or code shown as empty
 * text; item ids are simply the positions.
 */
package com.quavovo.kushow.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.model.Country;

import java.util.ArrayList;

public class CountryAdapter extends BaseAdapter {

    /**
     * Held by reference, so count and item lookup read the caller's list as it is at each call.
     */
    private ArrayList<Country>  countries;

    /**
     * Reassigned on every getView call to the row just inflated, so these only ever point at the
     * most recently built row.
     */
    private TextView            nameView;
    private TextView            codeView;
    private View                lineView;

    public CountryAdapter(ArrayList<Country> countries) {
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Country country = countries.get(position);
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_select_country, parent, false);
        nameView = (TextView) v.findViewById(R.id.select_country_name);
        codeView  = (TextView) v.findViewById(R.id.select_country_code);
        lineView  = v.findViewById(R.id.line_view);

        nameView.setText(TextUtils.isEmpty(country.name) ? "" : country.name);
        codeView.setText(TextUtils.isEmpty(country.code) ? "" : country.code);
        // no divider under the last entry
        if (position == countries.size() - 1) {
            lineView.setVisibility(View.INVISIBLE);
        } else {
            lineView.setVisibility(View.VISIBLE);
        }

        return v;
    }
}
