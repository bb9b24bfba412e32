package com.transsion.xuanniao.account.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.transsion.palmsdk.PalmConstants;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.account.XNManager;
import com.transsion.xuanniao.account.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;

import account2.AccountSessionManager;
import account2.SignatureKeyManager;
import app.config.AppConfig;
import app.net.DeviceUtils;
import app.net.OkHttpClientHolder;
import okhttp3.Dispatcher;
import tech.palm.lib.net.BaseModeApp;

/** The host loads PalmInitialize and hands the provider its key. */
@RunWith(RobolectricTestRunner.class)
public class PalmInitializeTest {
    Application app;
    XNManager.AccountProvider provider;

    @Before
    public void setUp() throws Exception {
        app = TestHost.setUp();
        BaseModeApp.MODE = 0;
        PalmConstants.SERVER_MODE = 0;
        Class.forName("com.transsion.xuanniao.account.api.PalmInitialize");
        provider = XNManager.getInstance().getAccountProvider();
    }

    /** No call queued or running on the shared client (enqueue registers a call at once). */
    boolean idle() {
        Dispatcher d = OkHttpClientHolder.getClient(app).dispatcher();
        return d.queuedCallsCount() + d.runningCallsCount() == 0;
    }

    @Test
    public void applyKeyUploadsTheKeyOnce() throws Exception {
        int before = TestHost.server.applyKeyCount();
        provider.applyKey(app, "some-id", 2);
        assertEquals(2, BaseModeApp.MODE);
        assertEquals(2, PalmConstants.SERVER_MODE);
        assertEquals("some-id", AppConfig.getInstance().getPalmId());
        TestHost.waitFor(() -> AccountSessionManager.getInstance().isKeyUploaded() && idle());
        // The server keeps a key only when keyId is its SHA-256 hex, and records it per Device-ID.
        assertEquals(before + 1, TestHost.server.applyKeyCount());
        SignatureKeyManager keys = SignatureKeyManager.getInstance();
        byte[] exported = keys.getCryptoManager(app).exportKey(keys.keyAlias);
        assertEquals(Base64.getEncoder().encodeToString(exported), TestHost.server.keyFor(DeviceUtils.getDeviceId(app)));

        provider.applyKey(app, "some-id", 2);
        assertTrue(idle());
        assertEquals(before + 1, TestHost.server.applyKeyCount());
    }

    @Test
    public void verifyType3AndNoStore() throws Exception {
        // The host gave PalmID no context, so the session store has none: nothing is sent.
        PalmID.appContext = null;
        AccountSessionManager.InstanceHolder.instance = new AccountSessionManager();
        provider.applyKey(app, "other-id", 3);
        assertEquals(3, BaseModeApp.MODE);
        assertEquals(3, PalmConstants.SERVER_MODE);
        assertEquals("other-id", AppConfig.getInstance().getPalmId());
        assertTrue(idle());
    }
}
