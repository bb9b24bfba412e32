// Stand-in for the maker's secure key-value store (com.transsion.security.api.hap.TranStoreManagerLite), which
// is not part of this project. Called members only: strings are persisted per app in the app's
// SharedPreferences file "hap_store" (not encrypted, unlike the original).
package com.transsion.security.api.hap;

import android.content.Context;
import android.content.SharedPreferences;

import hyperion.hap.IStoreManager;

public class TranStoreManagerLite implements IStoreManager {
    public static final Companion Companion = new Companion();

    public final SharedPreferences prefs;

    public TranStoreManagerLite(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("hap_store", Context.MODE_PRIVATE);
    }

    @Override
    public void saveString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    @Override
    public String loadString(String key) {
        return prefs.getString(key, null);
    }

    public static class Companion {
        public TranStoreManagerLite getInstance(Context context) {
            return new TranStoreManagerLite(context);
        }
    }
}
