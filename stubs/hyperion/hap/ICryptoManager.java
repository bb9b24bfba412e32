// Stand-in for the maker's key store interface (hyperion.hap.ICryptoManager), which is not part of this
// project. Called members only; implemented by com.transsion.security.api.hap.TranCryptoManagerLite.
package hyperion.hap;

import java.util.List;

public interface ICryptoManager {
    /**
     * The aliases that hold a key.
     */
    List<String> aliases();

    /**
     * Generates a key pair kept under the alias, replacing any key it held.
     */
    void generateKey(String alias, int purpose);

    /**
     * The public key (X.509 encoded) kept under the alias, or null while the alias holds none.
     */
    byte[] exportKey(String alias);
}
