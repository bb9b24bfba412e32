// Stand-in for the host SDK's auth request (com.transsion.palmsdk.data.PalmAuthRequest), which is not part of
// this project. Called members only, plus what the host needs to read the answer: the result Bundle, the
// cancelled flag and a callback told once, on the first answer.
package com.transsion.palmsdk.data;

import android.os.Bundle;

import com.transsion.palmsdk.PalmAuthParam;

import java.util.UUID;

public class PalmAuthRequest {
    public final String id;
    public final PalmAuthParam authParam;
    public final Callback callback;
    public Bundle result;
    public boolean cancelled;

    /**
     * Made by PalmAuthManager.createAuthRequest, which also registers it.
     */
    public PalmAuthRequest(PalmAuthParam authParam, Callback callback) {
        this.id = UUID.randomUUID().toString();
        this.authParam = authParam;
        this.callback = callback;
    }

    public String getAuthRequestId() {
        return id;
    }

    public PalmAuthParam getAuthParam() {
        return authParam;
    }

    /**
     * The login's answer; ignored once the request was answered or cancelled.
     */
    public synchronized void setResult(Bundle result) {
        if (isAnswered()) {
            return;
        }
        this.result = result;
        if (callback != null) {
            callback.onAnswer(this);
        }
    }

    /**
     * The user left without logging in; ignored once the request was answered or cancelled.
     */
    public synchronized void onCancel() {
        if (isAnswered()) {
            return;
        }
        cancelled = true;
        if (callback != null) {
            callback.onAnswer(this);
        }
    }

    /**
     * The Bundle given to setResult, or null.
     */
    public Bundle getResult() {
        return result;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isAnswered() {
        return result != null || cancelled;
    }

    public interface Callback {
        void onAnswer(PalmAuthRequest request);
    }
}
