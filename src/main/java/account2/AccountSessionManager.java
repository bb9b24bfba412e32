/*
 * Keeps the signed-in session as strings in a key-value store. The account and a config object are
 * stored as JSON via Gson, and the linked-brand value and the key-upload flag are stored as plain
 * strings. The store is created once, in the singleton's constructor. If no context existed at
 * that moment, every getter falls back to null, an empty string or false. Token reads and writes
 * both go through getConfig, so saveTokens keeps any other config fields already stored.
 */
package account2;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.transsion.palmsdk.PalmID;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.Config;

/**
 * 账号登录session
 */
public class AccountSessionManager {
    // 单例
    public static class InstanceHolder {
        public static AccountSessionManager instance = new AccountSessionManager();
    }
    /**
     * The store is built only if the SDK context is already set when getInstance first loads the
     * holder class; otherwise this singleton keeps no store for the rest of the process.
     */
    public AccountSessionManager() {
        Context context = PalmID.getContext();
        if (context != null) {
            store = new ManagedKeyValueStore(context);
            storeReady = true;
        }
    }

    public static AccountSessionManager getInstance() {
        return InstanceHolder.instance;
    }

    public final String accountKey = "account";
    public final String otherOpenIdKey = "other_open_id";
    public final String configKey = "config";
    public final String keyUploadedKey = "isKeyUploaded";
    public final String fingerprintKey = "fingerprint";

    public KeyValueStore store;
    public boolean storeReady = false;

    public boolean isStoreReady() {
        return storeReady;
    }

    /**
     * 获取账户
     */
    public AccountRes getAccount() {
        if (store != null) {
            String accountJson = store.load(accountKey);
            if (!TextUtils.isEmpty(accountJson)) {
                return new Gson().fromJson(accountJson, AccountRes.class);
            }
        }
        return null;
    }

    /**
     * 存储token
     */
    public void saveTokens(String token, String refreshToken) {
        // Read-modify-write: the stored config is reloaded so that fields other than the two
        // tokens survive, and a fresh Config is used when nothing or an empty string is stored.
        Config config = getConfig();
        if (config == null) {
            config = new Config();
        }
        config.token = token;
        config.refreshToken = refreshToken;
        if (store != null) {
            store.save(configKey, new Gson().toJson(config));
        }
    }

    /**
     * 获取token
     */
    public String getToken() {
        Config config = getConfig();
        if (config != null) {
            return config.token;
        }
        // The empty string covers only the case of no stored config; a stored config whose token
        // field is null still returns null.
        return "";
    }

    public String getRefreshToken() {
        Config config = getConfig();
        if (config != null) {
            return config.refreshToken;
        }
        return "";
    }

    public String getLinkedBd(){
        if (store != null) {
            return store.load("linked_bd");
        }
        return null;
    }

    /**
     * 设置key上报状态
     */
    public void setKeyUploaded(boolean keyUploaded) {
        if (store != null) {
            store.save(keyUploadedKey, keyUploaded ? "true" : "false");
        }
    }

    /**
     * 获取签名Key
     */
    public String getSignatureKey(Context context) {
        if (store != null) {
            return store.getSignatureKey(context);
        }
        return null;
    }

    public String getSignatureHash(Context context) {
        if (store != null) {
            return store.getSignatureHash(context);
        }
        return "";
    }

    public Config getConfig() {
        if (store != null) {
            String configJson = store.load(configKey);
            if (!TextUtils.isEmpty(configJson)) {
                return new Gson().fromJson(configJson, Config.class);
            }
        }
        return null;
    }

    /**
     * The flag counts as set if either the config's own field or the separate "true" entry says
     * so; setKeyUploaded writes only the separate entry, so passing false there cannot clear a
     * true field inside the config.
     */
    public boolean isKeyUploaded() {
        Config config = getConfig();
        if (config != null) {
            return config.isKeyUploaded || "true".equals(store.load(keyUploadedKey));
        }
        if (store != null) {
            return "true".equals(store.load(keyUploadedKey));
        }
        return false;
    }
}
