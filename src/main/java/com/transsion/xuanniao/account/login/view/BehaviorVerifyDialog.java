/*
 * Runs a captcha-style dialog that shows a server-supplied challenge image and sends the user's
 * answer to a VerifyListener. The dialog is built once in show() and reused on later calls.
 * bindData() fills in each challenge, and showFailure() reacts to a rejected answer. A tap on the
 * image or the release of the slider turns the position into JSON, encrypts it with the
 * challenge's public key and passes it to onVerify together with the challenge ticket and a UUID
 * derived from the background string. The refresh button asks the listener for a new challenge,
 * which comes back through bindData().
 */
package com.transsion.xuanniao.account.login.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.widget.BehaviorImageView;
import com.transsion.xuanniao.account.comm.widget.BehaviorSlideView;
import com.transsion.xuanniao.account.model.data.BehaviorRes;

import app.util.ImageDecoder;
import app.util.Logger;
import app.util.RsaUtils;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the dialog's views, the listener and the current challenge; behaviorRes stays null until
 * bindData() receives real data, and both answer handlers do nothing until then.
 */
public class BehaviorVerifyDialog {
    public Dialog dialog;
    public View loadingView;
    public BehaviorImageView verifyImage;
    public BehaviorSlideView slideView;
    public TextView tipsText;
    public TextView resultText;
    public ImageView refreshButton;
    public VerifyListener callback;
    public BehaviorRes behaviorRes;

    /**
     * The first call builds and wires the dialog; later calls clear the previous challenge and
     * show the same dialog again.
     */
    public void show(Activity activity) {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity, R.style.dialog_soft_input_center)
                    .setView(R.layout.xn_behavior_verify_dialog)
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            // The dialog is shown before any findViewById call, because an AlertDialog inflates
            // the layout passed to setView only when it is first shown.
            dialog.show();

            dialog.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            refreshButton = dialog.findViewById(R.id.ivRefresh);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Spins the icon one full turn backwards and covers the challenge with the
                    // loading view until bindData() hides it again.
                    ObjectAnimator.ofFloat(refreshButton, "rotation", 0, -360).setDuration(500).start();
                    loadingView.setVisibility(View.VISIBLE);

                    if (callback != null) {
                        callback.onRefresh();
                    }
                }
            });
            loadingView = dialog.findViewById(R.id.viewLoading);
            tipsText = dialog.findViewById(R.id.tvTips);
            resultText = dialog.findViewById(R.id.tvResult);

            verifyImage = dialog.findViewById(R.id.verifyImage);
            verifyImage.setClickListener(new BehaviorImageView.ClickListener() {
                @Override
                public void onClick(float xPos, float yPos) {
                    if (behaviorRes != null) {
                        if (callback != null) {
                            try {
                                // Tap coordinates are scaled by 100; for example, a tap at (0.25,
                                // 0.5) is sent as [{"xPos":25.0,"yPos":50.0}].
                                String content = new JSONArray()
                                        .put(new JSONObject().put("xPos", 100 * xPos).put("yPos", 100 * yPos))
                                        .toString();
                                callback.onVerify(
                                        RsaUtils.rsaEncrypt(content, behaviorRes.publicKey),
                                        behaviorRes.ticket,
                                        UUID.nameUUIDFromBytes(behaviorRes.bg.getBytes()).toString()
                                );
                            } catch (Exception e) {
                                Logger.log(Log.getStackTraceString(e));
                            }
                        }
                    }
                }
            });

            slideView = dialog.findViewById(R.id.slideView);
            slideView.setSlideListener(new BehaviorSlideView.SlideListener() {
                @Override
                public void onSlide(float xPos) {
                    // While dragging, the slider position is copied to the image so the piece
                    // follows the finger.
                    verifyImage.setXPos(xPos);
                }

                @Override
                public void onRelease(float xPos) {
                    if (behaviorRes != null) {
                        if (callback != null) {
                            // Dragging is turned off once a slide answer is sent, so the same
                            // challenge cannot be answered twice; bindData() turns it back on.
                            slideView.setDragEnable(false);
                            try {
                                String content = new JSONArray()
                                        .put(new JSONObject().put("xPos", 100 * xPos).put("yPos", behaviorRes.ypos))
                                        .toString();
                                callback.onVerify(
                                        RsaUtils.rsaEncrypt(content, behaviorRes.publicKey),
                                        behaviorRes.ticket,
                                        UUID.nameUUIDFromBytes(behaviorRes.bg.getBytes()).toString()
                                );
                            } catch (Exception e) {
                                Logger.log(Log.getStackTraceString(e));
                            }
                        }
                    }
                }
            });
        } else {
            resetViews();
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    public void setCallback(VerifyListener callback) {
        this.callback = callback;
    }

    /**
     * With null data only the loading view is removed and dragging is re-enabled, so the old
     * challenge stays on screen. Otherwise the new challenge replaces the stored one, the tip text
     * is set and the slider is shown only for the slide type (2).
     */
    public void bindData(BehaviorRes data, Bitmap bg) {
        if (data == null) {
            loadingView.setVisibility(View.GONE);
            slideView.setDragEnable(true);
        } else {
            final int verificationType = parseVerificationType(data.verificationType);
            this.behaviorRes = data;

            loadingView.setVisibility(View.GONE);
            tipsText.setText(verificationType == 2 ? R.string.xn_behavior_drag : R.string.xn_behavior_click_o);
            // The slide piece is decoded from base64 in data.slide, while the background bitmap is
            // passed in already decoded by the caller.
            verifyImage.setData(verificationType, data.ypos, ImageDecoder.decodeBase64Bitmap(data.slide), bg);
            slideView.setVisibility(verificationType == 2 ? View.VISIBLE : View.GONE);
            slideView.setDragEnable(true);
        }
    }

    /**
     * Covers the challenge with the loading view and shows the failure text for the one-second
     * animation, then hides it again. For a slide challenge the slider is also moved back to its
     * start.
     */
    public void showFailure() {
        loadingView.setVisibility(View.VISIBLE);
        resultText.setText(R.string.xn_behavior_fail);
        resultText.animate().setDuration(1000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                resultText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                resultText.setVisibility(View.INVISIBLE);
            }
        }).start();
        if (2 == parseVerificationType(behaviorRes.verificationType)) {
            slideView.settleToStart();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Clears the result text and the image, and hides the slider, so that a dialog shown again
     * does not display the last challenge.
     */
    public final void resetViews() {
        resultText.setVisibility(View.GONE);

        if (verifyImage != null) {
            verifyImage.setData(-1, 0, null, null);
        }

        if (slideView != null) {
            slideView.settleToStart();
            slideView.setVisibility(View.GONE);
        }
    }

    /**
     * to transfer the verificationType string to an int
     */
    public final int parseVerificationType(String verificationType) {
        // "SLIDE" maps to 2; "SINGLE_CLICK", null and any other value map to 0, so an unknown type
        // is handled as a click challenge.
        if ("SLIDE".equals(verificationType)) {
            return 2;
        }
        if ("SINGLE_CLICK".equals(verificationType)) {
            return 0;
        }
        return 0;
    }

    /**
     * onVerify receives the encrypted answer, the challenge ticket and the background-derived
     * UUID; onRefresh asks for a new challenge.
     */
    public interface VerifyListener {
        void onVerify(String content, String ticket, String riskUuid);
        void onRefresh();
    }
}
