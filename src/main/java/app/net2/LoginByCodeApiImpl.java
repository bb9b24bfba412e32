/*
 * Sends a verification-code login to the server after setting the request's client id from the app
 * configuration.
 */
package app.net2;

import android.content.Context;

import app.api.LoginByCodeApi;
import app.config.AppConfig;
import app.net.ApiCallback;
import app.net.RequestSender;

import com.transsion.xuanniao.account.model.data.LoginByCodeReq;

public class LoginByCodeApiImpl implements LoginByCodeApi {
    @Override
    public <T> void loginByCode(Context context, LoginByCodeReq req, ApiCallback<T> cb) throws Exception {
        // Replaces any client id the caller set with the configured id before sending.
        req.setClientId(AppConfig.getInstance().getPalmId());
        RequestSender requestSender = new RequestSender(context);
        requestSender.send("/sdk/login/login-by-verificationcode", req, cb);
    }
}
