/*
 * Declares an asynchronous key request whose outcome is delivered to the caller's callback.
 */
package app.api;

import android.content.Context;

import app.net.ApiCallback;

import com.transsion.xuanniao.account.model.data.ApplyKeyReq;

public interface ApplyKeyApi {
    <T> void applyKey(Context context, ApplyKeyReq req, ApiCallback<T> cb);
}
