package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.transsion.xuanniao.account.R;

import app.util.ImageDecoder;

/**
 * The image captcha: the typed code beside its picture; a tap on the picture asks for a new one.
 */
public class CaptchaCodeInput extends LinearLayout {
    public EditText edit;
    public ImageView image;
    public String imageBase64;
    public int normalTextColor;
    public CaptchaListener captchaListener;

    public CaptchaCodeInput(Context context) {
        this(context, null);
    }

    public CaptchaCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        edit = new EditText(context);
        edit.setSingleLine(true);
        edit.setHint(R.string.xn_captcha_hint);
        normalTextColor = edit.getCurrentTextColor();
        image = new ImageView(context);
        image.setContentDescription(context.getString(R.string.xn_refresh));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageResource(R.drawable.xn_reduction);
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (captchaListener != null) {
                    captchaListener.onRefreshClick();
                }
            }
        });
        float density = context.getResources().getDisplayMetrics().density;
        addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(image, new LayoutParams((int) (100 * density), (int) (40 * density)));
    }

    /**
     * Shows the base64 picture, or the placeholder when it can't be decoded.
     */
    public void setImageBitmap(String base64) {
        imageBase64 = base64;
        Bitmap bitmap = ImageDecoder.decodeBase64Bitmap(base64);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            image.setImageResource(R.drawable.xn_reduction);
        }
    }

    public void setImageResource(int resId) {
        imageBase64 = null;
        image.setImageResource(resId);
    }

    public void setError(boolean error) {
        edit.setTextColor(error ? Color.RED : normalTextColor);
    }

    public String getText() {
        return edit.getText().toString().trim();
    }

    public EditText getEdit() {
        return edit;
    }

    public void addTextWatcher(TextWatcher watcher) {
        edit.addTextChangedListener(watcher);
    }

    public void setCaptchaListener(CaptchaListener listener) {
        captchaListener = listener;
    }

    public void saveState(Bundle outState) {
        outState.putInt("captcha_visibility", getVisibility());
        outState.putString("captcha_text", getText());
        outState.putString("captcha_image", imageBase64);
    }

    public void restoreState(Bundle savedState) {
        if (savedState.containsKey("captcha_visibility")) {
            setVisibility(savedState.getInt("captcha_visibility"));
            edit.setText(savedState.getString("captcha_text"));
            setImageBitmap(savedState.getString("captcha_image"));
        }
    }

    public interface CaptchaListener {
        void onRefreshClick();
    }
}
