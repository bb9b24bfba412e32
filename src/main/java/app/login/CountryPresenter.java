/*
 * Loads the country list for the country picker, showing a cached copy first and fetching from the
 * network when there is none or it has expired. loadCountries asks the repository for the stored
 * data; fetchCountries downloads, timestamps, caches and displays fresh data. Both callbacks share
 * the countryData field, and both return early once the view is detached, so late replies touch
 * neither state nor UI.
 */
package app.login;

import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.model.data.CountryData;

import java.util.ArrayList;

import app.api.CountryApi;
import app.net.ApiCallback;
import app.net2.CountryApiImpl;

public class CountryPresenter extends BasePresenter<CountryView> {
    /**
     * Supplies cached reads, network fetches and cache writes for the country data.
     */
    public CountryApi repository = new CountryApiImpl();
    public CountryData countryData;

    public void loadCountries() {
        repository.loadCountries(getActivity(),new ApiCallback<CountryData>(getActivity(),CountryData.class) {
            @Override
            public void onResult(int code, CountryData data, String message) {
                // Without this check a reply arriving after the screen closed would call a
                // detached view.
                if(!isViewAttached()) return;
                countryData = data;
                if (countryData == null) {
                    fetchCountries();
                } else {
                    getView().showCountries(countryData.countries);
                    // Age is measured in milliseconds against validity; abs makes a baseTime in
                    // the future count as stale too. With a validity of 86,400,000 and a baseTime
                    // 25 hours old, the gap of 90,000,000 exceeds it, so the cached list is shown
                    // and then refreshed.
                    if (Math.abs(System.currentTimeMillis() - countryData.baseTime) > countryData.validity) {
                        fetchCountries();
                    }
                }
            }

            @Override
            public void onRetry() {

            }
        });
    }

    public void fetchCountries() {
        repository.fetchCountries(getActivity(),new ApiCallback<CountryData>(getActivity(),CountryData.class) {
            @Override
            public void onResult(int code, CountryData data, String message) {
                if(!isViewAttached()) return;
                // A null or empty reply is ignored, so whatever list is already shown stays.
                if (data != null && data.countries != null && data.countries.size() > 0) {
                    countryData = data;
                    // Stamping the time before caching is what lets loadCountries judge staleness
                    // later.
                    countryData.baseTime = System.currentTimeMillis();
                    repository.cacheCountries(CountryPresenter.this.getActivity(),countryData);
                    getView().showCountries(countryData.countries);
                }
            }

            @Override
            public void onRetry() {

            }
        });
    }

    public ArrayList<CountryData.Country> getCountries() {
        // Stays null until a load or fetch has produced data.
        if(countryData == null) return null;
        return countryData.countries;
    }

    public final CountrySelectActivity getActivity() {
        // Requires an attached view whose host activity is a CountrySelectActivity, or the cast
        // fails.
        return (CountrySelectActivity) getView().getHostActivity();
    }
}
