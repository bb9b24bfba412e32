/*
 * Sends a key application to the server after stamping the request with this device's id.
 */
package app.net2;

import android.content.Context;

import app.api.ApplyKeyApi;
import app.net.ApiCallback;
import app.net.DeviceUtils;
import app.net.RequestSender;

import com.transsion.xuanniao.account.model.data.ApplyKeyReq;

public class ApplyKeyApiImpl implements ApplyKeyApi {
    @Override
    public <T> void applyKey(Context context, ApplyKeyReq req, ApiCallback<T> cb) {
        RequestSender requestSender = new RequestSender(context);
        // Overwrites any device id the caller set, so the request always carries the id for this
        // device.
        req.deviceId = DeviceUtils.getDeviceId(context);
        requestSender.send("/sdk/config/apply-key", req, cb);
    }
}
