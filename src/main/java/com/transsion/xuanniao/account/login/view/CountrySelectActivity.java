/*
 * Lets the user search for a country or region and returns the choice to the calling activity. The
 * CountryPresenter loads the list and delivers it to showCountries(). The first delivery builds
 * the list view and its adapter, and later deliveries replace the adapter's data. Typing in the
 * search bar filters the list kept by the presenter and gives the result to the adapter. Picking a
 * country finishes the activity with its code and names as extras. The "notShowCode" intent extra
 * hides country codes and changes the search hint, and the "countryCode" and "countryName" extras
 * preselect an entry.
 */
package com.transsion.xuanniao.account.login.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.transsion.effectengine.bounceeffect.OverScrollDecorHelper;
import com.transsion.widgetslib.util.search.SearchAnimManager;
import com.transsion.widgetslib.widget.SearchBar;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.CountryData;

import app.login.CountryPresenter;
import app.login.CountryView;
import app.util.Logger;

import java.util.ArrayList;

public class CountrySelectActivity extends BaseActivity implements CountryView {
    public CountryAdapter adapter;
    public SearchBar searchBar;
    public CountryPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title feature is requested before setContentView, since window features cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.edgeToEdge = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xn_activity_country_select);
        
        presenter = new CountryPresenter();
        presenter.attachView(this);
        // The view is attached before loading starts, so showCountries() has a view to call back
        // into.
        presenter.loadCountries();

        initSearchBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button closes the picker without setting a result, and the item is still passed
        // to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showCountries(ArrayList<CountryData.Country> countries) {
        // A null adapter means this is the first list received, so the list view is built here
        // instead of being updated.
        if (adapter == null) {
            initListView(countries);
        } else {
            adapter.setCountries(countries);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the view lets the presenter stop calling back into a destroyed activity.
        if (presenter != null) {
            presenter.detachView();
        }
    }

    public final void initSearchBar() {
        View contentView = findViewById(R.id.contentView);
        searchBar = findViewById(R.id.search_bar);
        // Under action policy 1 the search bar opens with SearchAnimManager's entry animation;
        // otherwise searching starts directly. Both are posted so that they run after the bar has
        // been attached and laid out.
        if (SearchAnimManager.getInstance().getActionPolicy() == 1) {
            SearchAnimManager.getInstance().setSecondPageSearchViews(searchBar, contentView);
            searchBar.post(() -> SearchAnimManager.getInstance().enterSearch());
        } else {
            searchBar.post(() -> searchBar.startSearch());
        }
        searchBar.setBackClickListener(view -> finish());
        if (getIntent().getBooleanExtra("notShowCode", false)) {
            searchBar.setHint(getString(R.string.xn_country_region_hint));
        } else {
            searchBar.setHint(getString(R.string.xn_country_hint));
        }
        searchBar.getEditText().setTextDirection(View.TEXT_DIRECTION_LOCALE);
        searchBar.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.log("onTextChanged charSequence = " + s);
                // Text typed before the first list arrives is not used for filtering, because the
                // adapter does not exist yet.
                if (adapter != null) {
                    ArrayList<CountryData.Country> filteredList = filterCountries(s.toString());
                    adapter.setCountries(filteredList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public final void initListView(ArrayList<CountryData.Country> data) {
        ListView listView = findViewById(R.id.listView);

        adapter = new CountryAdapter(this, data);
        adapter.setShowCode(!getIntent().getBooleanExtra("notShowCode", false));
        adapter.setSelectedCountry(getIntent().getStringExtra("countryCode"),
                getIntent().getStringExtra("countryName"));
        listView.setAdapter(adapter);
        // Scrolls the list to the preselected country so that it is visible when the picker opens.
        listView.setSelection(adapter.getSelectedPosition());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // A row tap only marks the row as selected in the adapter; the result is returned from
            // onCountryClick below.
            adapter.selectPosition(position);
        });

        adapter.setOnCountryClickListener(new CountryAdapter.OnCountryClickListener() {
            @Override
            public void onCountryClick(int position) {
                CountryData.Country country = (CountryData.Country) adapter.getItem(position);
                Intent resultIntent = new Intent();
                // The caller receives the code under "key_cc", the localized name under "key_name"
                // and the country field under "key_name_en".
                resultIntent.putExtra("key_cc", country.code);
                resultIntent.putExtra("key_name", country.displayName);
                resultIntent.putExtra("key_name_en", country.country);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        OverScrollDecorHelper.setUpOverScroll(listView);
    }

    /**
     * Returns null while the presenter has no list, and the full list for an empty query.
     * Otherwise it keeps the countries whose displayName, country or code contains the query,
     * ignoring case. For example, "KE" is lowercased to "ke" and would match a displayName of
     * "Kenya".
     */
    public final ArrayList<CountryData.Country> filterCountries(String query) {
        if (presenter.getCountries() == null) {
            return null;
        }

        if (TextUtils.isEmpty(query)) {
            return presenter.getCountries();
        }
        ArrayList<CountryData.Country> currentList = new ArrayList<>();
        for (CountryData.Country country : presenter.getCountries()) {
            if (country.displayName.toLowerCase().contains(query.toLowerCase())
                || country.country.toLowerCase().contains(query.toLowerCase())
                || country.code.toLowerCase().contains(query.toLowerCase())) {
                currentList.add(country);
            }
        }
        return currentList;
    }
}
