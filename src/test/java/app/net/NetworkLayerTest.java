/*
 * Drives RequestSender against a MockWebServer whose queued answers script each scenario. setUp
 * points the account.host property at the mock and saves tokens. Each test then enqueues answers,
 * sends through a Rec callback and idles the main looper until Rec has recorded an outcome. The
 * tests cover the headers and body sent, the no-network dialog, the retries after 401, 400301 and
 * 400302, the failures reported for timeouts and error codes, and that loops of retries stop after
 * a bounded count.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.TestHost;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.ApplyKeyReq;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import account2.AccountSessionManager;
import app.config.AppConfig;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import prefs.AccountPrefs;

/** RequestSender, NetWorkProxy, OkHttpClientHolder and ApiCallback against scripted answers. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {
    /**
     * Every test request goes to this path; the mock answers whatever path it is asked, so only
     * the recorded requests show it.
     */
    static final String PATH = "/sdk/test/echo";
    Application app;
    /**
     * Started fresh for each test and shut down after it; it serves queued answers in order, one
     * per request, to the refresh and apply-key calls as well as PATH.
     */
    MockWebServer mock;

    /** Records what reaches the callback; a retry sends the request again, as the presenters do. */
    static class Rec extends ApiCallback<BaseData> {
        /**
         * One entry per onResult or handleFailure call; each send is expected to end in exactly
         * one entry in total.
         */
        final List<BaseData> results = new ArrayList<>(), failures = new ArrayList<>();
        int retries;
        /**
         * Stays true only if every onResult ran on the main looper, because &= never sets it back
         * to true.
         */
        boolean onMain = true;

        Rec(Context context) {
            super(context, "tag", BaseData.class);
        }

        @Override
        public void onResult(int code, BaseData data, String tag) {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            results.add(data);
        }

        @Override
        public void onRetry() {
            // The same Rec is sent again with a new RequestSender, so all retries of a scenario
            // are counted in one object.
            retries++;
            send(this);
        }

        @Override
        public void handleFailure(BaseData data, String tag) {
            failures.add(data);
        }
    }

    /**
     * Posts the body {"a":"b"} to PATH with a RequestSender built from the callback's context, and
     * returns the callback so the caller can wait on it.
     */
    static Rec send(Rec cb) {
        new RequestSender(cb.context).send(PATH, Collections.singletonMap("a", "b"), cb);
        return cb;
    }

    static MockResponse answer(int status, String body) {
        return new MockResponse().setResponseCode(status).setBody(body);
    }

    @Before
    public void setUp() throws Exception {
        app = TestHost.setUp();
        mock = new MockWebServer();
        mock.start();
        // The mock's URL is stored without its trailing slash because PATH begins with one; this
        // replaces the host TestHost.setUp set.
        System.setProperty("account.host", mock.url("").toString().replaceAll("/$", ""));
        // These tokens feed the Authorization header ("Bearer tok") and the refresh-token request
        // after a 401.
        AccountSessionManager.getInstance().saveTokens("tok", "ref");
    }

    @After
    public void tearDown() throws Exception {
        mock.shutdown();
    }

    @Test
    public void requestCarriesHeadersAndAnswersOnMainThread() throws Exception {
        // This id is expected back as the Client-ID header.
        AppConfig.getInstance().setPalmId("client-1");
        AccountPrefs prefs = AccountPrefs.getInstance(app);
        // The stored cloud config's version "7" is expected back as the Version-ID header.
        prefs.setCloudConfig("{\"version\":\"7\",\"validPeriod\":600000}");
        prefs.commit();
        mock.enqueue(answer(200, "{\"code\":0,\"message\":\"fine\"}"));
        // Taken before sending, so the Timestamp header must lie between this and the time of the
        // check.
        long start = System.currentTimeMillis();
        Rec cb = send(new Rec(app));
        // waitFor idles the main looper, letting the posted onResult run.
        TestHost.waitFor(() -> cb.results.size() == 1);
        assertEquals("fine", cb.results.get(0).message);
        assertTrue(cb.onMain);

        RecordedRequest r = mock.takeRequest();
        assertEquals("POST " + PATH, r.getMethod() + " " + r.getPath());
        assertEquals("{\"a\":\"b\"}", r.getBody().readUtf8());
        // Only the length of Req-ID is checked, since its value is not known in advance.
        assertEquals(36, r.getHeader("Req-ID").length());
        assertEquals("client-1", r.getHeader("Client-ID"));
        assertEquals(DeviceUtils.getDeviceId(app), r.getHeader("Device-ID"));
        assertEquals(DeviceUtils.buildDeviceInfoJson(app), r.getHeader("Client-Data"));
        long ts = Long.parseLong(r.getHeader("Timestamp"));
        assertTrue(ts >= start && ts <= System.currentTimeMillis());
        assertEquals("Bearer tok", r.getHeader("Authorization"));
        assertEquals("7", r.getHeader("Version-ID"));
    }

    @Test
    public void offlineShowsTheNoNetworkDialogAndSendsNothing() throws Exception {
        // The callback gets an activity context here, which the AlertDialog needs to be shown.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Offline means network capabilities with no transport type.
        TestHost.setOnline(app, false);
        Rec cb = send(new Rec(activity));
        // Runs the posted work so the dialog is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.xn_no_net), shadowOf(dialog).getTitle().toString());
        // Nothing reached the mock and neither callback path ran.
        assertEquals(0, mock.getRequestCount());
        assertTrue(cb.results.isEmpty() && cb.failures.isEmpty());
    }

    @Test
    public void retriesAfterTokenKeyAndClockErrors() throws Exception {
        // 401: the stored refresh token is exchanged, the new tokens saved and used by the retry.
        mock.enqueue(answer(401, ""));
        // Answer to the refresh-token call that the 401 triggers.
        mock.enqueue(answer(200, "{\"accessToken\":\"tok2\",\"refreshToken\":\"ref2\"}"));
        mock.enqueue(answer(200, "{}"));
        Rec cb = send(new Rec(app));
        TestHost.waitFor(() -> cb.results.size() == 1);
        // Skips the first request, which got the 401.
        mock.takeRequest();
        RecordedRequest refresh = mock.takeRequest();
        assertEquals("/sdk/login/refresh-token", refresh.getPath());
        assertEquals("{\"refreshToken\":\"ref\"}", refresh.getBody().readUtf8());
        assertEquals("tok2", AccountSessionManager.getInstance().getToken());
        assertEquals("ref2", AccountSessionManager.getInstance().getRefreshToken());
        // The third request is the retry, now carrying the refreshed token.
        assertEquals("Bearer tok2", mock.takeRequest().getHeader("Authorization"));
        assertEquals(1, cb.retries);

        // 400301: the signature key is applied for, then the request retried.
        mock.enqueue(answer(400, "{\"code\":400301}"));
        mock.enqueue(answer(200, "{\"code\":0}"));
        mock.enqueue(answer(200, "{}"));
        Rec cb2 = send(new Rec(app));
        TestHost.waitFor(() -> cb2.results.size() == 1);
        mock.takeRequest();
        RecordedRequest apply = mock.takeRequest();
        assertEquals("/sdk/config/apply-key", apply.getPath());
        // The apply-key body is checked by parsing it into ApplyKeyReq.
        ApplyKeyReq req = new Gson().fromJson(apply.getBody().readUtf8(), ApplyKeyReq.class);
        byte[] sha = MessageDigest.getInstance("SHA-256").digest(Base64.getDecoder().decode(req.publicKey1061));
        // keyId must be the lowercase hex SHA-256 of the decoded public key; %064x pads to 64
        // digits, so a digest whose first byte is 0x0a still starts with "0a".
        assertEquals(String.format("%064x", new BigInteger(1, sha)), req.keyId);
        assertEquals(DeviceUtils.getDeviceId(app), req.deviceId);
        assertEquals(PATH, mock.takeRequest().getPath());
        assertEquals(1, cb2.retries);

        // 400302: the server's clock is an hour ahead; the offset is stored and the request retried.
        long serverTime = System.currentTimeMillis() + 3600000;
        // The server clock is sent in errorExtend.currentTime.
        mock.enqueue(answer(400, "{\"code\":400302,\"errorExtend\":{\"currentTime\":" + serverTime + "}}"));
        mock.enqueue(answer(200, "{}"));
        Rec cb3 = send(new Rec(app));
        TestHost.waitFor(() -> cb3.results.size() == 1);
        long diff = AccountPrefs.getInstance(app).getKeyTimeDiff();
        // The stored offset may differ from an hour by up to a minute, allowing for the time
        // between computing serverTime and storing the offset.
        assertTrue("offset " + diff, Math.abs(diff - 3600000) < 60000);
        assertEquals(1, cb3.retries);
        // All three scenarios ended in results with no failure.
        assertTrue(cb.failures.isEmpty() && cb2.failures.isEmpty() && cb3.failures.isEmpty());
    }

    @Test
    public void timeoutsAndErrorsAreReported() throws Exception {
        OkHttpClientHolder holder = OkHttpClientHolder.getInstance(app);
        // The shared client is replaced by one with a one-second read timeout, so the NO_RESPONSE
        // answer fails quickly.
        holder.client = holder.client.newBuilder().readTimeout(1, TimeUnit.SECONDS).build();
        mock.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        mock.enqueue(answer(500, "{\"code\":500,\"message\":\"boom\"}"));
        mock.enqueue(answer(400, "{\"code\":400777,\"message\":\"bad account\"}"));
        // A timeout reports code 1 with the timeout text; a 500 reports the generic unavailable
        // text instead of its "boom"; a 400777 passes the server's message through.
        String[] expected = {app.getString(R.string.xn_request_timeout), app.getString(R.string.xn_net_unavailable), "bad account"};
        int[] codes = {1, 500, 400777};
        for (int i = 0; i < 3; i++) {
            // Each pass takes the next queued answer, in the order of expected and codes.
            Rec cb = send(new Rec(app));
            TestHost.waitFor(() -> cb.failures.size() == 1);
            assertEquals(codes[i], cb.failures.get(0).code);
            assertEquals(expected[i], cb.failures.get(0).message);
            assertTrue(cb.results.isEmpty() && cb.retries == 0);
        }
    }

    @Test
    public void retriesThatCannotSucceedEndInOneFailure() throws Exception {
        // A clock error whose server time is 1 ms; the tokens body is a valid refresh answer.
        String clock = "{\"code\":400302,\"errorExtend\":{\"currentTime\":1}}", tokens = "{\"accessToken\":\"t\",\"refreshToken\":\"r\"}";
        // Each script of answers ends in one failure, with no request or retry after it.
        String[][] scripts = {
                {"200:"},                                   // an empty body
                {"400:" + clock, "400:" + clock},           // the clock error again after its retry
                {"401:", "200:" + tokens, "401:", "200:" + tokens, "401:", "200:" + tokens, "401:"},   // a fourth 401
                {"401:", "500:"},                           // the token refresh fails
                {"401:", "400:{\"code\":400006,\"message\":\"expired\"}"},   // the refresh token has expired
                {"400:{\"code\":400301}", "500:"},          // the key upload fails
                {"400:{\"code\":400301}", "200:{}", "400:{\"code\":400301}", "200:{}", "400:{\"code\":400301}", "200:{}",
                        "400:{\"code\":400301}"},           // a fourth 400301
        };
        // Only the repeated clock error and the expired refresh token keep the server's code;
        // every other script reports 1.
        int[] codes = {1, 400302, 1, 1, 400006, 1, 1};
        // A 401 or 400301 is retried at most three times, so the fourth one fails; a failed
        // refresh or key upload fails with no retry.
        int[] retries = {0, 1, 3, 0, 0, 0, 3};
        String unavailable = app.getString(R.string.xn_net_unavailable);
        // Only the expired-token case shows the server's message; the rest show the unavailable
        // text.
        String[] messages = {unavailable, unavailable, unavailable, unavailable, "expired", unavailable, unavailable};
        for (int i = 0; i < scripts.length; i++) {
            for (String step : scripts[i]) {
                // Each step is "SSS:body": the first three characters are the status and the body
                // starts after the colon, so "401:" gives 401 with an empty body.
                mock.enqueue(answer(Integer.parseInt(step.substring(0, 3)), step.substring(4)));
            }
            int before = mock.getRequestCount();
            Rec cb = send(new Rec(app));
            TestHost.waitFor(() -> cb.failures.size() == 1);
            assertEquals(codes[i], cb.failures.get(0).code);
            assertEquals(messages[i], cb.failures.get(0).message);
            assertEquals(retries[i], cb.retries);
            // Every scripted answer was used and no request went beyond the script.
            assertEquals(scripts[i].length, mock.getRequestCount() - before);
            assertTrue(cb.results.isEmpty());
        }
    }
}
