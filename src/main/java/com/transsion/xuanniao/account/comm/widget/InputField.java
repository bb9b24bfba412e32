/*
 * A horizontal row that creates a single-line edit field with the given hint but does not add it,
 * so each subclass adds it in its own order. Text reads are trimmed, and setError swaps the text
 * colour.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A row of the login form around one text field; subclasses add the field and what goes beside
 * it.
 */
public class InputField extends LinearLayout {
    public EditText edit;
    public int normalTextColor;

    public InputField(Context context, AttributeSet attrs, int hintRes) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        edit = new EditText(context);
        edit.setSingleLine(true);
        edit.setHint(hintRes);
        // Taken before any error is shown, so setError(false) restores the original colour.
        normalTextColor = edit.getCurrentTextColor();
    }

    public String getText() {
        // Trimmed: "  a@b " reads as "a@b", so callers never see surrounding spaces.
        return edit.getText().toString().trim();
    }

    public void setText(String text) {
        // A null value clears the field instead of failing.
        edit.setText(text == null ? "" : text);
    }

    public EditText getEdit() {
        return edit;
    }

    public void addTextWatcher(TextWatcher watcher) {
        edit.addTextChangedListener(watcher);
    }

    public void setError(boolean error) {
        edit.setTextColor(error ? Color.RED : normalTextColor);
    }
}
