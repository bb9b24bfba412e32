// Stand-in for the maker's search bar (com.transsion.widgetslib.widget.SearchBar), which is not part of this
// project. Called members only: a horizontal LinearLayout with a back button and a search field, usable
// from XML layouts.
package com.transsion.widgetslib.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class SearchBar extends LinearLayout {
    public ImageButton backButton;
    public EditText editText;

    public SearchBar(Context context) {
        this(context, null);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        backButton = new ImageButton(context);
        backButton.setImageResource(android.R.drawable.ic_media_previous);
        backButton.setContentDescription("Back");
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setBackClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public EditText getEditText() {
        return editText;
    }

    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    /**
     * Focuses the search field and asks for the soft keyboard.
     */
    public void startSearch() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
