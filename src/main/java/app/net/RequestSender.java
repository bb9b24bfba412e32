/*
 * Checks network availability before each request, prefixes the path with the account host and
 * passes it to NetWorkProxy. When offline, no request is made and the callback is never invoked.
 * Instead, a BaseActivity's loading dialog is dismissed and an Activity context gets the
 * no-network dialog.
 */
package app.net;

import android.app.Activity;
import android.content.Context;

import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;

import app.util.NetworkHelper;

import java.util.HashMap;

import okhttp3.Response;

/**
 * 网络请求发送者，发起网络请求
 */
public class RequestSender {

    public Context context;

    public RequestSender(Context context) {
        this.context = context;
    }

    public <T> void send(String path, Object body, ApiCallback<T> callback) {
        if (NetworkHelper.getInstance().isNetworkAvailable(context)) {
            NetWorkProxy proxy = new NetWorkProxy();
            proxy.post(context, UrlBuilder.buildAccountUrl(path), body, callback);
        } else {
            if (context instanceof BaseActivity) {
                ((BaseActivity)context).dismissLoadingDialog();
            }
            if (context instanceof Activity) {
                NetworkHelper.getInstance().showNoNetworkDialog(context);
            }
        }
    }

    /**
     * Blocking; returns null when offline or when NetWorkProxy.postSync fails.
     */
    public Response sendSync(String path, Object body) {
        if (NetworkHelper.getInstance().isNetworkAvailable(context)) {
            NetWorkProxy proxy = new NetWorkProxy();
            return proxy.postSync(context, UrlBuilder.buildAccountUrl(path), body);
        }
        if (context instanceof Activity) {
            NetworkHelper.getInstance().showNoNetworkDialog(context);
        }
        return null;
    }

    /**
     * GET variant, where params become the query string.
     */
    public <T> void sendWithParams(String path, HashMap<String, String> params, ApiCallback<T> callback) {
        if (NetworkHelper.getInstance().isNetworkAvailable(context)) {
            NetWorkProxy proxy = new NetWorkProxy();
            proxy.get(context, UrlBuilder.buildAccountUrl(path), params, callback);
        } else {
            if (context instanceof BaseActivity) {
                ((BaseActivity)context).dismissLoadingDialog();
            }
            if (context instanceof Activity) {
                NetworkHelper.getInstance().showNoNetworkDialog(context);
            }
        }
    }
}
