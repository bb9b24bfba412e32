/*
 * Supplies the country list three ways: a direct server request, a read of a per-language JSON
 * file in the app cache directory, and a write of that file. Loading and caching each start a new
 * thread, so loaded results reach the caller only through the callback. A cached list is read back
 * only when its file name matches the current language string.
 */
package app.net2;

import android.content.Context;
import android.text.TextUtils;

import app.api.CountryApi;
import app.config.AppConfig;
import app.net.ApiCallback;
import app.net.RequestSender;
import app.util.FileUtils;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.CountryListReq;

public class CountryApiImpl implements CountryApi {
    @Override
    public <T> void fetchCountries(Context context, ApiCallback<T> cb) {
        RequestSender requestSender = new RequestSender(context);

        CountryListReq countryListReq = new CountryListReq();
        countryListReq.appId = AppConfig.getInstance().getPalmId();
        countryListReq.language = context.getResources().getString(R.string.xn_language);
        requestSender.send("/app/country/list", countryListReq, cb);
    }

    @Override
    public void loadCountries(Context context, ApiCallback<CountryData> cb) {
        // File reading and JSON parsing run on a new thread; the result is handed over through
        // postSuccess or handleFailure rather than returned.
        new Thread(() -> {
            CountryListReq countryListReq = new CountryListReq();
            countryListReq.appId = AppConfig.getInstance().getPalmId();
            countryListReq.language = context.getResources().getString(R.string.xn_language);
            String json = FileUtils.readFileToString(context.getCacheDir().getAbsolutePath() + "/" + countryListReq.language + ".txt");
            if (!TextUtils.isEmpty(json)) {
                try {
                    CountryData countryData = new Gson().fromJson(json, CountryData.class);
                    // Clears any selection flag saved with the cached list, so a load starts with
                    // no country selected.
                    for (CountryData.Country country : countryData.countries) {
                        country.isSelected = false;
                    }

                    cb.postSuccess(countryData);
                } catch (Exception e) {
                    // A cache file that cannot be parsed is reported as a failure with no details;
                    // it does not fall back to the built-in list.
                    cb.handleFailure(null, null);
                }
            } else {
                // A missing or empty cache file falls back to the list CountryData builds from the
                // context.
                cb.postSuccess(CountryData.makeCountryData(context));
            }
        }).start();
    }

    @Override
    public void cacheCountries(Context context, CountryData data) {
        new Thread(() -> {
            // Null or empty lists are not written, which also keeps the get(0) below from failing.
            if (data != null && data.countries != null && data.countries.size() > 0) {
                Gson gson = new Gson();
                String json = gson.toJson(data);
                String fileDir = context.getCacheDir().getAbsolutePath();
                // The file is named after the first country's language, e.g. language "en" writes
                // en.txt, which loadCountries reads when xn_language is "en".
                FileUtils.writeFile(json, fileDir, data.countries.get(0).language + ".txt");
            }
        }).start();
    }
}
