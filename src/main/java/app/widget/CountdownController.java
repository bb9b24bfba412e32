/*
 * Wraps an Android CountDownTimer with a running flag and forwards ticks and completion to a
 * callback. The default countdown is five minutes with one-second ticks. stop cancels and drops
 * the timer, so the next start builds a new one with the current duration.
 */
package app.widget;

import android.os.CountDownTimer;

public class CountdownController {
    public CountDownTimer timer;
    public long durationMillis = 5 * 60 * 1000;
    public long intervalMillis = 1 * 1000;
    public boolean isRunning = false;
    public CountdownCallback callback;

    public CountdownController(CountdownCallback callback) {
        this.callback = callback;
    }

    public void setDurationMillis(long durationMillis) {
        // Only used when start creates a new timer, so a change after start takes effect after the
        // next stop.
        this.durationMillis = durationMillis;
    }

    public void start() {
        // Reuses an existing timer; calling start again restarts it from the full duration.
        if (timer == null) {
            timer = new CountDownTimer(durationMillis, intervalMillis) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (callback != null) {
                        callback.onTick(millisUntilFinished);
                    }
                }

                @Override
                public void onFinish() {
                    // Cleared before the callback runs, so isRunning reads false inside onFinish.
                    isRunning = false;
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            };
        }
        isRunning = true;
        timer.start();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            // Dropping the timer makes the next start pick up a new duration.
            timer = null;
        }
        isRunning = false;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public interface CountdownCallback {
        void onTick(long millisUntilFinished);
        void onFinish();
    }
}
