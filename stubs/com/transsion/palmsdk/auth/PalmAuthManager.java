// Stand-in for the host SDK's auth-request registry (com.transsion.palmsdk.auth.PalmAuthManager), which is not
// part of this project. Called members only, plus createAuthRequest for the host: requests are kept under
// their id so a screen given the id (and restored after rotation) finds the same request.
package com.transsion.palmsdk.auth;

import android.content.Context;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.data.PalmAuthRequest;

import java.util.HashMap;
import java.util.Map;

public class PalmAuthManager {
    public static final PalmAuthManager instance = new PalmAuthManager();

    public final Map<String, PalmAuthRequest> requests = new HashMap<>();

    public static PalmAuthManager getInstance(Context context) {
        return instance;
    }

    /**
     * Creates a request with a new id and registers it; the callback (may be null) is told when the
     * request is answered or cancelled.
     */
    public synchronized PalmAuthRequest createAuthRequest(PalmAuthParam param, PalmAuthRequest.Callback callback) {
        PalmAuthRequest request = new PalmAuthRequest(param, callback);
        requests.put(request.getAuthRequestId(), request);
        return request;
    }

    /**
     * The request registered under the id, or null for an unknown or null id.
     */
    public synchronized PalmAuthRequest getAuthRequest(String id) {
        if (id == null) {
            return null;
        }
        return requests.get(id);
    }
}
