/*
 * Posts a configuration request built from the context to the cloud config endpoint; callers
 * supply only the callback.
 */
package app.net2;

import android.content.Context;

import app.api.ConfigApi;
import app.net.ApiCallback;
import app.net.RequestSender;

import com.transsion.xuanniao.account.model.data.ConfigReq;

public class ConfigApiImpl implements ConfigApi {
    @Override
    public <T> void fetchConfig(Context context, ApiCallback<T> cb) {
        ConfigReq req = ConfigReq.generateReq(context);
        RequestSender requestSender = new RequestSender(context);
        requestSender.send("/app/cloud/config", req, cb);
    }
}
