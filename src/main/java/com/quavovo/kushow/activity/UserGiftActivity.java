/*
 * Shows the gifts a user has received in a grid, under a header that shows the total amount. The
 * list comes from the "extra_gift_list" intent extra when that is non-empty, and the total is then
 * summed here. Otherwise GiftManager.loadUserGiftRank is called for the uid in "extra_my_uid", and
 * its answer arrives in onUserRankLoaded. Both paths end in showGifts. The GiftManager listener
 * added in onCreate is removed in onDestroy.
 */
package com.quavovo.kushow.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.adapter.UserGiftAdapter;
import com.quavovo.kushow.model.FriendsSongGiftItem;
import com.quavovo.kushow.model.FriendsSongMenuGiftItem;
import com.quavovo.kushow.util.GiftManager;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.views.NoDataView2;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserGiftActivity extends BasicActivity implements View.OnClickListener, GiftManager.GiftListener {

    private int myUid;
    private ArrayList<FriendsSongMenuGiftItem> gifts;
    private UserGiftAdapter giftAdapter;
    private GridView giftGrid;
    private NoDataView2 noDataView;
    private TextView topTipView;
    private LoadingTextView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_gifts);
        TitleBarHelper.setup(getToolbar(), this, R.string.gifts_box, backClickListener);
        GiftManager.getInstance().addListener(this);
        myUid = getIntent().getIntExtra("extra_my_uid", 0);
        findViews();
        loadGifts();
    }

    private void findViews() {
        topTipView = findViewById(R.id.user_gift_top_tip);
        giftGrid = findViewById(R.id.gift_gridview);
        noDataView = findViewById(R.id.giftbox_nodata);
        noDataView.setOnClickListener(this);
        noDataView.setNoDataText(R.string.obtain_gift_null);
        loadingView = findViewById(R.id.user_gift_loading);
    }

    private void loadGifts() {
        // 获取数据
        gifts = new ArrayList<>();
        giftAdapter = new UserGiftAdapter(gifts);
        giftGrid.setAdapter(giftAdapter);
        loadingView.show();
        ArrayList<FriendsSongMenuGiftItem> giftList = (ArrayList<FriendsSongMenuGiftItem>) getIntent().getSerializableExtra("extra_gift_list");
        if (giftList != null && giftList.size() > 0) {
            loadingView.hide();
            // Example: two items with mAmount 3 and 5 give a header total of 8.
            int total = 0;
            for (int i = 0; i < giftList.size(); i++) {
                FriendsSongMenuGiftItem item = giftList.get(i);
                total += item.mAmount;
            }
            showGifts(giftList, total);
        } else {
            // Without a connection no request is made, and the toast and load-failed view are
            // shown instead.
            if (NetworkUtils.isNetworkConnected()) {
                GiftManager.getInstance().loadUserGiftRank(myUid);
            } else {
                MessageToast.showResource(this, R.string.net_is_invalid_tip);
                loadingView.hide();
                noDataView.showLoadFailed();
            }
        }
    }

    @Override
    public void onGiftMenuLoaded(boolean success, ArrayList<FriendsSongMenuGiftItem> gifts, ArrayList<FriendsSongMenuGiftItem> vips) {

    }

    @Override
    public void onGiftSent(int returnCode, JSONObject extraResponse, int songId, int giftId, int count) {

    }

    @Override
    public void onRankLoaded(boolean success, ArrayList<FriendsSongGiftItem> rankResults) {

    }

    @Override
    public void onUserRankLoaded(boolean success, ArrayList<FriendsSongMenuGiftItem> results, int amount, int myRank) {
        loadingView.hide();
        // Success with a null or empty list shows the no-data view, and failure shows the
        // load-failed view.
        if (success) {
            if (results != null && results.size() > 0) {
                showGifts(results, amount);
            } else {
                noDataView.showNoData();
            }
        } else {
            noDataView.showLoadFailed();
        }
    }

    private void showGifts(ArrayList<FriendsSongMenuGiftItem> results, int amount) {
        giftGrid.setVisibility(View.VISIBLE);
        noDataView.hide();
        // setText resets the header before the two appends, so repeated calls do not pile up text.
        // The amount is coloured by one span covering the whole number.
        topTipView.setText(R.string.medal_top_1);
        SpannableString spannableString = new SpannableString(String.valueOf(amount));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFF27C2A3);
        spannableString.setSpan(colorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        topTipView.append(spannableString);
        topTipView.append(getResources().getString(R.string.gift_top_2));
        // The list given to the adapter in loadGifts is refilled in place, then the adapter is
        // notified.
        gifts.clear();
        gifts.addAll(results);
        giftAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GiftManager.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the no-data image reloads, rebuilding the list and the adapter.
            case R.id.layout_no_data_img:
                loadGifts();
                break;
        }
    }
}
