/*
 * Shows a web page inside this activity, or hands the URL to an external viewer when
 * AppVersion.shouldOpenExternally says so. start passes a title resource id and the URL as extras.
 * onCreate reads them, sets the action bar, configures a WebView and loads the URL, while
 * onProgressChanged drives the progress bar. Every onResume re-checks connectivity: offline, it
 * shows a full-page NoWifiPage whose reload handler reloads the URL and a NoNetDialog with an
 * analytics event; online, it hides both. The back key walks WebView history first, and onDestroy
 * detaches and destroys the WebView.
 */
package com.transsion.xuanniao.account.help.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.NoWifiPage;

import app.ui.NoNetDialog;
import app.util.AppVersion;
import app.util.Logger;
import app.util.NetworkHelper;

import tech.palm.lib.athena.AthenaImpl;

/**
 * The page to display a html url.
 */
public class WebViewActivity extends BaseActivity {
    /**
     * Start the activity, or open the url in an external viewer.
     */
    public static void start(Context context, int titleId, String url) {
        // Any exception from either branch, such as no app able to handle ACTION_VIEW, is logged
        // and swallowed, so the caller gets no signal that nothing opened.
        try {
            if (AppVersion.shouldOpenExternally(context)) {
                // On this path titleId is unused; the raw URL goes to whichever app handles
                // ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, WebViewActivity.class);
                // Stored as a resource id; setupActionBar reads it back with -1 meaning absent.
                intent.putExtra(KEY_TITLE, titleId);
                intent.putExtra(KEY_URL, url);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Logger.log(Log.getStackTraceString(e));
        }
    }

    /**
     * Keys shared by start and by the extras reads in onCreate and setupActionBar.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_URL = "url";
    public WebView webView;
    public ProgressBar progressBar;
    public String url;
    public NoNetDialog noNetDialog;
    public NoWifiPage noWifiPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_web_view);
        // May be null when the extra is missing; each load below is guarded by TextUtils.isEmpty.
        url = getIntent().getStringExtra(KEY_URL);
        progressBar = findViewById(R.id.progress_bar);
        // progressBar and url must be set before setupWebView, which uses progressBar in its
        // chrome client and loads url at its end.
        setupActionBar();
        setupWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the page after connectivity changes shows or
        // hides the offline UI.
        refreshNetworkState();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history; the activity handles back only when there is no
        // earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up finishes the activity, but the item is still passed to super, whose result is
        // returned.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The WebView is detached from its parent and stopped before destroy, which must come
            // last because the WebView cannot be used after it.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * network detection: no network.
     */
    public final void refreshNetworkState() {
        if (!NetworkHelper.getInstance().isNetworkAvailable(this)) {
            //no network
            if (noWifiPage == null) {
                noWifiPage = new NoWifiPage(this);
                noWifiPage.setReload(new NoWifiPage.OnReloadListener() {
                    @Override
                    public void onReload() {
                        // A reload while still offline does nothing and leaves the page shown.
                        if (NetworkHelper.getInstance().isNetworkAvailable(WebViewActivity.this)) {
                            noWifiPage.hide(WebViewActivity.this);
                            if (!TextUtils.isEmpty(url)) {
                                // Reloads the URL the activity was started with, not the last page
                                // navigated to.
                                webView.loadUrl(url);
                            }
                        }
                    }
                });
            }
            noWifiPage.show(this);
            if (noNetDialog == null) {
                noNetDialog = new NoNetDialog(this, new NoNetDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }
                });
            }
            // The guard keeps repeated resumes from re-showing the dialog and logging the
            // analytics event again while it is still visible.
            if (!noNetDialog.isDialogShowing()) { // 展示无网
                // start does not put this extra, so pages opened through it log the pc event.
                if (getIntent().getBooleanExtra("isFAQ", false)) {
                    AthenaImpl.getInstance(this).hcNetworkInvalidShow();
                } else {
                    AthenaImpl.getInstance(this).pcNetworkInvalidShow();
                }
                noNetDialog.showNoNetDialog(url);
            }
        } else {
            if (noWifiPage != null) {
                noWifiPage.hide(this);
            }
            if (noNetDialog != null) {
                noNetDialog.dismissDialog();
            }
        }

    }

    public final void setupActionBar() {
        // -1 is the sentinel for no title extra; the bar's title is then left unchanged.
        int titleId = getIntent().getIntExtra(KEY_TITLE, -1);
        if (titleId != -1) {
            getActionBar().setTitle(getString(titleId));
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void setupWebView() {
        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // Together with overview mode, fits wide pages to the screen width at first load.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true); // support zoom
        settings.setBuiltInZoomControls(true); // show zoom control
        settings.setDisplayZoomControls(false);
        // Uses a cached copy whenever one exists, even an expired one, and goes to the network
        // only on a cache miss.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(true); // 设置可以访问文件
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        settings.setLoadsImagesAutomatically(true); // support loading images automatically
        settings.setJavaScriptEnabled(true);
        // Blocks plain http subresources on https pages.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (!TextUtils.isEmpty(url)) {
                    // Runs for every page start, including redirects and followed links, and
                    // overrides the title set from the intent whenever the URL contains one of
                    // these names.
                    if (url.contains("policy.html")) {
                        getActionBar().setTitle(getString(R.string.xn_privacy_policy));
                    } else if (url.contains("terms.html")) {
                        getActionBar().setTitle(getString(R.string.xn_user_agreement));
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Keeps every link navigation inside this WebView; returning true tells the
                // WebView not to load the request itself, since loadUrl already did.
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.log("onReceivedSslError");
                // Cancels on any certificate error, so such a page fails to load and the error is
                // only logged.
                handler.cancel();
            }
        });

        // show web page loading progress
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Hidden at 100 and shown with the current value otherwise, so the bar reappears
                // when each new page starts loading.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }

            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Only LOG-level console messages are forwarded to Logger; all levels still reach
                // the default handler.
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.LOG) { //日志记录
                    Logger.log("webview==" + consoleMessage.message() + " level=" + consoleMessage.messageLevel());
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });

        // Initial load; later loads come from the reload handler and from link navigation.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

    }


}
