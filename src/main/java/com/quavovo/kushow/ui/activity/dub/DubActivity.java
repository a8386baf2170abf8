/*
 * Lists dubs from DubManager's hot music feed in pages and opens a work list for the tapped dub.
 * onCreate registers the activity as a DubManager listener, builds the views and calls
 * loadDubs(0). Replies arrive in onHotMusicLoaded, which matches each reply to the pending offset
 * held in page. It then replaces or extends the dubs list that the DubAdapter shares. The
 * adapter's onActionDone asks for the next page at the current list size, and tapping the no-data
 * view retries from offset 0. The launching intent's action picks targetActivity, which the
 * adapter receives and which decides what back does.
 */
package com.quavovo.kushow.ui.activity.dub;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.adapter.DubAdapter;
import com.quavovo.kushow.api.DubManager;
import com.quavovo.kushow.callback2.ActionListener;
import com.quavovo.kushow.model.Dub;
import com.quavovo.kushow.ui.activity.WorkListActivity;
import com.quavovo.kushow.ui.activity.main.MainActivity;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.views.NoDataView2;

import java.util.ArrayList;

public class DubActivity extends BasicActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ActionListener, DubManager.DubListener {
    private ListView listView;
    private DubAdapter adapter;
    private ArrayList<Dub> dubs;
    private LoadingTextView loadingView;
    private FrameLayout container;
    private NoDataView2 noDataView;
    /**
     * Offset of the request awaiting a reply, or -1 once that reply has been handled.
     */
    private int page;
    /**
     * Defaults to MainActivity and becomes MouthShowActivity when the intent action is
     * "from_mouth_show".
     */
    public Class targetActivity = MainActivity.class;
    /**
     * True while the pending request appends to the list rather than replacing it.
     */
    private boolean isLoadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub);
        TitleBarHelper.setup(getToolbar(), this, R.string.dub_lib, backClickListener);
        // Register before the first load so its onHotMusicLoaded callback is received; removed in
        // onDestroy.
        DubManager.getInstance().addListener(this);
        initViews();
        initData();

        // Keeps the screen on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DubManager.getInstance().removeListener(this);
    }

    private void initViews() {
        container = (FrameLayout) findViewById(R.id.frame_layout);

        noDataView = (NoDataView2) findViewById(R.id.dub_no_data_view);
        noDataView = (NoDataView2) findViewById(R.id.dub_no_data_view);
        // Hidden until a load fails or comes back empty.
        noDataView.setVisibility(View.GONE);
        // Tapping the no-data view retries through onClick.
        noDataView.setOnClickListener(this);

        // The loading view is created in code and centred in the frame container.
        loadingView = new LoadingTextView(this);
        loadingView.setImageSrc(R.drawable.loading);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        container.addView(loadingView, param);

        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
    }

    private void initData() {
        String action = getIntent().getAction();
        // The null check comes first because an intent may carry no action.
        if ((null != action) && (action.equals("from_mouth_show"))) {
            targetActivity = MouthShowActivity.class;
        }
        loadingView.show();
        dubs = new ArrayList();
        // The adapter gets the same dubs list object, so changes to this.dubs followed by
        // notifyDataSetChanged show up in the list.
        adapter = new DubAdapter(this, this, targetActivity, dubs);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        loadDubs(0);
    }

    private void loadDubs(int offset) {
        // Remembers which request is pending so onHotMusicLoaded can drop responses for other offsets.
        page = offset;
        // Offset 0 means a fresh load that replaces the list, and any other offset appends.
        isLoadingMore = offset != 0;
        // A false return means no request was sent, so the failure UI is shown straight away.
        if (!DubManager.getInstance().loadHotMusic(offset)) {
            MessageToast.showResource(this, R.string.net_is_invalid_tip);
            loadingView.hide();
            noDataView.showLoadFailed();
        }
    }

    @Override
    public void onHotMusicLoaded(int requestPage, ArrayList<Dub> dubs) {
        // Replies for other offsets are ignored. Setting page to -1 also drops any second reply
        // for the same offset.
        if (requestPage == page) {
            page = -1;
            loadingView.hide();
            // A null list only hides the loading view and leaves the data as it was.
            if (dubs != null) {
                if (dubs.size() == 0) {
                    // An empty page shows the no-data view only if nothing was loaded before.
                    if (this.dubs.size() <= 0) {
                        noDataView.showNoData();
                    }
                    adapter.setHasMore(false);
                } else {
                    // Exactly 20 items is treated as a full page, so more may exist. For example,
                    // 20 items set hasMore to true and 13 set it to false.
                    if (dubs.size() == 20) {
                        adapter.setHasMore(true);
                    } else {
                        adapter.setHasMore(false);
                    }
                    noDataView.hide();
                }
                if (dubs.size() != 0) {
                    for (int i = 0; i < dubs.size(); i++)
                        System.out.println("dub 的name=" + dubs.get(i).mName);
                    // On a fresh load the old items are dropped before the new ones are added.
                    if (!isLoadingMore) {
                        this.dubs.clear();
                    }
                    this.dubs.addAll(dubs);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDownloadProgress(int musicId, int progress) {

    }

    @Override
    public void onDownloadFinished(int musicId, boolean success) {

    }

    @Override
    public void onDubInfoLoaded(Dub dub) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row position indexes dubs directly, and the dub's id goes to WorkListActivity as
        // "extra_dub_id".
        Dub dub = dubs.get(position);
        Intent intent = new Intent(this, WorkListActivity.class);
        intent.putExtra("extra_dub_id", dub.mId);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        noDataView.hide();
        MessageToast.showText(this, "繼續加載");
        loadingView.show();
        loadDubs(0);
    }

    @Override
    protected void goBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With MainActivity the activity just finishes. With MouthShowActivity it sets result code
        // 17 and then finishes. Any other target leaves the activity open.
        if (targetActivity == MainActivity.class)
            finish();
        else if (targetActivity == MouthShowActivity.class) {
            setResult(17, null);
            finish();
        }
    }

    @Override
    public void onActionDone() {
        isLoadingMore = true;
        loadDubs(dubs.size());
    }

}
