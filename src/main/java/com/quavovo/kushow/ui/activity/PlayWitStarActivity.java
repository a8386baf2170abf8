/*
 * Shows a list of star issues from the "idol.getIdolList" API. A cached response stored in
 * PreferenceStore under "save_activity_with_star" is rendered at once while a fresh request runs.
 * parseStarList turns the response into rows, expanding multi-video issues, and re-caches it when
 * the result is non-empty. When there are no rows, an empty view appears and a tap on the wrapper
 * layout retries the load. ConfigManager callbacks decide whether the vote button shows and which
 * URL it opens.
 */
package com.quavovo.kushow.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BaseWebViewActivity;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.api.ConfigManager;
import com.quavovo.kushow.model.PlayWithStarBean;
import com.quavovo.kushow.ui.adapter.PlayWithStarAdapter;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.PreferenceStore;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.NoDataView2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayWitStarActivity extends BasicActivity implements View.OnClickListener,
        ConfigManager.ConfigListener{

    LoadingTextView loadingView;
    private View wrapperLayout;
    private RecyclerView recyclerView;
    private ImageView voteButton;

    PlayWithStarAdapter adapter;
    private List<PlayWithStarBean> starList;
    /**
     * Set only by onConfigure when it gets a non-empty URL; otherwise it keeps its previous value,
     * possibly null, which the vote click passes on unchanged.
     */
    private String voteUrl ;
    private NoDataView2 noDataView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_with_star);

        ((RelativeLayout) findViewById(R.id.back)).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(R.string.idol_i_come);
        voteButton = (ImageView) findViewById(R.id.vote);
        voteButton.setOnClickListener(this);

        starList = new ArrayList<>();
        adapter = new PlayWithStarAdapter(this, starList);
        // The list has no paging, so the adapter is told from the start that no further rows
        // follow.
        adapter.setHasMore(false);
        recyclerView = (RecyclerView) findViewById(R.id.activity_play_with_star_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new PlayWithStarScrollListener(this));

        loadingView = (LoadingTextView) findViewById(R.id.loading);
        wrapperLayout = findViewById(R.id.wrapper_layout);
        wrapperLayout.setOnClickListener(this);
        noDataView= (NoDataView2) findViewById(R.id.nodata);
        noDataView.setVisibility(View.GONE);
        noDataView.setNoDataText(R.string.no_star);

        // The listener is registered before requestConfigure so that its onConfigure callback
        // reaches this activity.
        ConfigManager.getInstance().addListener(this);
        ConfigManager.getInstance().requestConfigure();
        // With a cached response, rows appear without the loading view; the network load below
        // still runs to refresh them.
        String cachedStarList = PreferenceStore.getInstance().getString("save_activity_with_star", null);
        if(cachedStarList != null) {
            parseStarList(cachedStarList);
        }else{
            loadingView.show();
        }
        loadStarList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConfigManager.getInstance().removeListener(this);
    }

    /**
     * Builds a GET request with the action, the current uid and token, and platform 1;
     * PlayWithStarResponseHandler receives the reply.
     */
    private void loadStarList() {
        RequestParams params = new RequestParams();
        params.put("action", "idol.getIdolList");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("platform", 1);
        // When sendRequest returns false, the loading view is hidden here, and the empty view
        // shows if adapter.getItemCount() returns 0.
        if(!RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.GET, params, new PlayWithStarResponseHandler(this), 0, null)){
            loadingView.hide();
            if(adapter.getItemCount()==0) {
                noDataView.showNoData();
                wrapperLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rows are rebuilt only when ResponseParser reports no error message; otherwise the error code
     * and message are shown in a toast.
     */
    void parseStarList(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            if (ResponseParser.getErrorMessage(obj).equals("")){
                JSONArray issues = ResponseParser.getResponseArray(obj);
                if(issues != null) {
                    List<PlayWithStarBean> tmpList = new ArrayList<>();
                    for(int i = 0; i < issues.length(); i++) {
                        tmpList.add(PlayWithStarBean.parseFromIssue(issues.getJSONObject(i)));
                    }
                    // An issue with status 1 gets one extra row per further video item
                    for(int i = 0; i < tmpList.size(); i++) {
                        PlayWithStarBean rootBean = tmpList.get(i);
                        if (rootBean.getStatus() == 1) {
                            int size = rootBean.getVideoItems().size();
                            // Inserts one copy after the root for each further video, carrying
                            // index j. For example, a root at i=2 with 3 videos adds rows at 3 and
                            // 4 with j=1 and j=2.
                            for (int j = 1; j < size; j++) {
                                tmpList.add(i + j, new PlayWithStarBean(rootBean.getVideoItems(), rootBean.getIssue_id(), null, rootBean.getStatus(), j));
                            }
                            // Skips past the inserted rows, so in the example the loop resumes at
                            // index 5. Math.max keeps an issue with no videos from moving i back
                            // by one, which would make the loop revisit the same row forever.
                            i = i + Math.max(0, size - 1);
                        }
                    }
                    starList.size();
                    starList.clear();
                    starList.addAll(tmpList);
                    adapter.notifyDataSetChanged();
                    if(starList.isEmpty()){
                        noDataView.showNoData();
                        wrapperLayout.setVisibility(View.VISIBLE);
                    }else {
                        // Only a non-empty result is cached, so an empty reply never replaces the
                        // last list that had rows.
                        PreferenceStore.getInstance().putString("save_activity_with_star", content);
                        wrapperLayout.setVisibility(View.GONE);
                    }
                }else{
                    // A null array keeps existing rows; the empty view shows only when adapter.getItemCount()
                    // returns 0.
                    if(adapter.getItemCount()==0) {
                        noDataView.showNoData();
                        wrapperLayout.setVisibility(View.VISIBLE);
                    }
                }
            }else{
                showToast(ResponseParser.getErrorCode(obj) + ":" + ResponseParser.getErrorMessage(obj));
                if(adapter.getItemCount()==0) {
                    noDataView.showNoData();
                    wrapperLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(getResources().getString(R.string.network_broken));
            if(adapter.getItemCount()==0) {
                noDataView.showNoData();
                wrapperLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onConfigure(int requestId, int result, String url) {
        if(result == 1) {
            voteButton.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(url)) {
                voteUrl = url;
            }
        }else if(result == 0){
            voteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.back:
                // Goes straight to the base back handling through super.onBackPressed.
                super.onBackPressed();
                break;
            // The wrapper is made visible only with the empty view, so this acts as a retry that
            // shows the loading view again.
            case R.id.wrapper_layout:
                loadingView.show();
                loadStarList();
                break;
            case R.id.vote:
                // Opens the configured vote page in the shared web view activity.
                Intent intent = new Intent(this, BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", voteUrl);
                startActivity(intent);
                break;
        }
    }
}
