package com.transsion.xuanniao.account.help.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.webkit.WebSettings;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.TestHost;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.PrivacyAgreementMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PolicyPagesTest {
    Application app;
    LoginActivity login;

    @Before
    public void setUp() throws Exception {
        app = TestHost.setUp();
        // WebView must be reported available before the activity starts; one test turns it off
        // afterwards.
        webView(true);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Sets or clears FEATURE_WEBVIEW in the shadow package manager.
     */
    void webView(boolean available) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, available);
    }

    /** Taps the agreement text's link that reads the given string. */
    void tapLink(int label) {
        TextView agreement = login.findViewById(R.id.agreement);
        Spanned text = (Spanned) agreement.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // A span matches when the text it covers equals the label's string; its onClick gets
            // the TextView as the clicked view.
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(app.getString(label))) {
                span.onClick(agreement);
                return;
            }
        }
        // Fails the test when no span covers that label.
        throw new AssertionError("no link " + app.getString(label));
    }

    String page(String file) {
        return TestHost.server.getBaseUrl() + "/infinix-id/legal-agreement/en/" + file;
    }

    @Test
    public void linksOpenTheirPages() {
        int[] titles = {R.string.xn_user_agreement, R.string.xn_privacy_policy};
        String[] urls = {page("terms.html"), page("policy.html")};
        for (int i = 0; i < 2; i++) {
            tapLink(titles[i]);
            // getNextStartedActivity consumes the intent, so the next tap's intent is read fresh.
            Intent intent = shadowOf(login).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(urls[i], intent.getStringExtra("url"));
            // The activity is built from the very intent the link started, checking its title,
            // loaded URL and mixed-content setting.
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            assertEquals(app.getString(titles[i]), web.getActionBar().getTitle().toString());
            assertEquals(urls[i], shadowOf(web.webView).getLastLoadedUrl());
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.webView.getSettings().getMixedContentMode());
        }
    }

    @Test
    public void unmappedLanguageFetchesThePolicyUrls() throws Exception {
        // Removing the "en" entries makes the URL getters return "", so the URLs come from the
        // server; finally restores them for the other tests.
        String terms = PrivacyAgreementMap.agreementPaths.remove("en"), policy = PrivacyAgreementMap.privacyPaths.remove("en");
        try {
            String base = TestHost.server.getBaseUrl() + "/legal/infinix-id/en/";
            String[] urls = {base + "terms.html?type=sdk", base + "policy.html?type=sdk"};
            int[] titles = {R.string.xn_user_agreement, R.string.xn_privacy_policy};
            for (int i = 0; i < 2; i++) {
                tapLink(titles[i]);
                // This intent starts only after the server answers, so peek waits without
                // consuming it.
                TestHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
                Intent intent = shadowOf(login).getNextStartedActivity();
                assertEquals(urls[i], intent.getStringExtra("url"));
                // The title extra carries the string resource id as an int.
                assertEquals(titles[i], intent.getIntExtra("title", 0));
            }
        } finally {
            PrivacyAgreementMap.agreementPaths.put("en", terms);
            PrivacyAgreementMap.privacyPaths.put("en", policy);
        }
    }

    @Test
    public void withoutWebViewThePageOpensOutside() {
        // Turned off after setUp, so only the link tap sees WebView as missing.
        webView(false);
        tapLink(R.string.xn_privacy_policy);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(page("policy.html"), intent.getDataString());
    }

    @Test
    public void offlineShowsNoNetworkPageAndCopyableLink() throws Exception {
        // Going offline before the tap makes WebViewActivity start on its no-network page.
        TestHost.setOnline(app, false);
        tapLink(R.string.xn_user_agreement);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertTrue(web.noWifiPage.isShowing());
        assertTrue(web.noNetDialog.isDialogShowing());
        TextView link = web.noNetDialog.dialog.findViewById(R.id.urlTextView);
        assertEquals(page("terms.html"), link.getText().toString());

        // Tapping the link opens it outside with ACTION_VIEW.
        link.performClick();
        Intent outside = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(page("terms.html"), outside.getDataString());
        // A long press copies the link and shows the copied toast; it starts no activity.
        assertTrue(link.performLongClick());
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals(page("terms.html"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.xn_link_copy), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(web).getNextStartedActivity());

        // The page's second child reloads; while offline the no-network page stays.
        web.noWifiPage.page.getChildAt(1).performClick();   // reload, still offline
        assertTrue(web.noWifiPage.isShowing());
        TestHost.setOnline(app, true);
        // Once online, the same reload hides the no-network page.
        web.noWifiPage.page.getChildAt(1).performClick();
        assertFalse(web.noWifiPage.isShowing());
    }
}
