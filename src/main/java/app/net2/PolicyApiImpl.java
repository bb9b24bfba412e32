/*
 * Fetches a policy document for a type, language and brand, sent as request parameters rather than
 * a body object.
 */
package app.net2;

import android.content.Context;

import app.net.ApiCallback;
import app.net.RequestSender;
import app.util.BrandUtils;

import java.util.HashMap;

public class PolicyApiImpl {
    public <T> void fetchPolicy(Context context, String lang, String type, ApiCallback<T> cb) {
        RequestSender requestSender = new RequestSender(context);

        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        // Turns every plus sign into a hyphen, e.g. "zh+CN" becomes "zh-CN"; a null lang throws a
        // NullPointerException here.
        map.put("language", lang.replaceAll("\\+", "-"));
        map.put("brand", BrandUtils.getBrandUrlSlug());
        requestSender.sendWithParams("/app/policy/get", map, cb);
    }
}
