/*
 * Lets the user pick a zone from two grids, then acts on the pick according to the "extra_type"
 * intent extra, which defaults to 1. requestZoneList asks the server for the zone list through
 * ZoneListResponseHandler. fillZoneGrids puts the first twZoneCount entries of zones in twGrid and
 * the rest in otherGrid, and gives each view its index in zones as its id. On a click, selectZone
 * turns that id into checkedIndex. Type 1 then sends a zone update and waits for event 401, type 2
 * returns the name through finishWithZone, and type 3 returns the name and id at once.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.Zone;
import com.quavovo.kushow.task.UserInfoUpdateTask;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.views.NoDataView2;

import java.util.ArrayList;

public class SelectZoneActivity extends BasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener, EventDispatcher.EventCallback {
    private RelativeLayout rootLayout;
    /**
     * Stays -1 until the first selectZone call; after that it is the index in zones of the last
     * picked zone, whose mIsCheck is true.
     */
    private int checkedIndex = -1;
    LoadingTextView loadingView;
    NoDataView2 noDataView;
    ArrayList<Zone> zones;
    private TextView selectedView;
    /**
     * Read from "extra_type" in onCreate: 1 updates the user's zone on the server, 2 returns the
     * name and 3 returns the name and id. Any other value sets no title bar, and a click only
     * restyles the cell and updates checkedIndex.
     */
    private int zoneType = 0;
    private String selectedZoneName;
    private String extraName;

    TextView twTitleView;
    TextView otherTitleView;
    private GridLayout twGrid;
    private GridLayout otherGrid;
    /**
     * The number of leading entries in zones that go to twGrid; the remaining entries go to
     * otherGrid.
     */
    int twZoneCount;
    int otherZoneCount;
    private int columnCount = 4;
    /**
     * The index in zones from which fillZoneGrids counts columns when it places cells in
     * otherGrid.
     */
    private int otherStartIndex = 22;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_zone);
        zoneType = getIntent().getIntExtra("extra_type", 1);
        switch (zoneType) {
            case 1:
                // Only type 1 listens for event 401, the reply to the zone update sent from
                // onClick.
                EventDispatcher.getInstance().register(this, new int[]{401});
                extraName = getIntent().getStringExtra("extra_name");
                TitleBarHelper.setup(getToolbar(), this, R.string.select_zone, backClickListener);
                break;
            case 2:
                extraName = getIntent().getStringExtra("extra_name");
                TitleBarHelper.setup(getToolbar(), this, R.string.select_zone_rank, backClickListener);
                break;
            case 3:
                extraName = getIntent().getStringExtra("extra_name");
                TitleBarHelper.setup(getToolbar(), this, R.string.zone, backClickListener);
                break;
        }
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, which happens only for type 1.
        if (zoneType == 1) {
            EventDispatcher.getInstance().unregister(this);
        }
    }

    private void initViews() {
        // Found first, because addLoadingView adds the loading view to this layout.
        rootLayout = findViewById(R.id.select_zone_rlayout);
        addLoadingView();
        noDataView = findViewById(R.id.nodata);
        noDataView.setVisibility(View.GONE);
        noDataView.setOnClickListener(this);
        zones = new ArrayList<Zone>();

        // The passed "extra_name" becomes the first pick only when cached user info exists.
        // Otherwise, or when that name is empty, a fixed default zone name is highlighted.
        if (UserInfoCache.getInstance().getMyUserInfo() != null) {
            selectedZoneName = extraName;
        }
        if (TextUtils.isEmpty(selectedZoneName)) {
            selectedZoneName = "台北市";
        }

        twTitleView = findViewById(R.id.activity_select_zone_title_tw).findViewById(R.id.include_title_tv);
        otherTitleView = findViewById(R.id.activity_select_zone_title_other).findViewById(R.id.include_title_tv);

        // Both grids share this one params object, which sets 13dp side margins and a 16dp top
        // margin.
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gridParams.setMargins(DisplayUtil.dpToPx(this, 13), DisplayUtil.dpToPx(this, 16), DisplayUtil.dpToPx(this, 13), 0);

        twGrid = findViewById(R.id.activity_select_zone_grid_tw);
        otherGrid = findViewById(R.id.activity_select_zone_grid_other);

        twGrid.setLayoutParams(gridParams);
        otherGrid.setLayoutParams(gridParams);
    }

    private void addLoadingView() {
        loadingView = new LoadingTextView(this);
        loadingView.setImageSrc(R.drawable.loading);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(params);
        rootLayout.addView(loadingView);
    }

    /**
     * Expects zones to hold at least twZoneCount entries, or zones.get throws. Each cell is a
     * fixed-size TextView built by createZoneView, and its margins depend on which column it falls
     * in.
     */
    final void fillZoneGrids() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int itemWidth = getResources().getDimensionPixelSize(R.dimen._236px);
        int itemHeight = getResources().getDimensionPixelSize(R.dimen._90px);
        // Half of the free width per column gap, since each neighbouring cell gives columnMargin.
        // Example: width 1080, item 236, 13dp = 39 gives (1080 - 944 - 78) / 3 / 2 = 9 with
        // integer division. This goes negative on screens narrower than the cells.
        int columnMargin = (screenWidth - itemWidth * columnCount - DisplayUtil.dpToPx(this, 13) * 2) / (columnCount - 1) / 2;
        int rowMargin = getResources().getDimensionPixelSize(R.dimen._22px);

        // Example for the first grid: i = 5 falls in column 1 and gets both side margins, while i
        // = 7 falls in column 3 and gets no right margin.
        for (int i = 0; i < twZoneCount; i++) {
            Zone zone = zones.get(i);
            TextView zoneView = createZoneView(zone, i);
            if (zoneType == 1 || zoneType == 3) {
                highlightSelected(zone, zoneView);
            }

            GridLayout.LayoutParams zoneViewParams = new GridLayout.LayoutParams();
            zoneViewParams.width = itemWidth;
            zoneViewParams.height = itemHeight;
            // A cell at i % columnCount == 0 starts a row and gets no left margin. rowMargin is
            // applied above and below every cell.
            if (i % columnCount == 0) {
                zoneViewParams.setMargins(0, rowMargin, columnMargin, rowMargin);
            } else if (i % columnCount == columnCount - 1) {
                zoneViewParams.setMargins(columnMargin, rowMargin, 0, rowMargin);
            } else {
                zoneViewParams.setMargins(columnMargin, rowMargin, columnMargin, rowMargin);
            }

            twGrid.addView(zoneView, zoneViewParams);
        }
        // Columns in the second grid are counted from otherStartIndex. With twZoneCount 22, i = 22
        // is column 0 and i = 25 is column 3. The edge margins match the grid's real columns only
        // while twZoneCount minus 22 is a multiple of columnCount.
        for (int i = twZoneCount; i < zones.size(); i++) {
            Zone zone = zones.get(i);
            TextView zoneView = createZoneView(zone, i);
            if (zoneType == 1 || zoneType == 3) {
                highlightSelected(zone, zoneView);
            }

            GridLayout.LayoutParams zoneViewParams = new GridLayout.LayoutParams();
            zoneViewParams.width = itemWidth;
            zoneViewParams.height = itemHeight;
            if ((i - otherStartIndex) % columnCount == 0) {
                zoneViewParams.setMargins(0, rowMargin, columnMargin, rowMargin);
            } else if ((i - otherStartIndex) % columnCount == columnCount - 1) {
                zoneViewParams.setMargins(columnMargin, rowMargin, 0, rowMargin);
            } else {
                zoneViewParams.setMargins(columnMargin, rowMargin, columnMargin, rowMargin);
            }
            otherGrid.addView(zoneView, zoneViewParams);
        }
    }

    private void highlightSelected(Zone zone, TextView zoneView) {
        // Both names are trimmed before comparing. The match becomes selectedView so that the next
        // click can reset its look; if several zones share a name, the last one drawn wins.
        if (selectedZoneName != null && selectedZoneName.trim().equals(zone.mName.trim())) {
            selectedView = zoneView;
            selectedView.setTextColor(getResources().getColor(R.color.bg_theme_green));
            selectedView.setBackgroundResource(R.drawable.shape_lightgray_btn_pressed_stroke);
        }
    }

    private TextView createZoneView(Zone zone, int id) {
        // The id is the zone's index in zones, which onClick passes to selectZone. The stroked
        // background marks an exact, untrimmed match with extraName, while highlightSelected may
        // also add the green text colour.
        TextView zoneView = new TextView(this);
        zoneView.setGravity(Gravity.CENTER);
        zoneView.setText(zone.mName);
        zoneView.setTextColor(getResources().getColor(R.color.font_dark_gray_6));
        if (zone.mName.equals(extraName)) {
            zoneView.setBackgroundResource(R.drawable.shape_lightgray_btn_pressed_stroke);
        } else {
            zoneView.setBackgroundResource(R.drawable.shape_lightgray_btn_normal);
        }
        zoneView.setTextSize(14);
        zoneView.setOnClickListener(this);
        zoneView.setId(id);
        return zoneView;
    }

    @Override
    public void onClick(View v) {
        // Zone views carry their index as id, so a click on one reaches the default branch.
        switch (v.getId()) {
            case R.id.layout_no_data_img:
                noDataView.hide();
                loadData();
                break;
            default:
                // Resets the previous pick to the normal look before styling the clicked view, so
                // only one cell looks selected.
                if (selectedView != null) {
                    selectedView.setTextColor(getResources().getColor(R.color.font_dark_gray_6));
                    selectedView.setBackgroundResource(R.drawable.shape_lightgray_btn_normal);
                }
                v.setBackgroundResource(R.drawable.shape_lightgray_btn_pressed_stroke);
                selectedView = (TextView) v;
                selectedView.setTextColor(getResources().getColor(R.color.bg_theme_green));
                // selectZone sets checkedIndex to this id, which the branches below read; for type
                // 2 it has already finished the activity with the result.
                selectZone(v.getId(), true);
                if (zoneType == 1) {
                    loadingView.show();
                    Zone zone = zones.get(checkedIndex);
                    if (zone.mName != null && zone.mName.equals(selectedZoneName)) {
                        finish();
                    }
                    // The update type 3 sent here is the value handleUpdateInfoResult checks in
                    // evt.data when event 401 arrives.
                    new UserInfoUpdateTask(3, "zone", zone.mId, zone.mName).send();
                } else if (zoneType == 3) {
                    Zone zone = zones.get(checkedIndex);

                    // SetBriefInfoActivity reads "extra_zone" and "extra_zone_id" for request code
                    // 101.
                    Intent intent = new Intent();
                    intent.putExtra("extra_zone", zone.mName);
                    intent.putExtra("extra_zone_id", zone.mId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    private void loadData() {
        requestZoneList();
    }

    private void requestZoneList() {
        loadingView.show();
        RequestParams params = new RequestParams();
        params.put("action", "GetZoneList");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        // A false return means nothing was sent, so the loading view is swapped for the
        // load-failed view at once. Otherwise the outcome is left to ZoneListResponseHandler.
        if (!RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.GET, params,
                new ZoneListResponseHandler(this), 0, null)) {
            loadingView.hide();
            noDataView.showLoadFailed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so no item is passed on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is used directly as an index into zones.
        selectZone(position, true);
    }

    /**
     * @param index    点击的区域位置
     * @param returnResult 为 true 且类型为 2 时返回所选区域并关闭页面
     */
    private void selectZone(int index, boolean returnResult) {
        // Clears mIsCheck on the previous pick first, so this method leaves at most one zone
        // flagged. An index outside zones throws IndexOutOfBoundsException.
        if (checkedIndex >= 0) {
            zones.get(checkedIndex).mIsCheck = false;
        }
        checkedIndex = index;
        zones.get(index).mIsCheck = true;
        if (returnResult && zoneType == 2) {
            finishWithZone(zones.get(index).mName);
        }
    }

    private void finishWithZone(String zone) {
        Intent data = new Intent();
        // The result carries the zone name under "extra_name" plus a fixed "requestCode" of 1.
        data.putExtra("extra_name", zone);
        data.putExtra("requestCode", 1);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onEvent(EventDispatcher.ResponseEvent evt) {
        // Once the activity is finishing, events are not acted on; the loading view is only
        // hidden.
        if (isFinishing()) {
            loadingView.hide();
        } else {
            switch (evt.requestId) {
                case 401:
                    handleUpdateInfoResult(evt);
                    break;
            }
        }
    }

    private void handleUpdateInfoResult(EventDispatcher.ResponseEvent evt) {
        loadingView.hide();
        // If handleError is true, the load-failed view is shown. Otherwise evt.data must be an
        // Integer, and only update type 3 is handled: success shows a toast and closes the screen,
        // failure shows a toast and keeps it open.
        if (evt.handleError()) {
            loadingView.hide();
            noDataView.showLoadFailed();
        } else {
            int updateType = (Integer) evt.data;
            if (updateType == 3) {
                if (evt.success) {
                    MessageToast.showResource(this, R.string.modify_success);
                    finish();
                } else {
                    MessageToast.showResource(this, R.string.net_is_invalid_tip);
                }
            }
        }
    }

}
