/*
 * A text view fixed to a dark red colour, rgb 198, 40, 40; setErrorText only sets its text.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The error banner of the login form.
 */
public class ErrorView extends TextView {

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set once here; nothing in this view changes the colour later.
        setTextColor(Color.rgb(0xC6, 0x28, 0x28));
    }

    public void setErrorText(String text) {
        setText(text);
    }
}
