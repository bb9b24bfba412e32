/*
 * Base OkHttp callback that turns HTTP outcomes into main-thread results for subclasses.
 * onResponse parses a successful body into responseType and posts it to onResult, while failures
 * become BaseData posted to handleFailure, which by default dismisses the loading dialog and shows
 * a toast. A 401 starts a synchronous token refresh, and 400 codes 400301 and 400302 start key
 * application or a clock-offset retry. Each recovery ends in retryRequest, which asks the subclass
 * to resend through onRetry. Every post is dropped once isContextValid reports the context gone,
 * and the retry counters belong to the instance.
 */
package app.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.ApplyKeyReq;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.EncryptRes;
import com.transsion.xuanniao.account.model.data.ErrorExtend;
import com.transsion.xuanniao.account.model.data.LoginRes;

import account2.AccountSessionManager;
import account2.CryptoHelper;

import app.util.Logger;

import prefs.AccountPrefs;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class ApiCallback<T> implements Callback {
    public String tag;
    /**
     * Target class for Gson when a successful plain body is parsed; the result is handed to
     * onResult.
     */
    public Class<T> responseType;
    
    /**
     * Attempt counters for this instance: refreshToken and applyKey each stop after three
     * attempts, and paramErrorCount lets one 400302 be retried. Nothing in this class resets the
     * first two.
     */
    public int tokenRetryCount = 0;
    public int applyKeyRetryCount = 0;
    public int paramErrorCount = 0;
    public Context context;
    /**
     * Shared by all callbacks; isCryptPath matches these entries as substrings of the full request
     * URL.
     */
    public static ArrayList<String> cryptPaths = new ArrayList<String>();

    static {
        cryptPaths.add("/sdk/login/login-by-password-with-captcha-crypt");
        cryptPaths.add("/sdk/account/get-profile-crypt");
        cryptPaths.add("/sdk/account/update-profile-crypt");
        cryptPaths.add("/sdk/account/bind-phone-email-crypt");
        cryptPaths.add("/app/address/list-crypt");
        cryptPaths.add("/app/address/new-crypt");
        cryptPaths.add("/app/address/update-crypt");
        cryptPaths.add("/sdk/login/login-by-third-crypt");
        cryptPaths.add("/sdk/password/new-crypt");
        cryptPaths.add("/sdk/password/reset-crypt");
        cryptPaths.add("/sdk/password/change-crypt");
        cryptPaths.add("/sdk/password/verify-crypt");
        cryptPaths.add("/sdk/verification/verify-code-crypt");
        cryptPaths.add("/client/token-crypt");
    }

    public ApiCallback(Context context, String tag, Class<T> type) {
        this.tag = tag;
        this.responseType = type;
        this.context = context;
    }

    /**
     * Leaves tag null, so onResult and handleFailure receive a null tag.
     */
    public ApiCallback(Context context, Class<T> type) {
        this.responseType = type;
        this.context = context;
    }

    /**
     * Passed to EncryptRes.dataJson when a signed response is decoded.
     */
    public CryptoHelper cryptoConfig;

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.log(call.request().url() + "onFailure IOException response ----->" + e);
        e.printStackTrace();
        BaseData data = new BaseData();
        if (e instanceof SocketTimeoutException) {
            data.code = 1;
            data.message = getContext().getString(R.string.xn_request_timeout);
            postFailure(data);
        } else {
            data.code = 1;
            data.message = getContext().getString(R.string.xn_net_unavailable);
            postFailure(data);
        }
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        try {
            Logger.log("onResponse code ----->" + response.code());
            if (response.isSuccessful()) {
                String resp = response.body().string();
                // An empty body is reported as a network failure.
                if (resp == null || "".equals(resp)) {
                    Logger.log(call.request().url() + " response -----> null");
                    new NetWorkProxy().notifyNetError(getContext(), this);
                    return;
                }
                Logger.log(call.request().url() + " response -----> success");
                Gson gson = new Gson();
                boolean isReady = AccountSessionManager.getInstance().isStoreReady();
                boolean isInPath = isCryptPath(call.request().url().toString());
                // The signature check applies only when the session store is ready and the URL
                // matches a crypt path. Otherwise the body is parsed straight into responseType.
                if (isReady && isInPath) {
                    EncryptRes cryptRes = gson.fromJson(resp, EncryptRes.class);
                    if (!cryptRes.checkSign()) {
                        // On a bad signature the body is parsed again as BaseData to keep the
                        // server's code, but its message is replaced with the generic network
                        // message.
                        BaseData data = gson.fromJson(resp, BaseData.class);
                        data.message = getContext().getString(R.string.xn_net_unavailable);
                        postFailure(data);
                        return;
                    }
                    cryptRes.dataJson(cryptoConfig);
                    Logger.log(" response -----> checkSign success");
                    // 加密响应在此不下发数据，抛出的异常由下方 catch 按失败处理
                    throw new NullPointerException();
                }
                else {
                    Logger.log(" response -----> noSign " + isReady + " " + isInPath);
                }
                // Plain path: Gson maps the body to responseType and onResult gets code 0. A parse
                // error falls through to the catch below.
                T data = gson.fromJson(resp, responseType);
                postSuccess(data);
            } else if (response.code() == 400) {
                String strResp = response.body().string();
                Logger.log(call.request().url() + " response -----> error param" + response.code() + strResp);
                final BaseData data = new Gson().fromJson(strResp, BaseData.class);
                // Code 400301 calls applyKey and 400302 adjusts the stored clock offset. Any other
                // code is posted with the server's own message kept.
                if (data.code == 400301) {
                    applyKey();
                } else if (data.code == 400302) {
                    ErrorExtend errorExtend = data.errorExtend;
                    // Without errorExtend, nothing is posted or retried for this response.
                    if (errorExtend != null) {
                        paramErrorCount++;
                        long now = System.currentTimeMillis();
                        // The offset is server time minus local time, and differences within
                        // CloudConfigRes.getValidPeriod are stored as 0. For example, with a
                        // period of 5000 and the server 3000 ms ahead, 0 is stored; with the
                        // server 8000 ms ahead, 8000 is stored.
                        long diff = errorExtend.currentTime - now;
                        diff = ((Math.abs(diff) <= CloudConfigRes.getValidPeriod(context)) ? 0 : diff);
                        AccountPrefs prefs = AccountPrefs.getInstance(getContext());
                        prefs.setKeyTimeDiff(diff);
                        prefs.commit();
                        // The first 400302 is retried. The second is posted as a failure instead,
                        // with no retry, and the counter resets, so counting starts over.
                        if (paramErrorCount > 1) {
                            data.message = getContext().getString(R.string.xn_net_unavailable);
                            postFailure(data);
                            paramErrorCount = 0;
                        } else {
                            retryRequest();
                        }
                    }
                } else {
                    postFailure(data);
                }
            } else if (response.code() == 401) {
                String strResp = response.body().string();
                Logger.log(call.request().url() + " response ----->" + response.code() + strResp);
                // Refreshes synchronously on this worker thread. On success the original request
                // is retried rather than reported.
                refreshToken();
            } else {
                String strResp = response.body().string();
                // For any other status, the body is parsed as BaseData and its message is replaced
                // with the generic network message.
                final BaseData data = new Gson().fromJson(strResp, BaseData.class);
                data.message = getContext().getString(R.string.xn_net_unavailable);
                Logger.log(call.request().url() + " response ----->" + strResp);
                postFailure(data);
            }
        }catch (Exception e) {
            e.printStackTrace();
            Logger.log(call.request().url() + "Exception response ----->" + e.getMessage());
            final BaseData data = new BaseData();
            data.code = response.code();
            data.message = getContext().getString(R.string.xn_net_unavailable);
            postFailure(data);
        }
    }

    /**
     * The context is checked when posting, not when the runnable later runs on the main thread. A
     * failure for a finished activity or a null context is dropped silently.
     */
    public void postFailure(final BaseData data) {
        if (!isContextValid()) {
            return;
        }
        MainThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Logger.log("postFailed");
                handleFailure(data, tag);
            }
        });
    }

    /**
     * Success reaches onResult with code 0 and this callback's tag, subject to the same context
     * check.
     */
    public void postSuccess(final T data) {
        if (!isContextValid()) {
            return;
        }
        MainThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                onResult(0, data, tag);
            }
        });
    }

    public abstract void onResult(int code, T data, String tag);

    public abstract void onRetry();

    /**
     * Default failure handling, which does nothing unless the context is a BaseActivity; an empty
     * message skips the toast. It is not final, so subclasses may override it.
     */
    public void handleFailure(BaseData data, String tag) {
        if (context instanceof BaseActivity) {
            ((BaseActivity)context).dismissLoadingDialog();
            if (!TextUtils.isEmpty(data.message)) {
                ((BaseActivity)context).showToast(data.message);
            }
        }
    }

    /**
     * Asks the subclass to resend, on the main thread. It is used after a refreshed token, an
     * applied key or a first 400302.
     */
    public final void retryRequest() {
        if (!isContextValid()) {
            return;
        }
        MainThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ApiCallback.this.onRetry();
            }
        });
    }

    /**
     * A finishing BaseActivity counts as invalid; any other non-null context is valid.
     */
    public final boolean isContextValid() {
        if (context == null) {
            return false;
        }
        if (context instanceof BaseActivity) {
            if (((BaseActivity)context).isFinishing()) {
                return false;
            }
        }
        return true;
    }

    public final void onLoginExpired() {
    }

    public final Context getContext() {
        return context;
    }

    /**
     * Runs synchronously on the calling thread. After three attempts on this instance, it reports
     * a network error instead of refreshing.
     */
    public final void refreshToken() {
        if (tokenRetryCount >= 3) {
            new NetWorkProxy().notifyNetError(context, this);
            return;
        }
        tokenRetryCount++;
        Logger.log(" refreshToken");
        HashMap<String, String> request = new HashMap<>();
        request.put("refreshToken", AccountSessionManager.getInstance().getRefreshToken());
        RequestSender httpClient = new RequestSender(context);
        Response response = httpClient.sendSync("/sdk/login/refresh-token", request);
        try {
            if (response.isSuccessful()) {
                String resp = response.body().string();
                Logger.log(" refreshToken -----> isSuccessful");
                Gson gson = new Gson();
                LoginRes.SdkToken dto = gson.fromJson(resp, LoginRes.SdkToken.class);
                // The new tokens are saved and the refresh time recorded before the retry, so both
                // are in place when the request is resent.
                AccountSessionManager.getInstance().saveTokens(dto.accessToken, dto.refreshToken);
                AccountPrefs prefs = AccountPrefs.getInstance(context);
                prefs.setKeyRefreshTime(System.currentTimeMillis());
                prefs.commit();
                retryRequest();
            } else if (response.code() == 400) {
                String resp = response.body().string();
                Logger.log(" refreshToken -----> ERROR_PARAM" + resp);
                BaseData data = new Gson().fromJson(resp, BaseData.class);
                Logger.log(" refreshToken -----> data.code " + data.code);
                // Code 400006 calls onLoginExpired first; the failure is posted either way.
                if (data.code == 400006) {
                    onLoginExpired();
                }
                postFailure(data);
            } else {
                // Other statuses close the unread body and report a generic network error.
                response.close();
                new NetWorkProxy().notifyNetError(context, this);
            }
        }catch(Exception e){
            e.printStackTrace();
            BaseData data = new BaseData();
            data.code = response.code();
            data.message = getContext().getString(R.string.xn_net_unavailable);
            postFailure(data);
            Logger.log(" refreshToken ----->" + e.getMessage());
        }
    }

    /**
     * Sends this app's signature key, its hash and the device ID to apply-key synchronously. After
     * three attempts on this instance, a network error is posted instead.
     */
    public final void applyKey() {
        if (applyKeyRetryCount >= 3) {
            new NetWorkProxy().notifyNetError(context, this);
            return;
        }
        applyKeyRetryCount++;
        ApplyKeyReq request = new ApplyKeyReq();
        request.publicKey1061 = AccountSessionManager.getInstance().getSignatureKey(context);
        request.keyId = AccountSessionManager.getInstance().getSignatureHash(context);
        request.deviceId = DeviceUtils.getDeviceId(context);
        RequestSender httpClient = new RequestSender(context);
        Response response = httpClient.sendSync("/sdk/config/apply-key", request);
        try {
            if (response.isSuccessful()) {
                Logger.log("applyKey -----> isSuccessful");
                // The body is not read, so it is closed before the original request is retried.
                response.close();
                retryRequest();
            } else if (response.code() == 400) {
                String resp = response.body().string();
                Logger.log(" applyKey -----> ERROR_PARAM" + resp);
                BaseData data = new Gson().fromJson(resp, BaseData.class);
                Logger.log(" applyKey -----> data.code " + data.code);
                postFailure(data);
            } else {
                response.close();
                new NetWorkProxy().notifyNetError(context, this);
            }
        }catch(Exception e){
            e.printStackTrace();
            BaseData data = new BaseData();
            data.code = response.code();
            data.message = getContext().getString(R.string.xn_net_unavailable);
            postFailure(data);
            Logger.log(" applyKey ----->" + e.getMessage());
        }
    }

    /**
     * Substring match over cryptPaths, so a query string or host prefix does not prevent a match.
     * For example, a URL ending in /client/token-crypt?x=1 returns true.
     */
    public final boolean isCryptPath(String url) {
        for (int i = 0; i < cryptPaths.size(); i++) {
            String key = cryptPaths.get(i);
            if (url.contains(key)) {
                return true;
            }
        }
        return false;
    }
}
