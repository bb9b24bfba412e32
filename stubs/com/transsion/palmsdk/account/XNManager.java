// Stand-in for the host SDK's account-provider registry (com.transsion.palmsdk.account.XNManager), which is not
// part of this project. Called members only: it holds the provider this library registers and hands it to the
// host.
package com.transsion.palmsdk.account;

import android.app.Activity;
import android.content.Context;

import com.transsion.palmsdk.PalmID;

public class XNManager {
    public static final XNManager instance = new XNManager();

    public AccountProvider accountProvider;

    public static XNManager getInstance() {
        return instance;
    }

    public void setAccountProvider(AccountProvider accountProvider) {
        this.accountProvider = accountProvider;
    }

    /**
     * The registered provider, or null while none is registered.
     */
    public AccountProvider getAccountProvider() {
        return accountProvider;
    }

    /**
     * What the host asks the account library.
     */
    public interface AccountProvider {
        boolean isLogged(Context context);

        boolean refreshToken(Context context, String from, PalmID.IPalmApiListener<String> listener);

        String getToken();

        long getTokenExpiredTs(Context context);

        void silentLogin(Context context, String from);

        void silentLogout(Context context, boolean result);

        void showBindPhoneDialog(Activity activity);

        void getLoginRecord(Context context, int type, PalmID.IPalmApiListener<String> listener);

        void applyKey(Context context, String publicKey, int verifyType);

        String getAccountInfo(Context context);

        void setToken(Context context, String token, String account);
    }
}
