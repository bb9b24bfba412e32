/*
 * Builds a static list of nine countries once, when the class first loads. Each entry has a
 * two-letter code, a display name, an English name, a dialing code, one more numeric string and a
 * string resource. CountryData.Country gives the field order.
 */
package com.transsion.xuanniao.account.model.data;

import com.transsion.xuanniao.account.R;

import java.util.ArrayList;

/**
 * The built-in country list, used until the server's list is cached.
 */
public class CacheCountries {
    /**
     * Static and mutable: a change by any caller is seen by all, and the block below never runs
     * again to restore it.
     */
    public static ArrayList<CountryData.Country> countriesData = new ArrayList<>();

    static {
        countriesData.add(new CountryData.Country("IN", "India", "India", "91", "404", R.string.IN));
        countriesData.add(new CountryData.Country("NG", "Nigeria", "Nigeria", "234", "621", R.string.NG));
        countriesData.add(new CountryData.Country("KE", "Kenya", "Kenya", "254", "639", R.string.KE));
        countriesData.add(new CountryData.Country("US", "United States of America", "United States of America", "1", "310", R.string.US));
        countriesData.add(new CountryData.Country("GB", "United Kingdom", "United Kingdom", "44", "234", R.string.GB));
        countriesData.add(new CountryData.Country("CN", "中国", "China", "86", "460", R.string.CN));
        countriesData.add(new CountryData.Country("HK", "香港", "Hong Kong", "852", "454", R.string.HK));
        countriesData.add(new CountryData.Country("TW", "台灣", "Taiwan/China", "886", "466", R.string.TW));
        countriesData.add(new CountryData.Country("MO", "澳門", "Macao", "853", "455", R.string.MO));
    }
}
