/*
 * Wraps the edit field with a prefix text view that shows the dialing code, and decides from the
 * typed text whether it holds a phone number or an email. Each text change recomputes the type to
 * show or hide the prefix and, while the field has focus, rebuilds the domain suggestions in a
 * lazily made popup list. Picking a suggestion writes the completed address back into the field.
 * Taps on the prefix go to InputListener, and focus changes go to the FocusListener after the
 * popup is closed on focus loss.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;

import java.util.ArrayList;

/**
 * The account field: a phone number behind its dialing-code prefix, or an email address. The
 * prefix opens the country screen; while an email is typed, a pop view offers mail domains.
 */
public class AccountInput extends InputField {
    /**
     * Suggestions are listed in this order, filtered by what follows the '@'.
     */
    public static final String[] MAIL_DOMAINS = {"gmail.com", "yahoo.com", "outlook.com", "hotmail.com"};
    public TextView ccView;
    public ListPopupWindow popView;
    public boolean onlyPhone = false;
    /**
     * Gates showPopView; setCanShowPopView(false) also closes a popup that is already open.
     */
    public boolean canShowPopView = true;
    public InputListener inputListener;

    public AccountInput(Context context) {
        this(context, null);
    }

    public AccountInput(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.xn_phone_email_hint);
        ccView = new TextView(context);
        // The right padding is in raw pixels, not dp, and separates the code from the typed text.
        ccView.setPadding(0, 0, 24, 0);
        ccView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputListener != null) {
                    inputListener.onCountryClick();
                }
            }
        });
        // Email input is the default; setOnlyPhoneNum later switches the keyboard to phone input.
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // The prefix is added first so it sits left of the field; the field's weight of 1 gives it
        // the remaining width.
        addView(ccView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rechecked on every edit: "123" keeps the prefix, but typing "a" after it makes
                // the type 2 and hides the prefix.
                ccView.setVisibility(getType() == 3 ? VISIBLE : GONE);
                // Text set while the field lacks focus never opens the list.
                if (edit.hasFocus()) {
                    showPopView();
                }
            }
        });
    }

    /**
     * 3 for a phone number (digits only, or nothing typed yet, or phone-only mode), 2 for an
     * email.
     */
    public int getType() {
        String text = getText();
        // getText is trimmed, and empty text counts as a phone so the prefix shows on an empty
        // field.
        return onlyPhone || TextUtils.isEmpty(text) || TextUtils.isDigitsOnly(text) ? 3 : 2;
    }

    public boolean isPhoneNumber(String text) {
        // Unlike getType, empty text is not a phone number here, and phone-only mode is ignored.
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }

    public void setOnlyPhoneNum() {
        onlyPhone = true;
        edit.setHint(R.string.xn_phone_hint);
        edit.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    public void setCc(String cc) {
        ccView.setText(cc);
    }

    public void setInputListener(InputListener listener) {
        inputListener = listener;
    }

    /**
     * The listener is called on every focus change and must not be null; the popup closes first
     * when focus is lost.
     */
    public void setEditFocus(final FocusListener listener) {
        edit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    dismissPopView();
                }
                listener.onFocusChange(v, hasFocus);
            }
        });
    }

    public void setCanShowPopView(boolean canShow) {
        canShowPopView = canShow;
        if (!canShow) {
            dismissPopView();
        }
    }

    /**
     * Offers the mail domains that complete what is typed after '@'; nothing for a phone number.
     */
    public void showPopView() {
        String text = getText();
        int at = text.indexOf('@');
        String name = at < 0 ? text : text.substring(0, at);
        String domain = at < 0 ? "" : text.substring(at + 1);
        final ArrayList<String> items = new ArrayList<>();
        for (String mailDomain : MAIL_DOMAINS) {
            // An entry exactly equal to the typed domain is left out, so a finished address gets
            // no suggestions.
            if (mailDomain.startsWith(domain) && !mailDomain.equals(domain)) {
                items.add(name + "@" + mailDomain);
            }
        }
        // The list is built first, but any of these closes the popup: a phone type, nothing before
        // the '@', no matches, or a null window token, meaning the field is not attached to a
        // window that could host a popup.
        if (!canShowPopView || getType() != 2 || name.isEmpty() || items.isEmpty() || getWindowToken() == null) {
            dismissPopView();
            return;
        }
        // Made once with the field as anchor, then reused; the adapter and click listener are
        // replaced on each call so they use the current items.
        if (popView == null) {
            popView = new ListPopupWindow(getContext());
            popView.setAnchorView(edit);
        }
        popView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        popView.setOnItemClickListener((parent, view, position, id) -> {
            // setText fires the watcher again, and the full address then yields no items, so that
            // pass closes the list as well.
            setText(items.get(position));
            // Moves the cursor to the end of the completed address.
            edit.setSelection(edit.length());
            dismissPopView();
        });
        popView.show();
    }

    public boolean isPopViewShowing() {
        return popView != null && popView.isShowing();
    }

    public void dismissPopView() {
        if (popView != null) {
            popView.dismiss();
        }
    }

    public interface InputListener {
        void onCountryClick();
    }

    public interface FocusListener {
        void onFocusChange(View v, boolean hasFocus);
    }
}
