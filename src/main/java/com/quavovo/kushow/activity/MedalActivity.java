/*
 * Shows a user's medals in a grid under a headline that includes the medal count. Medals come
 * either from a list passed in the intent extras or from MedalManager for the uid given in the
 * extras, with the fetched result delivered to onMedalListLoaded. Both paths end in showMedals,
 * which copies the medals into the list the adapter holds. The listener is registered in onCreate
 * and removed in onDestroy.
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
import com.quavovo.kushow.adapter.MedalAdapter;
import com.quavovo.kushow.api.MedalManager;
import com.quavovo.kushow.model.Medal;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.views.NoDataView2;

import java.util.ArrayList;

public class MedalActivity extends BasicActivity implements
		View.OnClickListener, MedalManager.MedalListener {
	private TextView tipText;
	private GridView gridView;
	private NoDataView2 noDataView;
	private LoadingTextView loadingView;
	private MedalAdapter adapter;

	private int myUid;

	private ArrayList<Medal> medals;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medal);
		TitleBarHelper.setup(getToolbar(), this, R.string.medal_title,backClickListener);
		MedalManager.getInstance().addListener(this);
		// Falls back to 0 when the extra is absent; this value is passed to loadMedalList.
		myUid = getIntent().getIntExtra("extra_my_uid", 0);
		findViews();

		loadMedals();
	}
	
	private void findViews() {
		tipText = (TextView) findViewById(R.id.medal_text_tip);
		gridView = (GridView) findViewById(R.id.activity_medal_gridview);
		noDataView = (NoDataView2) findViewById(R.id.medal_no_data);
		noDataView.setNoDataText(R.string.obtain_medal_null);
		noDataView.setOnClickListener(this);
		loadingView = (LoadingTextView) findViewById(R.id.medal_loading);
	}

	private void loadMedals() {
		// Each call builds a fresh list and adapter, so a retry from the failure view starts from
		// an empty grid.
		medals = new ArrayList<>();

		adapter = new MedalAdapter(medals);
		gridView.setAdapter(adapter);

		loadingView.show();

		ArrayList<Medal> list = (ArrayList<Medal>) getIntent().getSerializableExtra("extra_medal_list");
		// A non-empty list passed in the intent skips the network entirely; a missing or empty
		// list falls through to a fetch.
		if(list != null && list.size() > 0){
			loadingView.hide();
			showMedals(list);
		}else {
			if(NetworkUtils.isNetworkConnected()){
				MedalManager.getInstance().loadMedalList(myUid);
			}else {
				MessageToast.showResource(this, R.string.net_is_invalid_tip);
				loadingView.hide();
				noDataView.showLoadFailed();
			}
		}
	}

	@Override
	public void onMedalListLoaded(ArrayList<Medal> medals,ArrayList<Medal> optionMedals) {
		loadingView.hide();
		// A null or empty result shows the no-data state, unlike the offline path, which shows
		// load-failed.
		if (medals != null && medals.size() > 0) {
			showMedals(medals);
			
		} else {
			noDataView.showNoData();
		}
	}

	private void showMedals(ArrayList<Medal> medals){
		gridView.setVisibility(View.VISIBLE);
		noDataView.hide();
		// setText first resets the headline, so repeated calls do not pile up text; for example, 7
		// medals gives medal_top_1, then a coloured "7", then medal_top_2.
		tipText.setText(R.string.medal_top_1);
		Spannable countText = new SpannableString(String.valueOf(medals.size()));
		// The colour span covers the whole count string from 0 to its length.
		countText.setSpan(new ForegroundColorSpan(0xFF27C2A3), 0, countText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tipText.append(countText);
		tipText.append(getResources().getString(R.string.medal_top_2));
		// The medals are copied into this.medals because that is the list the adapter was built
		// with.
		this.medals.clear();
		this.medals.addAll(medals);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MedalManager.getInstance().removeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_no_data_img:
			loadMedals();
			break;
		default:
			break;
		}
	}

}
