package com.transsion.xuanniao.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.transsion.palmsdk.PalmID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.Base64;
import java.util.function.BooleanSupplier;

import account2.AccountSessionManager;
import app.config.AppConfig;
import app.net.MainThread;
import app.net.OkHttpClientHolder;
import app.util.NetworkHelper;
import server.AccountServer;

/**
 * Does the host's part for the tests: one stand-in account server for the run, the host setting
 * pointed at it, a connected Wi-Fi network, and the host SDK given the application context. The
 * process-wide singletons start over for each test, as in a new process.
 */
public class TestHost {
    public static AccountServer server;
    /** A self-signed certificate that the installed package is signed with, as on a device. */
    public static final String CERTIFICATE = "MIIBzzCCATigAwIBAgIJAKhV3Ldjr4etMA0GCSqGSIb3DQEBCwUAMBcxFTATBgNVBAMTDEV4YW1wbGUgSG9zdDAgFw0yNjEy"
            + "MTcwNTE3MzRaGA8yMTI2MTEyMzA1MTczNFowFzEVMBMGA1UEAxMMRXhhbXBsZSBIb3N0MIGfMA0GCSqGSIb3DQEBAQUAA4GN"
            + "ADCBiQKBgQC0yk3hrv8zdJsr4NqeU1PJHg3vKPJn1I8dmgNkKB6Tkcs/vXEwsK30PEuaQO2jDpYk1KZg6LAWvrGeKHI1XByr"
            + "oqWWHOnrSY+vXvGJrbtTzC8cbImLK7mamNYIKbe7WxawiP4F6/8AEGpnMcK4fuLHh3SZSyk/my9pGIQtaxfGhwIDAQABoyEw"
            + "HzAdBgNVHQ4EFgQUlDbxomcj8pry56fYwEaecJce4MswDQYJKoZIhvcNAQELBQADgYEAHEgCx4S4aWc4ZfEg4UZJU2GB4qkh"
            + "QdwiT77JyIIVyPrTg5nEeyI9ogI/f95jAb7t7iYeqy+RfYSJj4FA+TneLooZdiDtXGmGw0G4VS7P/07zfUjwcVPTRZPUNR81"
            + "EbpRMvxPf0/x3aKn+hLHaKIIov6o0ucJCwxaqSzHpkahbKc=";

    public static Application setUp() throws Exception {
        if (server == null) {
            server = new AccountServer(0);
            server.start();
        }
        System.setProperty("account.host", server.getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();
        setOnline(app, true);
        signPackage(app);
        PalmID.init(app);
        AppConfig.InstanceHolder.instance = new AppConfig();
        AccountSessionManager.InstanceHolder.instance = new AccountSessionManager();
        NetworkHelper.InstanceHolder.instance = new NetworkHelper();
        MainThread.InstanceHolder.instance = new MainThread();
        OkHttpClientHolder.instance = null;
        return app;
    }

    public static void signPackage(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.signatures = new Signature[]{new Signature(Base64.getDecoder().decode(CERTIFICATE))};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    public static void setOnline(Context context, boolean online) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * Runs the main looper until the condition holds (network answers arrive on other threads).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }
}
