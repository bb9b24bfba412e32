/*
 * Places a code field beside a fixed-size picture. The picture comes from a base64 string, or from
 * a placeholder drawable when that string cannot be decoded. A tap on the picture goes to
 * CaptchaListener.onRefreshClick. saveState and restoreState keep the visibility, the typed code
 * and the base64 string.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.transsion.xuanniao.account.R;

import app.util.ImageDecoder;

/**
 * The image captcha: the typed code beside its picture; a tap on the picture asks for a new one.
 */
public class CaptchaCodeInput extends InputField {
    public ImageView image;
    /**
     * Kept only so saveState can store the picture; setImageResource clears it.
     */
    public String imageBase64;
    public CaptchaListener captchaListener;

    public CaptchaCodeInput(Context context) {
        this(context, null);
    }

    public CaptchaCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.xn_captcha_hint);
        image = new ImageView(context);
        // The content description gives the picture an accessible label naming the refresh action.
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
        // Converts dp to pixels: at density 2 the picture is 200 by 80 pixels (100 by 40 dp).
        float density = context.getResources().getDisplayMetrics().density;
        addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // The field, added first with weight 1, takes the width the picture leaves.
        addView(image, new LayoutParams((int) (100 * density), (int) (40 * density)));
    }

    /**
     * Shows the base64 picture, or the placeholder when it can't be decoded.
     */
    public void setImageBitmap(String base64) {
        imageBase64 = base64;
        // A null bitmap means the string could not be decoded, and the placeholder is shown
        // instead.
        Bitmap bitmap = ImageDecoder.decodeBase64Bitmap(base64);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            image.setImageResource(R.drawable.xn_reduction);
        }
    }

    public void setImageResource(int resId) {
        // Clearing the string means saved state holds no picture for a resource image.
        imageBase64 = null;
        image.setImageResource(resId);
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
        // Restores only when saveState ran; the picture is decoded again from the saved string.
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
