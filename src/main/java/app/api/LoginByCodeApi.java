/*
 * Declares signing in with a verification code, reporting through a callback and allowing checked
 * exceptions.
 */
package app.api;

import android.content.Context;

import app.net.ApiCallback;

import com.transsion.xuanniao.account.model.data.LoginByCodeReq;

public interface LoginByCodeApi {
    <T> void loginByCode(Context context, LoginByCodeReq req, ApiCallback<T> cb) throws Exception;
}
