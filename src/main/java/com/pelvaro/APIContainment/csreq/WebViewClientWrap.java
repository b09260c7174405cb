package com.pelvaro.APIContainment.csreq;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvaro.APIContainment.aspects.CSAPIWrap;
import com.pelvaro.APIContainment.aspects.NetworkAspect;
import com.pelvaro.APIContainment.policies.PolicyManager;

/**
 * The layer's WebView client: a page that needs the network is not loaded while NetworkAccess is
 * blocked, the proxy is set before each load, and every other call goes to the app's client (or
 * to the platform defaults when there is none).
 */
public class WebViewClientWrap extends WebViewClient {

    private final WebViewClient client;

    public WebViewClientWrap() {
        this(null);
    }

    public WebViewClientWrap(WebViewClient client) {
        this.client = client;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (NetworkAspect.ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_NetworkAspect$com_pelvaro_APIContainment_aspects_NetworkAspect$isNetworkOP(NetworkAspect.aspectOf(), url)
                && PolicyManager.isBlocked("NetworkAccess", true)) {
            return true;
        }
        CSAPIWrap.aspectOf().prepAndSetProxy(view);
        return client != null ? client.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (client != null) client.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (client != null) client.onPageFinished(view, url);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (client != null) client.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (client != null) client.onReceivedSslError(view, handler, error);
        else super.onReceivedSslError(view, handler, error);
    }
}
