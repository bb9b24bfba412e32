/*
 * Holds the list of selectable countries with their calling codes, MCCs and ISO codes, and maps
 * between English names, localized display names and codes. makeCountryData builds the list from
 * CacheCountries.countriesData with resource-resolved display names. getCountryCode picks a code
 * by trying stored preferences, then the MCC from BrandUtils, then a system country property, then
 * the default locale's country name. Entries whose resId is HK, TW or MO are shown as the xn_china
 * string, a slash and their own name.
 */
package com.transsion.xuanniao.account.model.data;

import android.content.Context;
import android.text.TextUtils;

import com.transsion.xuanniao.account.R;

import prefs.AccountPrefs;

import app.util.BrandUtils;
import app.util.SystemPropertyReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class CountryData implements Serializable {
    public ArrayList<Country> countries;

    public long baseTime, validity;

    public static class Country implements Serializable {
        public String country;
        //国家码
        public String code;
        public String mcc;
        public String iso;
        public String displayName;
        public String localName;
        public String language;
        /**
         * String resource for the display name; copies made by makeCountryData carry 0, which
         * sends getEnName to displayName instead.
         */
        public int resId;
        //是否选中
        public boolean isSelected;

        public Country(String iso, String localName, String country, String code, String mcc, int resId, boolean isSelected) {
            this.iso = iso;
            this.country = country;
            this.code = code;
            this.mcc = mcc;
            this.resId = resId;
            this.isSelected = isSelected;
            this.localName = localName;
        }

        public Country(String iso, String localName, String country, String code, String mcc, int resId) {
            this(iso, localName, country, code, mcc, resId, false);
        }
    }

    public static String getCountryCode(Context context, ArrayList<Country> countries) {
        String code = AccountPrefs.getInstance(context).getCountryCode();
        // The MCC and ISO lookups run only when nothing is stored and a list is given; with a null
        // list the fallback below still calls getCode, which returns an empty string.
        if (code.isEmpty() && countries != null) {
            String mccCountry = BrandUtils.getMcc(context);
            if (!TextUtils.isEmpty(mccCountry)) {
                for (Country country : countries) {
                    // There is no break, so when several entries share an MCC the last one in the
                    // list wins; the ISO match below behaves the same way.
                    if (country.mcc.equals(mccCountry)) {
                        code = country.code;
                    }
                }
            } else {
                // Consulted only when BrandUtils returns no MCC, and matched case-insensitively
                // against each entry's iso.
                String systemCountry = SystemPropertyReader.getSystemProperty(context, "persist.sys.oobe_country");
                if (!TextUtils.isEmpty(systemCountry)) {
                    for (Country item : countries) {
                        if (systemCountry.equalsIgnoreCase(item.iso)) {
                            code = item.code;
                        }
                    }
                }
            }
        }
        // Last resort, also reached when the MCC or ISO value matched no entry.
        if (TextUtils.isEmpty(code)) {
            String name = Locale.getDefault().getDisplayCountry(Locale.US);
            // Strips a parenthesised suffix, so a display name such as "Name (Region)" becomes
            // "Name".
            if (name.contains("(")) {
                name = name.split("\\(")[0].trim();
            }
            if ("russia".equalsIgnoreCase(name)) {
                name = "Russian Federation";
            } else if ("United States".equalsIgnoreCase(name)) {
                name = "United States of America";
            }
            code = getCode(name, countries);
        }
        return code;
    }

    public static String getCode(String country, ArrayList<Country> countries) {
        // "Taiwan" is looked up as "Taiwan/China"; the first entry whose country or localName
        // equals the name wins, and no match or a null list gives an empty string.
        if ("Taiwan".equals(country)) {
            country = "Taiwan/China";
        }
        String code = "";
        if (countries != null) {
            for (int i = 0; i < countries.size(); i++) {
                if (TextUtils.equals(countries.get(i).country, country) || TextUtils.equals(countries.get(i).localName, country)) {
                    return countries.get(i).code;
                }
            }
        }
        return code;
    }

    /**
     * Copies every cached entry with resId 0 and isSelected false, storing the resolved name in
     * displayName; baseTime and validity are set to 0.
     */
    public static CountryData makeCountryData(Context context) {
        CountryData data = new CountryData();
        data.validity = 0;
        data.baseTime = 0;
        data.countries = new ArrayList<>();
        for (Country country : CacheCountries.countriesData) {
            Country copy = new Country(country.iso, country.localName, country.country, country.code, country.mcc, 0);
            if (country.resId == R.string.HK || country.resId == R.string.TW || country.resId == R.string.MO) {
                copy.displayName = context.getString(R.string.xn_china) + "/" + context.getString(country.resId);
            } else {
                copy.displayName = context.getResources().getString(country.resId);
            }
            data.countries.add(copy);
        }
        return data;
    }

    public static String getCountryName(Context context, String country, ArrayList<Country> countries) {
        // countries must not be null here; an unmatched name is returned unchanged.
        for (int i = 0; i < countries.size(); i++) {
            if (TextUtils.equals(country, countries.get(i).country)) {
                int resId = countries.get(i).resId;
                if (resId == R.string.HK || resId == R.string.TW || resId == R.string.MO) {
                    return context.getString(R.string.xn_china) + "/" + context.getString(resId);
                }
                return context.getString(resId);
            }
        }
        return country;
    }

    /**
     * Converts a localized display name back to its English country name through getEnName, then
     * to a code through getCode.
     */
    public static String getCode(Context context, String country, ArrayList<Country> countries) {
        String name = getEnName(context, country, countries);
        return getCode(name, countries);
    }

    public static String getEnName(Context context, String country, ArrayList<Country> countries) {
        // Builds each entry's display name the same way makeCountryData does and compares it with
        // the input, returning the English country name, or an empty string when nothing matches.
        if (TextUtils.isEmpty(country) || countries == null) {
            return "";
        }
        for (int i = 0; i < countries.size(); i++) {

            int resId = countries.get(i).resId;
            String name;
            if (resId == R.string.HK || resId == R.string.TW || resId == R.string.MO) {
                name = context.getString(R.string.xn_china) + "/" + context.getString(resId);
            } else {
                if (resId > 0) {
                    name = context.getString(resId);
                } else {
                    name = countries.get(i).displayName;
                }
            }
            if (TextUtils.equals(country, name)) {
                return countries.get(i).country;
            }
        }
        return "";
    }
}
