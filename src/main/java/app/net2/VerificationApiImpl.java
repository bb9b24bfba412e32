/*
 * Sends verification requests for one scene. The scene code given at construction and the
 * configured client id are attached to code and captcha requests, while both behavior calls
 * forward the caller's request unchanged. Each call builds a new sender for the given context and
 * returns at once, with results arriving through the callback.
 */
package app.net2;

import android.content.Context;

import app.api.VerificationApi;
import app.config.AppConfig;
import app.net.ApiCallback;
import app.net.RequestSender;

import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.BehaviorReq;

import java.util.HashMap;
import java.util.Map;

public class VerificationApiImpl implements VerificationApi {
    /**
     * Public and mutable, so a change after construction applies to later code and captcha
     * requests.
     */
    public String sceneCode;

    public VerificationApiImpl(String sceneCode) {
        this.sceneCode = sceneCode;
    }

    @Override
    public <T> void acquireCode(Context context, AcquireCodeReq req, ApiCallback<T> cb) {
        // Overwrites the caller's scene and client ids, so every code request carries this
        // instance's scene.
        req.setSceneCode(sceneCode);
        req.setClientId(AppConfig.getInstance().getPalmId());
        RequestSender requestSender = new RequestSender(context);
        requestSender.send("/sdk/verification/acquire-code", req, cb);
    }

    @Override
    public <T> void acquireCaptcha(Context context, boolean forceShow, ApiCallback<T> cb) {
        // Built as a map with the same scene and client id fields the code request sets, plus the
        // forceShow flag.
        Map<String, Object> map = new HashMap<>();
        map.put("sceneCode", sceneCode);
        map.put("clientId", AppConfig.getInstance().getPalmId());
        map.put("forceShow", forceShow);
        RequestSender requestSender = new RequestSender(context);
        // sent as a request body object, not as parameters
        requestSender.send("/sdk/verification/acquire-captcha", map, cb);
    }

    @Override
    public <T> void getBehavior(Context context, BehaviorReq req, ApiCallback<T> cb) {
        RequestSender requestSender = new RequestSender(context);
        requestSender.send("/sdk/verification/behavior/get", req, cb);
    }

    @Override
    public <T> void verifyBehavior(Context context, BehaviorReq req, ApiCallback<T> cb) {
        RequestSender requestSender = new RequestSender(context);
        requestSender.send("/sdk/verification/behavior/verify", req, cb);
    }
}
