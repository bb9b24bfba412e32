/*
 * Makes sure a key exists under a fixed alias in the platform crypto manager and exports it as
 * Base64 or as a SHA-256 hex digest. Both getters follow the same order: export, check the alias
 * list, generate and export again if the alias is absent, then encode. An export that is still
 * null gives an empty string.
 */
package account2;

import android.content.Context;

import com.transsion.security.api.hap.TranCryptoManagerLite;

import app.util.DigestUtils;
import app.util.Logger;
import app.util.RsaUtils;

import hyperion.hap.ICryptoManager;

import java.util.List;

public class SignatureKeyManager {

    public final String tempAlias = "signatureAliasTemp";
    public final String keyAlias = "signatureAlias";
    public final int keyPurpose = 1061;
    public final int keyType = 1031;

    public static class InstanceHolder {
        public static SignatureKeyManager instance = new SignatureKeyManager();
    }

    public static SignatureKeyManager getInstance() {
        return InstanceHolder.instance;
    }

    public boolean isKeyMissing(Context context) {
        List<String> aliases = getCryptoManager(context).aliases();
        // A null alias list counts as missing, so a key is generated in that case too.
        return aliases == null || !aliases.contains(keyAlias);
    }

    public void generateKey(Context context){
        getCryptoManager(context).generateKey(keyAlias, keyPurpose);
        Logger.log("generateSignatureKey");
    }

    public String getSignatureKey(Context context) {
        byte[] exportKey = getCryptoManager(context).exportKey(keyAlias);
        // The first export runs before this check, so when the alias is absent its result is
        // replaced by the export made after generation.
        if (isKeyMissing(context)) {
            generateKey(context);
            exportKey = getCryptoManager(context).exportKey(keyAlias);
        }
        if (exportKey != null) {
            return RsaUtils.base64Encode(exportKey);
        }
        return "";
    }

    public String getSignatureHash(Context context) {
        byte[] exportKey = getCryptoManager(context).exportKey(keyAlias);
        if (isKeyMissing(context)) {
            generateKey(context);
            exportKey = getCryptoManager(context).exportKey(keyAlias);
        }
        if (exportKey != null) {
            return DigestUtils.sha256Hex(exportKey);
        }
        return "";
    }

    public final ICryptoManager getCryptoManager(Context context) {
        return (ICryptoManager) TranCryptoManagerLite.Companion.getInstance(context.getApplicationContext());
    }

}
