/*
 * Builds OkHttp requests on the shared client from OkHttpClientHolder. post serializes the body to
 * JSON and enqueues it, so the callback runs later on OkHttp's thread. postSync blocks and returns
 * the Response, and get appends params as a query string before enqueuing. If building or
 * enqueuing throws, an ApiCallback is sent the generic network error, while any other Callback
 * type only gets a log entry.
 */
package app.net;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求代理类，负责发起网络请求
 */
public class NetWorkProxy {
    /**
     * Content type for every POST; GET requests carry no body.
     */
    public static final MediaType JSON_MEDIA_TYPE =
            MediaType.parse("application/json; charset=utf-8");
    public final String tag = "NetWorkProxy";

    public void post(Context context, String url, Object body, Callback callback) {
        try {
            Request.Builder builder = new Request.Builder().url(url);
            String json = "";
            // A null body is sent as an empty string, not as JSON null.
            if (body != null) {
                json = new Gson().toJson(body);
            }
            RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);
            builder.post(requestBody);
            Call call = OkHttpClientHolder.getClient(context).newCall(builder.build());
            call.enqueue(callback);
        } catch (Exception e) {
            if (callback instanceof ApiCallback) {
                notifyNetError(context, (ApiCallback) callback);
            }
            Log.e(tag, Log.getStackTraceString(e));
        }
    }

    /**
     * Blocks the calling thread. It returns null instead of throwing when building or executing
     * fails, so callers must check for null.
     */
    public Response postSync(Context context, String url, Object body) {
        try {
            Request.Builder builder = new Request.Builder().url(url);
            String json = "";
            if (body != null) {
                json = new Gson().toJson(body);
            }
            RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);
            builder.post(requestBody);
            Call call = OkHttpClientHolder.getClient(context).newCall(builder.build());
            return call.execute();
        }catch (Exception e) {
            Log.e(tag, Log.getStackTraceString(e));
        }
        return null;
    }

    public void get(Context context, String url, HashMap<String, String> params, Callback callback) {
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(appendQuery(url, params));
            Call call = OkHttpClientHolder.getClient(context).newCall(builder.build());
            call.enqueue(callback);
        } catch (Exception e) {
            if (callback instanceof ApiCallback) {
                notifyNetError(context, (ApiCallback) callback);
            }
            Log.e(tag, Log.getStackTraceString(e));
        }
    }

    /**
     * Posts code 1 with the generic network message through postFailure, so the post is dropped if
     * the callback's context is no longer valid.
     */
    public final void notifyNetError(Context context, ApiCallback callback) {
        BaseData data = new BaseData();
        data.code = 1;
        data.message = context.getString(R.string.xn_net_unavailable);
        callback.postFailure(data);
    }

    /**
     * Keys follow HashMap iteration order and values are appended as given. For example, url /a
     * with {k=v} becomes /a?k=v&, and cutting the last character gives /a?k=v. Null or empty
     * params return url unchanged.
     */
    public final String appendQuery(String url, HashMap<String, String> params) {
        if (params != null && params.size() > 0) {
            StringBuilder finalUrl = new StringBuilder(url);
            finalUrl.append("?");
            for (String key : params.keySet()) {
                finalUrl.append(key).append("=").append(params.get(key)).append("&");
            }
            url = finalUrl.toString().substring(0, finalUrl.length() - 1);
        }
        return url;
    }
}
