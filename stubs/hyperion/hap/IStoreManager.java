// Stand-in for the maker's key-value store interface (hyperion.hap.IStoreManager), which is not part of this
// project. Called members only; implemented by com.transsion.security.api.hap.TranStoreManagerLite.
package hyperion.hap;

public interface IStoreManager {
    void saveString(String key, String value);

    /**
     * The saved value, or null when none was saved under the key.
     */
    String loadString(String key);
}
