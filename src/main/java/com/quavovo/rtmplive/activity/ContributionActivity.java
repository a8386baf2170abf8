/*
 * Shows the contribution ranking for the uid passed in the intent, paged through a
 * DevoteUserPresenter that owns the item list. The adapter is built on presenter.getItems(), so
 * pages the presenter loads appear in the list. The presenter reports back through onResult and
 * onFinished. Reaching the end of the list calls onActionDone for the next page. A false return
 * from loadData is turned into onResult(false, -1), the same path as a failed request.
 * wrapperLayout doubles as the retry target and is clickable only while the failure panel is
 * showing.
 */
package com.quavovo.rtmplive.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.callback2.ActionListener;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.NoDataView2;
import com.quavovo.rtmplive.adapter.ContributionRankAdapter;
import com.quavovo.rtmplive.callback.LoadListener;
import com.quavovo.rtmplive.presenter.DevoteUserPresenter;

public class ContributionActivity extends BasicActivity implements View.OnClickListener, ActionListener, LoadListener {
    /**
     * Package-visible, like paint, because ContributionItemDecoration reads this view's width and
     * that paint to draw the row dividers.
     */
    RecyclerView recyclerView;
    Paint paint;
    private ContributionRankAdapter adapter;
    private View wrapperLayout;
    private LoadingTextView loadingView;
    private NoDataView2 noDataView;
    /**
     * Start index for the next loadData call. It stays 0 until a load succeeds, and both paging
     * and retry resume from it.
     */
    private int lastIndex = 0;
    private TextView noTicketsText;
    private int uid;
    private DevoteUserPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribution);
        TitleBarHelper.setup((Toolbar) findViewById(R.id.tool_bar), this, R.string.contribution,
                backClickListener);
        // Defaults to 0 when the intent carries no uid.
        uid = getIntent().getIntExtra("uid", 0);
        presenter = new DevoteUserPresenter(uid, ApiUrls.indexUrl);
        presenter.setListener(this);
        // Must come after the presenter is set up, because the adapter is built on
        // presenter.getItems().
        initViews();
        if (!presenter.loadData(0)) {
            onResult(false, -1);
        }
    }

    private void initViews() {
        paint = new Paint();
        paint.setColor(0xFFD9D9D9);

        adapter = new ContributionRankAdapter(this, presenter.getItems());
        adapter.setListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.contribution_rv);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ContributionItemDecoration(this));

        loadingView = (LoadingTextView) findViewById(R.id.loading);
        loadingView.show();
        noTicketsText = (TextView) findViewById(R.id.contribution_no_tickets);

        wrapperLayout = findViewById(R.id.wrapper_layout);
        wrapperLayout.setOnClickListener(this);
        noDataView = (NoDataView2) findViewById(R.id.nodata);
        noDataView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == wrapperLayout) {
            noDataView.setVisibility(View.GONE);
            // Clicking stays disabled until onResult shows the failure panel again, so repeated
            // taps cannot start overlapping requests.
            wrapperLayout.setClickable(false);
            loadingView.show();
            if (!presenter.loadData(lastIndex)) {
                onResult(false, -1);
            }
        }
    }

    /**
     * Loads the next page from lastIndex. onFinished marks the list as complete.
     */
    @Override
    public void onActionDone() {
        presenter.loadData(lastIndex);
        adapter.setHasMore(true);
    }

    /**
     * totalCount -1 marks a failure and shows the retry panel when the list is empty. Any other
     * value with an empty list means an empty ranking, which shows noTicketsText and hides the
     * retry panel.
     */
    @Override
    public void onResult(boolean success, int totalCount) {
        if (success) {
            adapter.setTicketCount(totalCount);
            wrapperLayout.setClickable(false);
            wrapperLayout.setVisibility(View.GONE);
            // Derived from the adapter count after each success: with 21 items reported, the next
            // load starts at 20.
            lastIndex = adapter.getItemCount() - 1;
        }
        // A failure while items are already shown leaves the list as it is and only hides the
        // loading view below.
        if (adapter.getItemCount() != 0) {
            noDataView.setVisibility(View.GONE);
        } else if (totalCount != -1) {
            noTicketsText.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            wrapperLayout.setClickable(false);
            wrapperLayout.setVisibility(View.GONE);
        } else {
            noDataView.showLoadFailed();
            wrapperLayout.setClickable(true);
            wrapperLayout.setVisibility(View.VISIBLE);
        }
        loadingView.hide();
    }

    @Override
    public void onFinished() {
        adapter.setHasMore(false);
    }
}
