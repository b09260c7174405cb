package citrixSuper.android.webkit;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.pelvaro.APIContainment.aspects.NetworkAspect;
import com.pelvaro.APIContainment.policies.PolicyManager;

/**
 * Base of the app's WebView clients. The platform callbacks call the ctx_ methods the app
 * overrides, whose defaults run the platform behaviour. While NetworkAccess is blocked, a page
 * that needs the network is not loaded.
 */
public class WebViewClient extends android.webkit.WebViewClient {

    @Override
    @SuppressWarnings("deprecation")
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (NetworkAspect.ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_NetworkAspect$com_pelvaro_APIContainment_aspects_NetworkAspect$isNetworkOP(NetworkAspect.aspectOf(), url)
                && PolicyManager.isBlocked("NetworkAccess", true)) {
            return true;
        }
        return ctx_shouldOverrideUrlLoading(view, url);
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        ctx_onReceivedSslError(view, handler, error);
    }

    @SuppressWarnings("deprecation")
    public boolean ctx_shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    public void ctx_onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }
}
