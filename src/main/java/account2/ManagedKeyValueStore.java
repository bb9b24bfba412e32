/*
 * Implements the store by fetching the platform store manager from the application context on
 * every save and load, and passes signature requests to the SignatureKeyManager singleton. The
 * constructor's context serves storage only, while the signature methods use the context given to
 * each call.
 */
package account2;

import android.content.Context;

import com.transsion.security.api.hap.TranStoreManagerLite;

import hyperion.hap.IStoreManager;

public class ManagedKeyValueStore implements KeyValueStore {
    public final Context context;

    public ManagedKeyValueStore(Context context) {
        this.context = context;
    }

    @Override
    public void save(String key, String value) {
        getStoreManager(context).saveString(key, value);
    }

    @Override
    public String load(String key) {
        return getStoreManager(context).loadString(key);
    }

    @Override
    public String getSignatureHash(Context context) {
        return SignatureKeyManager.getInstance().getSignatureHash(context);
    }

    @Override
    public String getSignatureKey(Context context) {
        return SignatureKeyManager.getInstance().getSignatureKey(context);
    }

    public final IStoreManager getStoreManager(Context context) {
        return (IStoreManager) TranStoreManagerLite.Companion.getInstance(context.getApplicationContext());
    }
}
