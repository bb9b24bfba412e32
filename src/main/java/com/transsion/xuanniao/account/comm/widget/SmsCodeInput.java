/*
 * Holds a numeric code field and a send button that stays disabled until setGetCodeEnable(true).
 * startCountdown runs one timer at a time: it relabels the button with the seconds left and keeps
 * it disabled, and when the timer ends it resets the label and calls onStateChanged so the screen
 * can enable it again. setSendLimit resumes a countdown from a stored send time.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.transsion.xuanniao.account.R;

/**
 * The verification code field and its "get code" button. After each send the button counts
 * down SEND_INTERVAL_MILLIS before a new code may be asked for.
 */
public class SmsCodeInput extends InputField {
    /**
     * 60 seconds.
     */
    public static final long SEND_INTERVAL_MILLIS = 60 * 1000;
    public Button getCodeButton;
    public CountDownTimer timer;
    public boolean countingDown = false;
    public SmsCodeListener smsCodeListener;

    public SmsCodeInput(Context context) {
        this(context, null);
    }

    public SmsCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.xn_code_hint);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        getCodeButton = new Button(context);
        getCodeButton.setText(R.string.xn_get_code);
        // Disabled until the screen calls setGetCodeEnable(true).
        getCodeButton.setEnabled(false);
        getCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (smsCodeListener != null) {
                    smsCodeListener.onGetCode();
                }
            }
        });
        addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(getCodeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void startCountdown() {
        startCountdown(SEND_INTERVAL_MILLIS);
    }

    public void startCountdown(long millis) {
        // Cancels any running timer first, so two countdowns never update the button at once.
        reset();
        countingDown = true;
        getCodeButton.setEnabled(false);
        // Ticks every 1000 ms.
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 58,001 ms left gives (58001 + 999) / 1000 = 59 seconds.
                getCodeButton.setText(getContext().getString(R.string.xn_resend_count, (int) ((millisUntilFinished + 999) / 1000)));
            }

            @Override
            public void onFinish() {
                // reset restores the label but leaves the button disabled; the listener decides
                // when to enable it.
                reset();
                if (smsCodeListener != null) {
                    smsCodeListener.onStateChanged();
                }
            }
        }.start();
    }

    /**
     * Continues the countdown of a code sent at lastTime, in an earlier launch too.
     */
    public void setSendLimit(long lastTime) {
        // A code sent 20,000 ms ago leaves 40,000 ms, so a 40-second countdown starts.
        long left = lastTime + SEND_INTERVAL_MILLIS - System.currentTimeMillis();
        // A time that is past, or more than one interval ahead of the clock, starts nothing.
        if (left > 0 && left <= SEND_INTERVAL_MILLIS) {
            startCountdown(left);
        }
    }

    public void reset() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        countingDown = false;
        getCodeButton.setText(R.string.xn_get_code);
    }

    public boolean isCountingDown() {
        return countingDown;
    }

    public void setGetCodeEnable(boolean enable) {
        // While counting down the button stays disabled whatever is asked.
        getCodeButton.setEnabled(enable && !countingDown);
    }

    public void setSmsCodeListener(SmsCodeListener listener) {
        smsCodeListener = listener;
    }

    /**
     * The listener is called on every focus change and must not be null.
     */
    public void setEditFocus(final EditFocusListener listener) {
        edit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                listener.onFocusChange(v, hasFocus);
            }
        });
    }

    public interface SmsCodeListener {
        void onStateChanged();

        void onGetCode();
    }

    public interface EditFocusListener {
        void onFocusChange(View v, boolean hasFocus);
    }
}
