/*
 * Declares how the country list is fetched from the server, loaded from a local cache, and saved
 * back to that cache.
 */
package app.api;

import android.content.Context;

import app.net.ApiCallback;

import com.transsion.xuanniao.account.model.data.CountryData;

public interface CountryApi {

    <T> void fetchCountries(Context context, ApiCallback<T> cb);

    void loadCountries(Context context, ApiCallback<CountryData> cb);

    void cacheCountries(Context context, CountryData data);
}
