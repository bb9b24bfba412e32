// Stand-in for the host SDK's entry point (com.transsion.palmsdk.PalmID), which is not part of this project.
// Called members only: it holds the application context the host gives it (PalmID.init) and the auth
// parameters the host sets, and declares the listener type the account provider's methods take.
package com.transsion.palmsdk;

import android.content.Context;

public class PalmID {
    public static PalmID instance;
    public static Context appContext;

    public PalmAuthParam authParam;

    /**
     * The host's start-up call: keeps the application context of the given context.
     */
    public static synchronized PalmID init(Context context) {
        appContext = context.getApplicationContext();
        return instance(context);
    }

    /**
     * The application context given to init, or null while the host has given none.
     */
    public static Context getContext() {
        return appContext;
    }

    public static synchronized PalmID instance(Context context) {
        if (instance == null) {
            instance = new PalmID();
        }
        return instance;
    }

    /**
     * The auth parameters the host set with setAuthParam, or null.
     */
    public PalmAuthParam getAuthParam() {
        return authParam;
    }

    public void setAuthParam(PalmAuthParam authParam) {
        this.authParam = authParam;
    }

    /**
     * Answer of an asynchronous host query.
     */
    public interface IPalmApiListener<T> {
        void onResult(T result);
    }
}
