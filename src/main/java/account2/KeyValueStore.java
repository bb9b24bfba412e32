/*
 * String key-value storage, plus access to a signature key and its hash, each resolved from the
 * context passed in.
 */
package account2;

import android.content.Context;

public interface KeyValueStore {

    void save(String key, String value);

    String load(String key);

    String getSignatureHash(Context context);

    String getSignatureKey(Context context);
}
