package com.transsion.xuanniao.account.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.TestHost;
import com.transsion.xuanniao.account.comm.widget.BehaviorSlideView;
import com.transsion.xuanniao.account.model.data.BehaviorRes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/**
 * The behaviour check (slider or tap) against the stand-in server's challenges, and
 * the image captcha it falls back to.
 */
@RunWith(RobolectricTestRunner.class)
public class BehaviorCheckTest {
    static final String PHONE = "9876543210";
    Application app;
    ActivityController<LoginActivity> controller;
    LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        app = TestHost.setUp();
        // A new device for each test: the server counts failed checks per device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        controller = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("isFinish", true)).setup();
        activity = controller.get();
        TestHost.waitFor(() -> activity.presenter.getCountryData() != null);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Types a phone number and taps the check control; returns once the challenge is bound. */
    BehaviorVerifyDialog openCheck() throws Exception {
        activity.accountInput.setText(PHONE);
        activity.verifyInput.performClick();
        return awaitChallenge(null);
    }

    /** Waits until the dialog shows a challenge other than oldTicket, its picture from Glide. */
    BehaviorVerifyDialog awaitChallenge(String oldTicket) throws Exception {
        TestHost.waitFor(() -> activity.verifyDialog != null && activity.verifyDialog.isShowing()
                && activity.verifyDialog.behaviorRes != null && !activity.verifyDialog.behaviorRes.ticket.equals(oldTicket)
                && activity.verifyDialog.loadingView.getVisibility() == View.GONE);
        return activity.verifyDialog;
    }

    int target(BehaviorVerifyDialog d) {
        return TestHost.server.targetX(d.behaviorRes.ticket);
    }

    /** Drags the slider block with real touch events until its left edge is at percent of the track. */
    static void drag(BehaviorSlideView v, int percent) {
        View block = v.slideBlock;
        float y = block.getTop() + block.getHeight() / 2f, x0 = block.getLeft() + block.getWidth() / 2f;
        float dx = percent * v.getWidth() / 100f - block.getLeft();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + dx * i / 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x0 + dx, y, 0));
    }

    /** A slide well outside the server's tolerance, still on the track. */
    static int wrong(int target) {
        return target > 55 ? target - 25 : target + 25;
    }

    boolean getCodeEnabled() {
        return activity.smsCodeInput.getCodeButton.isEnabled();
    }

    @Test
    public void slideToTargetPassesCheck() throws Exception {
        BehaviorVerifyDialog d = openCheck();
        assertSame(d.dialog, ShadowDialog.getLatestDialog());
        assertEquals(300, d.verifyImage.bg.getWidth());   // the challenge's own picture, from its data: URL
        assertEquals(2, d.verifyImage.type);
        assertEquals(View.VISIBLE, d.slideView.getVisibility());
        assertEquals(app.getString(R.string.xn_behavior_drag), d.tipsText.getText().toString());
        assertFalse(getCodeEnabled());

        drag(d.slideView, target(d));
        TestHost.waitFor(() -> activity.verifyInput.getState() == 1);
        assertFalse(d.isShowing());
        assertTrue(getCodeEnabled());
    }

    @Test
    public void wrongSlidesShowFailureThenOverLimitFallsBackToCaptcha() throws Exception {
        BehaviorVerifyDialog d = openCheck();
        // The server allows three failed checks; each brings a new challenge in the same dialog.
        for (int i = 0; i < 3; i++) {
            String ticket = d.behaviorRes.ticket;
            drag(d.slideView, wrong(target(d)));
            awaitChallenge(ticket);
            assertEquals(2, activity.verifyInput.getState());
            assertEquals(app.getString(R.string.xn_behavior_fail), d.resultText.getText().toString());
            assertFalse(getCodeEnabled());
        }
        // The fourth is answered 400102: the image captcha takes the check's place.
        drag(d.slideView, wrong(target(d)));
        TestHost.waitFor(() -> activity.captchaInput.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.xn_behavior_over_limit), ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
        assertEquals(View.GONE, activity.verifyInput.getVisibility());
        assertNotNull(activity.captchaInput.imageBase64);
    }

    @Test
    public void reopenResetsDialogAndTapTypeVerifies() throws Exception {
        BehaviorVerifyDialog d = openCheck();
        String ticket = d.behaviorRes.ticket;
        drag(d.slideView, wrong(target(d)));
        awaitChallenge(ticket);
        d.dialog.findViewById(R.id.ivClose).performClick();
        assertFalse(d.isShowing());

        // Reopened: the same dialog, cleared, with a new challenge and the slider at its start.
        ticket = d.behaviorRes.ticket;
        activity.verifyInput.performClick();
        assertSame(d, awaitChallenge(ticket));
        assertEquals(View.GONE, d.resultText.getVisibility());
        assertEquals(d.slideView.getPaddingStart(), d.slideView.slideBlock.getLeft());

        // A tap-type challenge hides the slider; a tap is sent as percent of the picture's size.
        BehaviorRes tap = d.behaviorRes;
        tap.verificationType = "SINGLE_CLICK";
        d.bindData(tap, d.verifyImage.bg);
        assertEquals(View.GONE, d.slideView.getVisibility());
        assertEquals(app.getString(R.string.xn_behavior_click_o), d.tipsText.getText().toString());
        View image = d.verifyImage;
        float x = target(d) * image.getWidth() / 100f, y = image.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestHost.waitFor(() -> activity.verifyInput.getState() == 1);
        assertFalse(d.isShowing());
        assertTrue(getCodeEnabled());
    }

    @Test
    public void typedCaptchaGoesWithCodeRequest() throws Exception {
        activity.accountInput.setText(PHONE);
        activity.presenter.loadCaptcha(null, true);
        TestHost.waitFor(() -> activity.captchaInput.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.verifyInput.getVisibility());
        assertNotNull(activity.captchaInput.imageBase64);
        String first = activity.presenter.captchaTicket;
        // A picture that is not base64 leaves the placeholder.
        activity.showCaptcha("", "not base64!");
        assertEquals("not base64!", activity.captchaInput.imageBase64);

        // A tap on the picture loads a new one.
        activity.captchaInput.image.performClick();
        TestHost.waitFor(() -> !first.equals(activity.presenter.captchaTicket));
        assertFalse(getCodeEnabled());

        // A wrong code: the error banner, and a new picture.
        String second = activity.presenter.captchaTicket;
        activity.captchaInput.getEdit().setText("abcd");
        assertTrue(getCodeEnabled());
        activity.smsCodeInput.getCodeButton.performClick();
        TestHost.waitFor(() -> !second.equals(activity.presenter.captchaTicket));
        assertEquals(View.VISIBLE, activity.errorView.getVisibility());
        assertEquals(app.getString(R.string.xn_captcha_error), activity.errorView.getText().toString());

        activity.captchaInput.getEdit().setText(TestHost.server.lastCaptchaCode());
        assertTrue(getCodeEnabled());
        activity.smsCodeInput.getCodeButton.performClick();
        String account = activity.presenter.getCountryCode() + "-" + PHONE;
        TestHost.waitFor(() -> TestHost.server.lastCode(account) != null);
        TestHost.waitFor(() -> app.getString(R.string.xn_sent).equals(ShadowToast.getTextOfLatestToast()));
    }
}
