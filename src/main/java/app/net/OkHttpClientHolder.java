/*
 * Keeps one OkHttpClient per process, with 30-second connect and read timeouts and an interceptor
 * that adds identity and auth headers to every request. getInstance creates it with double-checked
 * locking on a volatile field. Each call also swaps in the caller's application context, which the
 * interceptor reads at request time.
 */
package app.net;

import android.content.Context;
import android.text.TextUtils;

import com.transsion.xuanniao.account.model.data.CloudConfigRes;

import account2.AccountSessionManager;

import app.config.AppConfig;
import app.util.Logger;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpClientHolder {
    public static volatile OkHttpClientHolder instance;
    public OkHttpClient client;
    public Context appContext;

    public OkHttpClientHolder(Context context) {
        // Only the application context is kept, so this process-wide object holds no activity.
        this.appContext = context.getApplicationContext();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(createAuthInterceptor());
        client = builder.build();
    }


    public static OkHttpClientHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (OkHttpClientHolder.class) {
                if (instance == null) {
                    instance = new OkHttpClientHolder(context);
                }
            }
        }
        // 每次获取时更新 Context 引用（仅保存 ApplicationContext）
        instance.updateContext(context);
        return instance;
    }

    /**
     * 获取已配置 Header 的 OkHttpClient，供网络请求时使用
     */
    public static OkHttpClient getClient(Context context) {
        return getInstance(context).client;
    }

    public void updateContext(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Headers are computed per request, with a fresh Req-ID, the current token and the current
     * timestamp. The empty-token check only logs, and the Authorization header is added
     * regardless.
     */
    public final Interceptor createAuthInterceptor() {
        return chain -> {
            Request originalRequest = chain.request();
            Request.Builder builder = originalRequest.newBuilder();

            // 复制请求的 URL，这里一般不用修改 URL，只添加 Header
            HttpUrl newUrl = originalRequest.url().newBuilder()
                    .build();

            String token = AccountSessionManager.getInstance().getToken();
            if (TextUtils.isEmpty(token)) {
                Logger.log("OkHttp addHeader token is empty");
            }

            // Computing Device-ID and Client-Data may read or write AccountPrefs on the thread
            // running the call.
            Request newRequest = builder
                    .addHeader("Req-ID", UUID.randomUUID().toString())
                    .addHeader("Client-ID", AppConfig.getInstance().getPalmId())
                    .addHeader("Device-ID", DeviceUtils.getDeviceId(appContext))
                    .addHeader("Client-Data", DeviceUtils.buildDeviceInfoJson(appContext))
                    .addHeader("Timestamp", String.valueOf(System.currentTimeMillis()))
                    .addHeader("Authorization", "Bearer " + token)
                    .addHeader("Version-ID", CloudConfigRes.getVersion(appContext))
                    .url(newUrl)
                    .build();

            return chain.proceed(newRequest);
        };
    }
}
