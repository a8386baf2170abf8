/*
 * Wallet page with one button that leads to the task page. The layout is inflated in onCreateView,
 * and the button is wired up in onActivityCreated, once getView returns that layout.
 * WalletBeanClickListener handles the click.
 */
package com.quavovo.kushow.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quavovo.kushow.R;

/**
 * 钱包的跳转赚腰包fragment
 */
public class WalletBeanFragment extends Fragment {
    private Button beanButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wallet_bean, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // 赚腰包点击按钮
        beanButton = (Button) getView().findViewById(R.id.bean_button);
        // The listener holds this fragment so it can read strings and start the web view activity.
        beanButton.setOnClickListener(new WalletBeanClickListener(this));
    }
}
