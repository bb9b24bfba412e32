/*
 * Singleton around a Handler bound to the main Looper, which lets OkHttp callbacks run their
 * result handling on the UI thread.
 */
package app.net;

import android.os.Handler;
import android.os.Looper;

public class MainThread {

    public static class InstanceHolder {
        public static MainThread instance = new MainThread();
    }

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public MainThread() {
    }

    public static MainThread getInstance() {
        return InstanceHolder.instance;
    }

    public void post(Runnable r) {
        mainHandler.post(r);
    }
}
