/*
 * Click listener that lets at most one click per interval reach onThrottledClick, measured on the
 * elapsed-realtime clock.
 */
package app.widget;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    public Long lastClickTime = 0L;//记录上次点击时间
    public Long intervalMillis = 1000L;//设置时间间隔，单位：毫秒。

    public abstract void onThrottledClick(View v) ;

    public void onFastClick(View v) {
        Log.d("CustomClickListener","onFastClick");
    }

    @Override
    public void onClick(View v) {
        long nowTime = SystemClock.elapsedRealtime();
        // A click at exactly one second after the last accepted one is rejected; only accepted
        // clicks move lastClickTime.
        if ((nowTime - lastClickTime) > intervalMillis) {
            onThrottledClick(v);
            lastClickTime = nowTime;
        }
        // Runs on every click, accepted or not.
        onFastClick(v);
    }
}
