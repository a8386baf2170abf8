/*
 * Country-code picker: it listens to CountryManager, shows the cached country list first and then
 * asks for a fresh one, both tagged 17. Results are copied into the one list the adapter was built
 * with. Tapping a row returns the country's name and code in a bundle, but only when the activity
 * was started with the action "action_get_country_code". Tapping the no-data view starts the load
 * again.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.adapter.CountryAdapter;
import com.quavovo.kushow.api.CountryManager;
import com.quavovo.kushow.model.Country;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.NoDataView2;

import java.util.ArrayList;

public class SelectCountryActivity extends BasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CountryManager.CountryListener
{

    private NoDataView2 noDataView;
    private LoadingTextView loadingView;
    private ListView listView;
    private CountryAdapter countryAdapter;
    /**
     * The adapter holds this same list instance, so updates clear and refill it and then notify,
     * rather than assigning a new list.
     */
    private ArrayList<Country> countries;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);
        TitleBarHelper.setup(getToolbar(), this, R.string.select_country_code, backClickListener);

        // Registered before loading begins so no callback is missed, and removed in onDestroy.
        CountryManager.getInstance().addListener(this);
        findViews();
        initAdapter();
        loadCountries();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        CountryManager.getInstance().removeListener(this);
    }

    public void findViews()
    {
        noDataView = (NoDataView2) findViewById(R.id.no_data_view);
        noDataView.setVisibility(View.GONE);
        noDataView.setOnClickListener(this);
        loadingView = (LoadingTextView) findViewById(R.id.loading_text);
        loadingView.setImageSrc(R.drawable.loading);
        listView = (ListView) findViewById(R.id.list_view);
    }

    public void initAdapter()
    {
        countries = new ArrayList<Country>();
        countryAdapter = new CountryAdapter(countries);
    }

    public void loadCountries()
    {
        loadingView.show();
        // Request code 17 tags this screen's requests; `onCountriesLoaded` only copies network
        // results that carry it.
        CountryManager.getInstance().loadCountriesFromCache(17);
        listView.setAdapter(countryAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.layout_no_data_img:
            loadCountries();
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

        Country country = countries.get(position);
        Bundle data = new Bundle();

        // An empty name or code is left out of the result bundle rather than stored as an empty
        // string.
        if (!TextUtils.isEmpty(country.name))
        {
            data.putString("action_get_country_name", country.name);
        }
        if (!TextUtils.isEmpty(country.code))
        {
            data.putString("action_get_country_code", country.code);
        }

        Intent intent = getIntent();
        // Without this action the tap does nothing: no result is set and the screen stays open.
        if ("action_get_country_code".equals(intent.getAction()))
        {
            intent.putExtra("action_get_country_bundle", data);
            setResult(RESULT_OK, intent);
            if (!isFinishing())
                finish();
        }
    }

    @Override
    public void onCountriesLoaded(boolean bOk, ArrayList<Country> countries, int requestCode)
    {
        if (loadingView.isShowing())
        {
            loadingView.hide();
        }
        if (!bOk)
        {
            // On a failed network load the no-data view offers a retry; its click runs
            // `loadCountries` again.
            if (noDataView != null)
                noDataView.showLoadFailed();

        } else
        {
            if (noDataView != null)
            {
                noDataView.hide();
            }
            if (requestCode == 17)
            {
                this.countries.clear();
                this.countries.addAll(countries);
                countryAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCountriesLoadedFromCache(boolean bOk, ArrayList<Country> countries, int requestCode)
    {
        if (bOk)
        {
            this.countries.clear();
            this.countries.addAll(countries);
            countryAdapter.notifyDataSetChanged();
        }
        // The loader is hidden only when the cache returned entries; with an empty cache it stays
        // until the network reply.
        if (loadingView.isShowing() && countries.size() > 0)
        {
            loadingView.hide();
        }
        // A network request is always made after the cache read, whether the cache succeeded or
        // not, so the list can be refreshed twice.
        CountryManager.getInstance().requestCountries(17);
    }
}
