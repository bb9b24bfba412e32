/*
 * Declares the verification calls: requesting a code, requesting a captcha that can be forced to
 * show, and fetching and checking a behavior challenge, each answering through a callback.
 */
package app.api;

import android.content.Context;

import app.net.ApiCallback;

import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.BehaviorReq;

public interface VerificationApi {
    <T> void acquireCode(Context context, AcquireCodeReq req, ApiCallback<T> cb);
    <T> void acquireCaptcha(Context context, boolean forceShow, ApiCallback<T> cb);
    <T> void getBehavior(Context context, BehaviorReq req, ApiCallback<T> cb);
    <T> void verifyBehavior(Context context, BehaviorReq req, ApiCallback<T> cb);
}
