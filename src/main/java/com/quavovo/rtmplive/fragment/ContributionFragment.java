/*
 * Fragment that lists contribution entries loaded by a ContributionPresenter, which setArguments
 * builds from the url, rid and type values in the Bundle. setArguments must therefore run before
 * onActivityCreated; without a presenter, neither the views nor the first load are set up. After
 * each load, the presenter calls onResult, which updates the adapter's counts, the paging index
 * and the empty-state view. Taps on the empty area and onActionDone load from lastIndex, while
 * pull-to-refresh reloads from 0.
 */
package com.quavovo.rtmplive.fragment;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavovo.kushow.R;
import com.quavovo.kushow.callback2.ActionListener;
import com.quavovo.kushow.fragment.BaseListFragment;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.NoDataView2;
import com.quavovo.rtmplive.adapter.ContributionDialogAdapter;
import com.quavovo.rtmplive.callback.LoadListener;
import com.quavovo.rtmplive.presenter.ContributionPresenter;

public class ContributionFragment extends BaseListFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener,ActionListener,LoadListener{

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ContributionDialogAdapter adapter;
    private LoadingTextView loadingView;
    private View emptyWrapper;

    private NoDataView2 noDataView;
    private ContributionPresenter presenter;
    /**
     * Taken from "mType"; values 1 and 0 pick the watcher and shower empty-state texts.
     */
    private int listType;
    private int showType;
    /**
     * Taken from "mType_show" and passed to both the presenter and the adapter. A value of 1
     * selects the gift wording and any other value the flower wording.
     */
    private int itemKind;
    /**
     * Start index for the next load. After a successful result it is the adapter item count minus
     * one, and it is never negative.
     */
    private int lastIndex=0;
    private Paint dividerPaint;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dialog_contribution, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views, divider paint and first load, from index 0, are created only when
        // setArguments has supplied a presenter.
        if(presenter!=null){
            dividerPaint=new Paint();
            dividerPaint.setColor(0xffd9d9d9);
            initViews();
            presenter.loadData(0);
        }
    }

    /**
     * Non-static inner decoration that uses the fragment's recyclerView and dividerPaint. It draws
     * a 0.334 dp high strip from 48 dp in on the left to the list's right edge.
     */
    public class DividerDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            // thin divider above every item except the first
            for (int i = 1; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                // getChildAt returns attached views, so index 1 is the second visible row, not
                // adapter position 1. For example, with rows at tops 0, 120 and 240 px, strips are
                // drawn at 120 and 240.
                c.drawRect(DisplayUtil.dpToPxFloat(getActivity(), 48), view.getTop(), recyclerView.getWidth(), view.getTop() + DisplayUtil.dpToPxFloat(getActivity(), 0.334f), dividerPaint);
            }
        }
    }
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if(args!=null){
            listType=args.getInt("mType");
            showType=args.getInt("type");
            itemKind=args.getInt("mType_show");
            // A null Bundle leaves the presenter null. Registering this fragment as listener lets
            // onResult and onFinished receive load outcomes.
            presenter=new ContributionPresenter(args.getString("url"),args.getInt("rid"),showType,itemKind);
            presenter.setListener(this);
        }
    }
    /**
     * Needs getView(), so it can only run after onCreateView has inflated the layout.
     */
    private void initViews() {
        refreshLayout=(SwipeRefreshLayout)getView().findViewById(R.id.live_show_list_refresh);
        refreshLayout.setColorSchemeResources(R.color.green_3c);
        refreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh stays off until onResult finds at least one row.
        refreshLayout.setEnabled(false);
        adapter=new ContributionDialogAdapter(getActivity(),presenter.getItems(),itemKind);
        // hasMore is only ever set to false in this fragment, both here and in onFinished.
        adapter.setHasMore(false);
        recyclerView=(RecyclerView)getView().findViewById(R.id.live_show_list_recyclerview);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration());
        loadingView=(LoadingTextView)getView().findViewById(R.id.loading);
        emptyWrapper=getView().findViewById(R.id.wrapper_layout);
        emptyWrapper.setOnClickListener(this);
        noDataView=(NoDataView2)getView().findViewById(R.id.nodata);
        noDataView.setVisibility(View.GONE);
        // listType 1 and 0 each set an empty-state text; any other value keeps NoDataView2's
        // default text. itemKind 1 inserts the gift string and any other value the flower string.
        if(listType==1){
            noDataView.setNoDataText(String.format(getString(R.string.no_data4watcher), itemKind == 1?getString(R.string.gift):getString(R.string.flower)));
        }
        if(listType==0){
            noDataView.setNoDataText(String.format(getString(R.string.no_data4shower),itemKind==1?getString(R.string.gift):getString(R.string.flower)));
        }
        // The loading view is shown only while the presenter holds no items. When items are
        // already present, for example after views are rebuilt, it stays hidden.
        if(presenter.getItems()==null||presenter.getItems().size()<1){
            loadingView.show();
        }else{
            loadingView.hide();
        }

    }
    @Override
    public void onActionDone() {
        // The boolean result of loadData is not checked here, unlike in onRefresh and onClick.
        presenter.loadData(lastIndex);
    }

    @Override
    public void onRefresh() {
        // A false return from loadData is treated as an immediate failure with totalCount -1, so
        // the refresh spinner stops at once.
        if(!presenter.loadData(0)){
            onResult(false,-1);
        }
    }

    @Override
    public void onResult(boolean succeed, int totalCount) {
        refreshLayout.setRefreshing(false);
        if(succeed){
            // The header counts come from the first item's coins and flowers, or 0 and 0 when the
            // list is empty.
            if(presenter.getItems().size()>0)
            adapter.setCounts(presenter.getItems().get(0).getCoins(),presenter.getItems().get(0).getFlowers());
            else
                adapter.setCounts(0,0);
            // The empty area stays non-tappable while data is present, which prevents duplicate
            // retries.
            emptyWrapper.setClickable(false);
            // For example, 20 rows give lastIndex 19, while 0 rows give -1, which is raised to 0
            // below.
            lastIndex=adapter.getItemCount()-1;
            if(lastIndex==-1){
                lastIndex=0;
            }
        }
        // Also runs on failure, so rows from earlier loads stay visible. On an empty list,
        // totalCount -1 shows load failed and any other value shows no data.
        if(adapter.getItemCount()!=0){
            refreshLayout.setEnabled(true);
            noDataView.setVisibility(View.GONE);
        }else{
            refreshLayout.setEnabled(false);
            if(totalCount==-1){
                noDataView.showLoadFailed();
            }else{
                noDataView.showNoData();
            }
            emptyWrapper.setClickable(true);
        }
        loadingView.hide();
    }

    @Override
    public void onFinished() {
        // Called by the presenter through LoadListener; it keeps hasMore false.
        adapter.setHasMore(false);
    }
    @Override
    public void onClick(View v) {
            // Only the empty-area wrapper reacts, and it is clickable only while the list is
            // empty. A tap hides the message, shows the loading view and retries from lastIndex; a
            // refused request reports failure at once.
            if(v==emptyWrapper){
                noDataView.setVisibility(View.GONE);
                emptyWrapper.setClickable(false);
                loadingView.show();
                if(!presenter.loadData(lastIndex)){
                    onResult(false, -1);
                }
            }
    }
}
