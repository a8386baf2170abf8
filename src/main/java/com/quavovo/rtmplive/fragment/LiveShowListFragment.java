/*
 * Fragment for a list of live shows mixed with banners. A LiveShowListPresenter built from the url
 * argument loads the shows, BannerManager supplies type-4 banners, and EventDispatcher events
 * registered under -4 trigger a full reload. Both registrations happen in onActivityCreated and
 * are removed in onDestroy. Every reload path (refresh, empty-area tap and event) requests banners
 * again with the list. onResult leaves banners out of the counts used for paging and the empty
 * state.
 */
package com.quavovo.rtmplive.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavovo.kushow.R;
import com.quavovo.kushow.api.BannerManager;
import com.quavovo.kushow.callback2.ActionListener;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.fragment.BaseListFragment;
import com.quavovo.kushow.model.Banner;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.NoDataView2;
import com.quavovo.rtmplive.adapter.LiveShowAdapter;
import com.quavovo.rtmplive.callback.LoadListener;
import com.quavovo.rtmplive.presenter.LiveShowListPresenter;

import java.util.ArrayList;

public class LiveShowListFragment extends BaseListFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener, EventDispatcher.EventCallback,ActionListener,BannerManager.BannerListener,LoadListener{

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LiveShowAdapter adapter;
    private LoadingTextView loadingView;
    private View emptyWrapper;

    private NoDataView2 noDataView;
    private LiveShowListPresenter presenter;
    /**
     * Paging start index, counting list rows only and excluding banners.
     */
    private int lastIndex=0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_live_show_list, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These registrations happen before the presenter check, so they exist even when no views
        // are built.
        EventDispatcher.getInstance().register(this, new int[]{-4});
        BannerManager.getInstance().addListener(this);
        if(presenter!=null){
            initViews();
            presenter.loadData(0);
            // Banners are requested together with the first page; onBannersLoaded uses only
            // results of type 4.
            BannerManager.getInstance().requestBanners(4);
        }
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if(args!=null){
            // Only the url argument is read here; registering as listener routes load outcomes to
            // onResult and onFinished.
            presenter=new LiveShowListPresenter(args.getString("url"));
            presenter.setListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations from onActivityCreated, so the singletons stop calling into
        // this fragment.
        EventDispatcher.getInstance().unregister(this);
        BannerManager.getInstance().removeListener(this);
    }

    private void initViews() {
        refreshLayout=(SwipeRefreshLayout)getView().findViewById(R.id.live_show_list_refresh);
        refreshLayout.setColorSchemeResources(R.color.green_3c);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnabled(false);
        adapter=new LiveShowAdapter(getActivity(),presenter.getItems());
        // The fragment is given to the adapter through setListener.
        adapter.setListener(this);
        recyclerView=(RecyclerView)getView().findViewById(R.id.live_show_list_recyclerview);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ListItemDecoration(this));
        loadingView=(LoadingTextView)getView().findViewById(R.id.loading);
        // Unlike ContributionFragment, the loading view is always shown at setup, because the list
        // starts empty.
        loadingView.show();
        emptyWrapper=getView().findViewById(R.id.wrapper_layout);
        emptyWrapper.setOnClickListener(this);
        noDataView=(NoDataView2)getView().findViewById(R.id.nodata);
        noDataView.setVisibility(View.GONE);
        noDataView.setNoDataText(R.string.nodata);

    }
    @Override
    public void onActionDone() {
        // Loads from lastIndex; the boolean result of loadData is not checked here.
        presenter.loadData(lastIndex);
    }

    @Override
    public void onRefresh() {
        if(!presenter.loadData(0)){
            onResult(false,-1);
        }
        BannerManager.getInstance().requestBanners(4);
        // hasMore goes back to true, so paging can continue after onFinished has switched it off.
        adapter.setHasMore(true);
    }

    @Override
    public void onResult(boolean succeed, int totalCount) {
        refreshLayout.setRefreshing(false);
        if(succeed){
            // On success the adapter rebuilds its rows before the counts below are read.
            adapter.refreshList();
            emptyWrapper.setClickable(false);
            // banners are not counted as loaded items
            lastIndex=adapter.getItemCount()-1-adapter.getBannerCount();
            // For example, 1 banner and 10 shows give 11 items and lastIndex 9, while a banner
            // alone gives -1, which is reset to 0.
            if(lastIndex==-1){
                lastIndex=0;
            }
        }
        // Banners are subtracted here too, so a list holding only banners still shows the empty
        // state.
        if(adapter.getItemCount()-adapter.getBannerCount()!=0){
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
        adapter.setHasMore(false);
    }

    @Override
    public void onClick(View v) {
            if(v==emptyWrapper){
                noDataView.setVisibility(View.GONE);
                emptyWrapper.setClickable(false);
                loadingView.show();
                // A refused request reports failure at once; banners are requested again either
                // way.
                if(!presenter.loadData(lastIndex)){
                    onResult(false,-1);
                }
                BannerManager.getInstance().requestBanners(4);
            }
    }

    @Override
    public void onEvent(EventDispatcher.ResponseEvent event) {
        // When the presenter refuses the reload, failure is reported at once; otherwise hasMore is
        // turned back on. With no presenter the else branch runs, and the adapter null check then
        // skips it.
        if(presenter!=null&&!presenter.loadData(0)){
            onResult(false,-1);
        }else{
            if(adapter!=null){
                adapter.setHasMore(true);
            }
        }
        BannerManager.getInstance().requestBanners(4);
    }

    @Override
    public void onBannersLoaded(boolean succeed, ArrayList<Banner> banners,int type) {
        if(succeed&&type==4){
            // The passed list is cleared straight after this call, so setBanners must keep
            // whatever entries it needs before returning.
            adapter.setBanners(banners);
            banners.clear();
        }
    }

}
