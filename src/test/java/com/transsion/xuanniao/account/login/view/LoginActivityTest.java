/*
 * Runs the login screen under Robolectric against the TestHost server, and for one test a
 * MockWebServer. Each test builds a new PalmAuthRequest and opens LoginActivity with its id, then
 * polls until the cloud config and country data are in. Most tests follow the same flow: type an
 * account, pass the slide check (passCheck), request a code, type it, tick the agreement and log
 * in (clickLogin). They then check whether the request was answered or cancelled, the activity
 * result, and what AccountPrefs kept. Other tests cover the rules the server enforces, email codes
 * with their error mapping, the three ways of leaving, and recreation.
 */
package com.transsion.xuanniao.account.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.TestHost;
import com.transsion.xuanniao.account.model.data.ConfigReq;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import account2.AccountSessionManager;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import prefs.AccountPrefs;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The server names the account cc + "-" + PHONE, for example "91-9876543210", and keys the
     * codes it sends the same way.
     */
    private static final String PHONE = "9876543210";
    private Application app;
    /**
     * Replaced in leavingWithoutLoginCancelsTheRequest once each exit has cancelled the previous
     * one; the tests poll its answered and cancelled state.
     */
    private PalmAuthRequest request;
    /**
     * Only sendCodeToEmailAndLimitErrors starts it, hence the null check in tearDown.
     */
    private MockWebServer mock;

    @Before
    public void setUp() throws Exception {
        app = TestHost.setUp();
        // The callback does nothing, because the tests read the result from the request itself.
        request = PalmAuthManager.getInstance(app).createAuthRequest(new PalmAuthParam("appid", false), r -> { });
    }

    @After
    public void tearDown() throws Exception {
        if (mock != null) {
            mock.shutdown();
        }
    }

    /** Opens the screen for the auth request and waits until config and countries are in. */
    private ActivityController<LoginActivity> open() throws Exception {
        // The finish flag is true by default; with it, a successful login answers the request
        // instead of cancelling it.
        return open(true);
    }

    private ActivityController<LoginActivity> open(boolean finishFlag) throws Exception {
        Intent intent = new Intent(app, LoginActivity.class)
                .putExtra("auth_request", request.getAuthRequestId()).putExtra("isFinish", finishFlag);
        // The controller is returned rather than the activity so that rotationKeepsTheFormAndCheck
        // can recreate it.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        LoginActivity activity = controller.get();
        // Opening is ready only when the server's config has been stored and the presenter holds
        // country data; code read earlier would see defaults.
        TestHost.waitFor(() -> !AccountPrefs.getInstance(app).getCloudConfig().isEmpty()
                && activity.presenter.getCountryData() != null);
        return controller;
    }

    /** Taps the check control and slides the piece to the served target. */
    private static void passCheck(LoginActivity activity) throws Exception {
        activity.verifyInput.performClick();
        TestHost.waitFor(() -> activity.verifyDialog != null && activity.verifyDialog.behaviorRes != null);
        // Asks the server for the answer to the ticket just served, then releases the slider at
        // that value divided by 100, so a target of 150 is released at 1.5f.
        Integer targetX = TestHost.server.targetX(activity.verifyDialog.behaviorRes.ticket);
        activity.verifyDialog.slideView.slideListener.onRelease(targetX / 100f);
        // The tests treat state 1 as a passed check and 0 as one that must be done again.
        TestHost.waitFor(() -> activity.verifyInput.getState() == 1);
    }

    /** Clicks the login button past its one-second debounce. */
    private static void clickLogin(LoginActivity activity) {
        // Moves the clock two seconds ahead so every call passes the debounce, even two calls in a
        // row as in loginRulesOnTheServer.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        activity.loginButton.performClick();
    }

    /**
     * Reads the text of a TextView found by id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void screenOpensWithTextsConfigDialingCodeAndLastAccount() throws Exception {
        AccountPrefs prefs = AccountPrefs.getInstance(app);
        // The account is stored with its dialing code before the dash; the screen is expected to
        // split it into "+91" and the bare number. The commit comes before open so the activity
        // reads it.
        prefs.saveLastLogin(0, "91-" + PHONE, 0);
        prefs.commit();
        LoginActivity activity = open().get();

        String appName = app.getString(R.string.sdk_lite_customize_app);
        assertEquals(app.getString(R.string.sdk_text_login, appName), text(activity, R.id.noteTitle));
        assertEquals(app.getString(R.string.sdk_lite_customize_have_account, appName), text(activity, R.id.tvLoginTips));
        Spanned agreement = (Spanned) ((TextView) activity.findViewById(R.id.agreement)).getText();
        ClickableSpan[] links = agreement.getSpans(0, agreement.length(), ClickableSpan.class);
        // Exactly two links, in order: the user agreement, then the privacy policy.
        assertEquals(2, links.length);
        assertEquals(app.getString(R.string.xn_user_agreement), agreement.subSequence(
                agreement.getSpanStart(links[0]), agreement.getSpanEnd(links[0])).toString());
        assertEquals(app.getString(R.string.xn_privacy_policy), agreement.subSequence(
                agreement.getSpanStart(links[1]), agreement.getSpanEnd(links[1])).toString());

        // The config came from the server and carries its versions.
        assertEquals("2", AccountPrefs.getInstance(app).getPrivacyVersion());
        assertEquals("2", AccountPrefs.getInstance(app).getUserAgreementVersion());

        // The last account is back, behind its own dialing code.
        assertEquals(PHONE, activity.accountInput.getText());
        assertEquals("+91", activity.accountInput.ccView.getText().toString());
        assertEquals("91", activity.presenter.getCountryCode());
        // The config request builds without a context too.
        assertNull(ConfigReq.generateReq(null).cpuId);
    }

    @Test
    public void phoneCodeSentAndLoginAnswersAuthRequest() throws Exception {
        LoginActivity activity = open().get();
        // Opening may already have uploaded the key, so the count taken here is the baseline for
        // the upload the login must add.
        int keyUploads = TestHost.server.applyKeyCount();
        String cc = activity.presenter.getCountryCode();
        assertEquals("+" + cc, activity.accountInput.ccView.getText().toString());

        activity.accountInput.setText(PHONE);
        // A valid number alone does not enable "get code"; the check must pass first.
        assertFalse(activity.smsCodeInput.getCodeButton.isEnabled());
        passCheck(activity);
        assertTrue(activity.smsCodeInput.getCodeButton.isEnabled());
        activity.smsCodeInput.getCodeButton.performClick();
        // The "sent" toast is the signal that the code request has completed.
        TestHost.waitFor(() -> app.getString(R.string.xn_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.smsCodeInput.isCountingDown());
        assertFalse(activity.smsCodeInput.getCodeButton.isEnabled());
        // The code is read back from the server, keyed the way the server names the account.
        String code = TestHost.server.lastCode(cc + "-" + PHONE);
        assertNotNull(code);

        activity.smsCodeInput.setText(code);
        activity.agreementCheck.setChecked(true);
        assertTrue(activity.loginButton.isEnabled());
        // The stored key is gone, so the login first uploads it and must then go on.
        AccountSessionManager.getInstance().setKeyUploaded(false);
        clickLogin(activity);
        // Polls until the login has answered the auth request.
        TestHost.waitFor(request::isAnswered);

        // One more upload than the baseline shows the login uploaded the key before going on to
        // log in.
        assertEquals(keyUploads + 1, TestHost.server.applyKeyCount());
        assertFalse(request.isCancelled());
        Bundle result = request.getResult();
        assertEquals(cc + "-" + PHONE, new JSONObject(result.getString("user_info")).getString("userName"));
        assertFalse(new JSONObject(result.getString("token_info")).getString("access_token").isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        AccountPrefs prefs = AccountPrefs.getInstance(app);
        // The last login is kept, so the next opening can restore the account, as the first test
        // shows.
        assertTrue(prefs.getLastLoginReq().contains(cc + "-" + PHONE));
        assertEquals(cc, prefs.getCountryCode());
    }

    @Test
    public void loginWithoutTheFinishFlagCancelsTheRequest() throws Exception {
        // Without the finish flag the same successful login ends with the request cancelled and
        // RESULT_CANCELED.
        LoginActivity activity = open(false).get();
        activity.accountInput.setText(PHONE);
        passCheck(activity);
        activity.smsCodeInput.getCodeButton.performClick();
        TestHost.waitFor(() -> app.getString(R.string.xn_sent).equals(ShadowToast.getTextOfLatestToast()));
        activity.smsCodeInput.setText(TestHost.server.lastCode(activity.presenter.getCountryCode() + "-" + PHONE));
        activity.agreementCheck.setChecked(true);
        clickLogin(activity);
        // Finishing is asynchronous after the login, so the test polls for it instead of asserting
        // at once.
        TestHost.waitFor(activity::isFinishing);
        assertTrue(request.isCancelled());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void loginRulesOnTheServer() throws Exception {
        LoginActivity activity = open().get();
        // Waits until the key upload started by opening is done before the rules below are tried.
        TestHost.waitFor(() -> AccountSessionManager.getInstance().isKeyUploaded());

        // A number too short keeps "get code" off even with the check passed.
        activity.accountInput.setText("98765");
        passCheck(activity);
        assertFalse(activity.smsCodeInput.getCodeButton.isEnabled());
        activity.accountInput.setText(PHONE);
        assertTrue(activity.smsCodeInput.getCodeButton.isEnabled());

        // A code shorter than 4 keeps login off.
        activity.smsCodeInput.setText("123");
        assertFalse(activity.loginButton.isEnabled());

        // Without the ticked agreement: a toast and no login.
        activity.smsCodeInput.setText("000000");
        // "000000" is long enough, so the button is enabled; the agreement is what stops this
        // login.
        assertTrue(activity.loginButton.isEnabled());
        clickLogin(activity);
        assertEquals(app.getString(R.string.xn_read_agreement), ShadowToast.getTextOfLatestToast());
        // A count of zero shows the presenter sent no login request.
        assertEquals(0, activity.presenter.loginCount);

        // A wrong code: the code error banner, and the check starts over.
        activity.agreementCheck.setChecked(true);
        clickLogin(activity);
        TestHost.waitFor(() -> activity.errorView.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.xn_code_error), activity.errorView.getText().toString());
        // A wrong code sends the check back to state 0, so a new code needs a new slide.
        assertEquals(0, activity.verifyInput.getState());
        assertFalse(request.isAnswered());
    }

    @Test
    public void sendCodeToEmailAndLimitErrors() throws Exception {
        LoginActivity activity = open().get();
        mock = new MockWebServer();
        // Started after open, so the config and countries still come from the TestHost server and
        // only the later code requests reach this mock.
        mock.start();
        // The trailing slash is dropped so that paths such as "/sdk/verification/acquire-code"
        // join without a double slash.
        System.setProperty("account.host", mock.url("").toString().replaceAll("/$", ""));
        // The responses are served in queue order: success, then 400408, 400409 and 400100, mapped
        // below to the day limit, the month limit and the check error.
        mock.enqueue(new MockResponse().setBody("{\"code\":0}"));
        mock.enqueue(new MockResponse().setResponseCode(400).setBody("{\"code\":400408,\"message\":\"day\"}"));
        mock.enqueue(new MockResponse().setResponseCode(400).setBody("{\"code\":400409,\"message\":\"month\"}"));
        mock.enqueue(new MockResponse().setResponseCode(400).setBody("{\"code\":400100,\"message\":\"picture\"}"));

        activity.accountInput.setText("someone@example.com");
        // An address with "@" switches the input to tab 2, so the code goes to the email address.
        assertEquals(2, activity.getCurrentTab());
        // Sets the passed state directly and recomputes the button instead of sliding the check.
        activity.verifyInput.setState(1);
        activity.updateGetCodeButton();
        assertTrue(activity.smsCodeInput.getCodeButton.isEnabled());
        activity.smsCodeInput.getCodeButton.performClick();
        // Waits up to 10 seconds for the request to reach the mock, then checks its path and JSON
        // body.
        RecordedRequest sent = mock.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/sdk/verification/acquire-code", sent.getPath());
        JSONObject body = new JSONObject(sent.getBody().readUtf8());
        assertEquals("someone@example.com", body.getString("email"));
        assertTrue(body.isNull("phone") || body.optString("phone").isEmpty());
        TestHost.waitFor(() -> app.getString(R.string.xn_sent).equals(ShadowToast.getTextOfLatestToast()));

        // Clears the countdown so the next sendCode call is not held back by the one just started.
        activity.smsCodeInput.reset();
        activity.presenter.sendCode(true);
        // The loading dialog is an alert dialog too, so the wait passes only once a different
        // dialog, the limit message, has replaced it.
        TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != activity.loadingDialog);
        assertEquals(app.getString(R.string.xn_limit_day), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        activity.presenter.sendCode(true);
        // isShowing is also required, because the dismissed day-limit dialog could still be the
        // latest dialog and would pass the first condition.
        TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != activity.loadingDialog
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog month = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.xn_limit_month), shadowOf(month).getMessage().toString());
        month.dismiss();

        activity.presenter.sendCode(true);
        // 400100 shows no dialog; it shows the check error in the banner and resets the check.
        TestHost.waitFor(() -> activity.errorView.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.xn_captcha_error), activity.errorView.getText().toString());
        assertEquals(0, activity.verifyInput.getState());
        assertFalse(request.isAnswered());
    }

    @Test
    public void leavingWithoutLoginCancelsTheRequest() throws Exception {
        // Three ways out are tried in turn: back, the home button, and the "login here" link. Each
        // must cancel the request and finish the screen.
        LoginActivity back = open().get();
        back.onBackPressed();
        assertTrue(request.isCancelled());
        assertTrue(back.isFinishing());

        // The previous request is already cancelled, so each exit gets a new request to cancel.
        request = PalmAuthManager.getInstance(app).createAuthRequest(new PalmAuthParam("appid", false), r -> { });
        LoginActivity home = open().get();
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(request.isCancelled());
        assertTrue(home.isFinishing());

        request = PalmAuthManager.getInstance(app).createAuthRequest(new PalmAuthParam("appid", false), r -> { });
        LoginActivity here = open().get();
        here.findViewById(R.id.tvLoginHere).performClick();
        Intent started = shadowOf(here).getNextStartedActivity();
        // The link starts an activity whose action is the string sdk_lite_customize_intent.
        assertEquals(app.getString(R.string.sdk_lite_customize_intent), started.getAction());
        assertTrue(request.isCancelled());
        assertTrue(here.isFinishing());
    }

    @Test
    public void rotationKeepsTheFormAndCheck() throws Exception {
        AccountPrefs prefs = AccountPrefs.getInstance(app);
        // As a login before left them: the last account and its country.
        prefs.saveLastLogin(0, "91-9000000000", 0);
        // The stored country code "91" is what the recreated screen is expected to show again as
        // "+91".
        prefs.setCountryCode("91");
        prefs.commit();
        ActivityController<LoginActivity> controller = open();
        LoginActivity activity = controller.get();
        activity.accountInput.setText(PHONE);
        passCheck(activity);
        // Passing the check leaves a ticket on the presenter; after recreation the same ticket
        // must still be there.
        String ticket = activity.presenter.captchaTicket;
        assertNotNull(ticket);
        activity.smsCodeInput.setText("123456");
        activity.agreementCheck.setChecked(true);

        // recreate destroys and rebuilds the activity as a rotation would, so every assertion
        // below checks state carried over to the new instance.
        controller.recreate();
        LoginActivity again = controller.get();
        // The new presenter loads its country data again, so the test waits before reading the
        // dialing code.
        TestHost.waitFor(() -> again.presenter.getCountryData() != null);
        assertEquals(PHONE, again.accountInput.getText());
        assertEquals("+91", again.accountInput.ccView.getText().toString());
        assertEquals("123456", again.smsCodeInput.getText());
        assertTrue(again.agreementCheck.isChecked());
        assertEquals(ticket, again.presenter.captchaTicket);
        assertEquals("BEHAVIOR", again.presenter.verifyType);
        // The check stays passed, so both buttons are still enabled without sliding again.
        assertEquals(1, again.verifyInput.getState());
        assertTrue(again.loginButton.isEnabled());
        assertTrue(again.smsCodeInput.getCodeButton.isEnabled());
        // The recreated screen still holds the same auth request, so a login after rotation
        // answers the original caller.
        assertEquals(request.getAuthRequestId(), again.authRequest.getAuthRequestId());
    }
}
