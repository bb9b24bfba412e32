// Stand-in for the maker's key store (com.transsion.security.api.hap.TranCryptoManagerLite), which is not part
// of this project. Called members only: generateKey makes a real RSA 2048 key pair (java.security) and keeps
// it per alias in the app's SharedPreferences file "hap_crypto" (base64 of the PKCS#8 private and X.509
// public encodings), so it survives restarts; exportKey returns the public key's X.509 bytes. The key
// purpose is not enforced.
package com.transsion.security.api.hap;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import hyperion.hap.ICryptoManager;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class TranCryptoManagerLite implements ICryptoManager {
    public static final Companion Companion = new Companion();

    public static final String PUBLIC_SUFFIX = ".public";
    public static final String PRIVATE_SUFFIX = ".private";

    public final SharedPreferences prefs;

    public TranCryptoManagerLite(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("hap_crypto", Context.MODE_PRIVATE);
    }

    @Override
    public List<String> aliases() {
        List<String> aliases = new ArrayList<>();
        for (String key : prefs.getAll().keySet()) {
            if (key.endsWith(PUBLIC_SUFFIX)) {
                aliases.add(key.substring(0, key.length() - PUBLIC_SUFFIX.length()));
            }
        }
        return aliases;
    }

    @Override
    public void generateKey(String alias, int purpose) {
        KeyPair keyPair;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit()
                .putString(alias + PRIVATE_SUFFIX, Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.NO_WRAP))
                .putString(alias + PUBLIC_SUFFIX, Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP))
                .commit();
    }

    @Override
    public byte[] exportKey(String alias) {
        String encoded = prefs.getString(alias + PUBLIC_SUFFIX, null);
        if (encoded == null) {
            return null;
        }
        return Base64.decode(encoded, Base64.NO_WRAP);
    }

    public static class Companion {
        public TranCryptoManagerLite getInstance(Context context) {
            return new TranCryptoManagerLite(context);
        }
    }
}
