/*
 * Adapts a list of coin products to list rows, inflating a row layout with a name text and a price
 * text and reusing rows through a view holder kept in each row's tag.
 */
package com.quavovo.kushow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.model.CoinProduct;

import java.util.ArrayList;

public class CoinProductAdapter extends BaseAdapter {

    private ArrayList<CoinProduct> products;

    private Context context;

    public CoinProductAdapter(Context context, ArrayList<CoinProduct> products) {
        this.products = products;
        this.context = context;
    }
    @Override
    public int getCount() {
        // The list is read directly, so it must be non-null.
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CoinProductViewHolder holder;
        if (convertView == null) {
            holder = new CoinProductViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.include_wallet_coinproduct, parent, false);
            holder.nameText = (TextView)convertView.findViewById(R.id.coin_name);
            holder.priceText = (TextView)convertView.findViewById(R.id.coin_money);
            // The holder rides on the row's tag so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (CoinProductViewHolder)convertView.getTag();
        }

        // Both texts are overwritten on every call, so a recycled row does not keep the previous
        // product's values.
        holder.nameText.setText(products.get(position).productName);
        holder.priceText.setText(products.get(position).productPrice);
        return convertView;
    }

    private class CoinProductViewHolder {
        TextView nameText;
        TextView priceText;
    }
}
