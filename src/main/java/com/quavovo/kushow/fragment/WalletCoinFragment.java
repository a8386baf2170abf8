/*
 * Wallet page that lists coin products in a grid and reports the user's pick to its host activity.
 * The host must implement OnCoinSelectedListener, since onAttach casts the context to it. The page
 * starts in a loading state and waits for the host to call showProducts. A null or empty list
 * shows a failed state; tapping it shows loading again and asks the host to retry.
 */
package com.quavovo.kushow.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.adapter.CoinProductAdapter;
import com.quavovo.kushow.model.CoinProduct;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.NoDataView2;

import java.util.ArrayList;

/**
 * 钱包的金币列表fragment
 */
public class WalletCoinFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Implemented by the host activity: onRetry follows a tap on the failed state, and
     * onProductSelected gets the id of the tapped product.
     */
    public interface OnCoinSelectedListener {
        /**
         * 点击重试
         */
        public void onRetry();

        /**
         * 选择金币充值
         *
         * @param productId 金币产品id
         */
        public void onProductSelected(String productId);
    }

    private TextView uidTextView;
    private GridView gridView;
    private View tipLayout;
    /**
     * Package-private so the retry listener can switch from the failed state back to loading.
     */
    NoDataView2 noDataView;
    LoadingTextView loadingView;

    /**
     * Cleared in onDetach, so every caller checks it for null first.
     */
    public OnCoinSelectedListener listener;
    private ArrayList<CoinProduct> products;
    private CoinProductAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host does not implement the interface.
        listener = (OnCoinSelectedListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wallet_coin, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        uidTextView = (TextView) getView().findViewById(R.id.wallet_uid);
        tipLayout = getView().findViewById(R.id.wallet_tip_layout);
        loadingView = (LoadingTextView) getView().findViewById(R.id.wallet_loading);
        noDataView = (NoDataView2) getView().findViewById(R.id.wallet_no_data);

        uidTextView.setOnClickListener(new WalletCoinUidClickListener(this));
        noDataView.setOnClickListener(new WalletCoinNoDataClickListener(this));

        gridView = (GridView) getView().findViewById(R.id.coin_grid_view);
        products = new ArrayList<CoinProduct>();
        adapter = new CoinProductAdapter(getActivity(), products);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        loadingView.show();
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    public void showProducts(ArrayList<CoinProduct> productList) {
        loadingView.hide();
        // A non-empty list is appended to the items already there, so a second call adds to what
        // is shown.
        if (productList != null && productList.size() > 0) {
            products.addAll(productList);
            adapter.notifyDataSetChanged();

            // 显示提示和 uid
            tipLayout.setVisibility(View.VISIBLE);
            // The underline marks the uid text as tappable; a tap opens a user space.
            uidTextView.getPaint().setUnderlineText(true);
        } else {
            noDataView.showLoadFailed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // position indexes products, the same list the adapter shows.
            listener.onProductSelected(products.get(position).productId);
        }
    }
}
