/*
 * Installs an account provider on XNManager's singleton from a static initializer, so loading this
 * class is what registers it. Most callbacks are stubs that report not logged in, no token, zero
 * expiry and no account info. applyKey is the one with work to do. It first sets the same server
 * mode on BaseModeApp and PalmConstants, then stores the public key in AppConfig. It sends an
 * apply-key request only when the session store is ready, the key is not yet uploaded and the
 * network is available.
 */
package com.transsion.xuanniao.account.api;

import app.config.AppConfig;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.transsion.palmsdk.PalmConstants;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.account.XNManager;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.ApplyKeyReq;

import account2.AccountSessionManager;

import app.api.ApplyKeyApi;
import app.net.ApiCallback;
import app.net2.ApplyKeyApiImpl;
import app.util.BrandUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.SystemPropertyReader;

import java.io.Serializable;

import tech.palm.lib.net.BaseModeApp;

public class PalmInitialize implements Serializable {

    static {
        XNManager.getInstance().setAccountProvider(new XNManager.AccountProvider() {
            @Override
            public boolean isLogged(Context context) {
                return false;
            }

            @Override
            public boolean refreshToken(Context context, String from, PalmID.IPalmApiListener<String> listener) {
                return false;
            }

            @Override
            public String getToken() {
                return null;
            }

            @Override
            public long getTokenExpiredTs(Context context) {
                return 0;
            }

            @Override
            public void silentLogin(Context context, String from) {

            }

            @Override
            public void silentLogout(Context context, boolean result) {

            }

            @Override
            public void showBindPhoneDialog(Activity activity) {

            }

            @Override
            public void getLoginRecord(Context context, int type, PalmID.IPalmApiListener<String> listener) {
            }

            @Override
            public void applyKey(Context context, String publicKey, int verifyType) {
                try {
                    //做测试切换来设置后台的运行环境
                    if (verifyType == 2 || SystemPropertyReader.getSystemBooleanProperty(context, "debug.palmsdk.test_mode", false)) {
                        BaseModeApp.MODE = 2;
                        PalmConstants.SERVER_MODE = 2;
                    } else if (verifyType == 3) {
                        BaseModeApp.MODE = 3;
                        PalmConstants.SERVER_MODE = 3;
                    }
                } catch (Exception exception) {
                    // A failure here is only logged; the key step below sits in its own try block
                    // and still runs.
                    Logger.log(Log.getStackTraceString(exception));
                }
                try {
                    BrandUtils.updateClientIdState(context);
                    AppConfig.getInstance().setPalmId(publicKey);
                    //密钥尚未上传且网络可用时申请密钥
                    if (AccountSessionManager.getInstance().isStoreReady() && !AccountSessionManager.getInstance().isKeyUploaded()) {
                        if (NetworkHelper.getInstance().isNetworkAvailable(context)) {
                            ApplyKeyApi applyKeyApi = new ApplyKeyApiImpl();
                            ApplyKeyReq req = new ApplyKeyReq();
                            // The request carries the session manager's signature key and hash;
                            // the publicKey argument goes only to AppConfig above.
                            req.publicKey1061 = AccountSessionManager.getInstance().getSignatureKey(context);
                            req.keyId = AccountSessionManager.getInstance().getSignatureHash(context);
                            applyKeyApi.applyKey(context, req, new ApiCallback<BaseData>(context, "", BaseData.class) {
                                @Override
                                public void onResult(int code, BaseData data, String message) {
                                    // The flag is set whatever code comes back, so a failed result
                                    // also stops later attempts; onRetry does nothing.
                                    AccountSessionManager.getInstance().setKeyUploaded(true);
                                }

                                @Override
                                public void onRetry() {

                                }
                            });
                        }
                    }
                } catch (Exception exception) {
                    Logger.log(Log.getStackTraceString(exception));
                }
            }

            @Override
            public String getAccountInfo(Context context) {
                return null;
            }

            @Override
            public void setToken(Context context, String token, String account) {

            }
        });
    }
}
