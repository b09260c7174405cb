package com.pelvaro.APIContainment.aspects;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvaro.APIContainment.csreq.WebViewClientWrap;
import com.pelvaro.APIContainment.policies.PolicyManager;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * Connection wrapping: URL connections and WebViews go through the local proxy while secure
 * browse (SB) mode runs, and every WebView gets the layer's client.
 */
@Aspect
public class CSAPIWrap {

    /** Port of the local proxy; -1 while no proxy runs. */
    private static int port = -1;

    public static int getPort() {
        return port;
    }

    /**
     * Opens the connection for the URL: the platform connection itself, through the local proxy
     * only while SB mode runs.
     */
    Object wrappedUrl(Object url) throws IOException {
        java.net.URL target = (java.net.URL) url;
        if (PolicyManager.isSBRunning()) {
            return target.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", getPort())));
        }
        return target.openConnection();
    }

    /**
     * Points the view at the local proxy before a load. Nothing to do unless SB mode runs.
     */
    public void prepAndSetProxy(Object webView) {
        if (PolicyManager.isSBRunning()) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(getPort()));
        }
    }

    /**
     * Returns a client that hands every call on to the given one under the layer's checks.
     */
    public WebViewClient wrapWebViewClient(WebViewClient client) {
        if (client instanceof WebViewClientWrap) {
            return client;
        }
        return new WebViewClientWrap(client);
    }

    Object setupWebViewClient(WebView view) {
        view.setWebViewClient(wrapWebViewClient(new WebViewClientWrap()));
        return null;
    }

    public static Object ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_CSAPIWrap$com_pelvaro_APIContainment_aspects_CSAPIWrap$wrappedUrl(CSAPIWrap aspect, Object url) throws IOException {
        return aspect.wrappedUrl(url);
    }

    public static Object ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_CSAPIWrap$com_pelvaro_APIContainment_aspects_CSAPIWrap$setupWebViewClient(CSAPIWrap aspect, WebView view) {
        return aspect.setupWebViewClient(view);
    }

    public static CSAPIWrap ajc$perSingletonInstance = null;

    private static Throwable ajc$initFailureCause;

    static {
        try {
            ajc$perSingletonInstance = new CSAPIWrap();
        } catch (Throwable cause) {
            ajc$initFailureCause = cause;
        }
    }

    public static CSAPIWrap aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_pelvaro_APIContainment_aspects_CSAPIWrap", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }
}
