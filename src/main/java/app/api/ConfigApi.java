/*
 * Declares fetching remote configuration, with the outcome delivered through a callback.
 */
package app.api;

import android.content.Context;

import app.net.ApiCallback;

public interface ConfigApi {
    <T> void fetchConfig(Context context, ApiCallback<T> cb);
}
