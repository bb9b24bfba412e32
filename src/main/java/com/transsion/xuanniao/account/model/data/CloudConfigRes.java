package com.transsion.xuanniao.account.model.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import prefs.AccountPrefs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * Cloud config as the server sends it, stored whole in AccountPrefs with the time it was received
 * (timeStamp). validPeriod is how long it stays valid, and also the clock gap that is tolerated.
 */
public class CloudConfigRes implements Serializable {
    public ArrayList<ConfigItem> cloudClientConfigs;
    public long sysTime;
    public long validPeriod;
    public long timeStamp;
    public String version;

    public static class ConfigItem implements Serializable {
        public int type;
        public Map<String, Object> configMap;
    }

    /**
     * The stored config, or null when none was stored or it can't be read.
     */
    public static CloudConfigRes getStored(Context context) {
        String json = AccountPrefs.getInstance(context).getCloudConfig();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, CloudConfigRes.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True when no config is stored or it is more than validPeriod ms away from its timeStamp.
     */
    public static boolean needRefresh(Context context) {
        CloudConfigRes config = getStored(context);
        return config == null || Math.abs(System.currentTimeMillis() - config.timeStamp) > config.validPeriod;
    }

    public static long getValidPeriod(Context context) {
        CloudConfigRes config = getStored(context);
        return config == null ? 0 : config.validPeriod;
    }

    /**
     * The stored config's version, "" when there is none, as it goes into a header.
     */
    public static String getVersion(Context context) {
        CloudConfigRes config = getStored(context);
        return config == null || config.version == null ? "" : config.version;
    }
}
