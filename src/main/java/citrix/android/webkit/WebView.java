/*
 * Routes android.webkit.WebView construction and navigation calls through policy checks and client
 * wrapping. Each createObject overload builds the platform view with the matching constructor,
 * then passes it to CSAPIWrap's setupWebViewClient before returning it. loadUrl, postUrl and
 * reload first ask PolicyManager about network access and, for URL calls, about printing combined
 * with a cloud print test. Requests that pass go through CSAPIWrap.prepAndSetProxy on the target
 * before the real view method runs. setWebViewClient hands clients to CSAPIWrap for wrapping,
 * while the loadData variants pass straight through.
 */
package citrix.android.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebViewClient;

import citrix.InterceptMethod;
import citrix.android.widget.AbsoluteLayout;

import com.pelvaro.APIContainment.aspects.CSAPIWrap;
import com.pelvaro.APIContainment.aspects.ClipboardAspect;
import com.pelvaro.APIContainment.aspects.NetworkAspect;
import com.pelvaro.APIContainment.csreq.WebViewClientWrap;
import com.pelvaro.APIContainment.policies.PolicyManager;

import java.util.Map;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Holds no instance state: every member is static, and each method takes the real view as an
 * Object and casts it only where the platform call is made.
 */
public class WebView extends AbsoluteLayout {
    public static final String SCHEME_TEL = "tel:";
    public static final String SCHEME_MAILTO = "mailto:";
    /**
     * The geo prefix already carries the coordinates 0,0 and the query key, so a caller appends
     * only the search text.
     */
    public static final String SCHEME_GEO = "geo:0,0?q=";

    /**
     * Every createObject overload follows the same two steps: build with the matching platform
     * constructor, then run setupWebViewClient, so no view leaves these methods without that
     * setup.
     */
    @InterceptMethod
    public static android.webkit.WebView createObject(Context context) {
        return (android.webkit.WebView) createObjectWrapped(context, CSAPIWrap.aspectOf(), null);
    }

    @InterceptMethod
    public static android.webkit.WebView createObject(Context context, AttributeSet attrs) {
        return (android.webkit.WebView) createObjectWithAttrsWrapped(context, attrs, CSAPIWrap.aspectOf(), null);
    }

    @InterceptMethod
    public static android.webkit.WebView createObject(Context context, AttributeSet attrs, int defStyleAttr) {
        return (android.webkit.WebView) createObjectWithStyleWrapped(context, attrs, defStyleAttr, CSAPIWrap.aspectOf(), null);
    }

    @InterceptMethod
    public static android.webkit.WebView createObject(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return (android.webkit.WebView) createObjectWithResourceWrapped(context, attrs, defStyleAttr, defStyleRes, CSAPIWrap.aspectOf(), null);
    }

    /**
     * The privateBrowsing flag is forwarded unchanged to the platform constructor that takes it as
     * its fourth argument.
     */
    @InterceptMethod
    public static android.webkit.WebView createObject(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        return (android.webkit.WebView) createObjectPrivateWrapped(context, attrs, defStyleAttr, privateBrowsing, CSAPIWrap.aspectOf(), null);
    }

    private static final android.webkit.WebView constructView(Context context) {
        return new android.webkit.WebView(context);
    }

    private static final Object createObjectWrapped(Context context, CSAPIWrap wrap, AroundClosure closure) {
        android.webkit.WebView view = constructView(context);

        // Setup runs on the fully built view and before it is returned, so the caller never holds
        // a view that has skipped it.
        CSAPIWrap.ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_CSAPIWrap$com_pelvaro_APIContainment_aspects_CSAPIWrap$setupWebViewClient(wrap, view);

        return view;
    }

    private static final android.webkit.WebView constructViewWithAttrs(Context context, AttributeSet attrs) {
        return new android.webkit.WebView(context, attrs);
    }

    private static final Object createObjectWithAttrsWrapped(Context context, AttributeSet attrs, CSAPIWrap wrap, AroundClosure closure) {
        android.webkit.WebView view = constructViewWithAttrs(context, attrs);

        CSAPIWrap.ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_CSAPIWrap$com_pelvaro_APIContainment_aspects_CSAPIWrap$setupWebViewClient(wrap, view);

        return view;
    }

    private static final android.webkit.WebView constructViewWithStyle(Context context, AttributeSet attrs, int defStyleAttr) {
        return new android.webkit.WebView(context, attrs, defStyleAttr);
    }

    private static final Object createObjectWithStyleWrapped(Context context, AttributeSet attrs, int defStyleAttr, CSAPIWrap wrap, AroundClosure closure) {
        android.webkit.WebView view = constructViewWithStyle(context, attrs, defStyleAttr);

        CSAPIWrap.ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_CSAPIWrap$com_pelvaro_APIContainment_aspects_CSAPIWrap$setupWebViewClient(wrap, view);

        return view;
    }

    private static final android.webkit.WebView constructViewWithResource(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return new android.webkit.WebView(context, attrs, defStyleAttr, defStyleRes);
    }

    private static final Object createObjectWithResourceWrapped(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, CSAPIWrap wrap, AroundClosure closure) {
        android.webkit.WebView view = constructViewWithResource(context, attrs, defStyleAttr, defStyleRes);

        CSAPIWrap.ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_CSAPIWrap$com_pelvaro_APIContainment_aspects_CSAPIWrap$setupWebViewClient(wrap, view);

        return view;
    }

    private static final android.webkit.WebView constructPrivateView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        return new android.webkit.WebView(context, attrs, defStyleAttr, privateBrowsing);
    }

    private static final Object createObjectPrivateWrapped(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing, CSAPIWrap wrap, AroundClosure closure) {
        android.webkit.WebView view = constructPrivateView(context, attrs, defStyleAttr, privateBrowsing);

        CSAPIWrap.ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_CSAPIWrap$com_pelvaro_APIContainment_aspects_CSAPIWrap$setupWebViewClient(wrap, view);

        return view;
    }

    /**
     * Inline data loads get no policy query and no proxy preparation; only the URL-based calls
     * below are checked.
     */
    @InterceptMethod
    public static void loadData(Object webView, String data, String mimeType, String encoding) {
        ((android.webkit.WebView) webView).loadData(data, mimeType, encoding);
    }

    @InterceptMethod
    public static void loadDataWithBaseURL(Object webView, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        ((android.webkit.WebView) webView).loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @InterceptMethod
    public static void loadUrl(Object webView, String url) {
        // webView and url are passed twice: once as the original arguments and again as the target
        // and targetUrl that the checked method actually acts on.
        loadUrlChecked(webView, url, NetworkAspect.aspectOf(), webView, url, null);
    }

    @InterceptMethod
    public static void loadUrl(Object webView, String url, Map headers) {
        loadUrlWithHeadersChecked(webView, url, headers, NetworkAspect.aspectOf(), webView, url, null);
    }

    private static final void loadUrlWithHeaders(Object webView, String url, Map headers) {
        ((android.webkit.WebView) webView).loadUrl(url, headers);
    }

    /**
     * prepAndSetProxy is called on the target before the load is issued; reversing the two calls
     * would send the load before that preparation.
     */
    private static final Object loadUrlWithHeadersWrapped(Object webView, String url, Map headers, CSAPIWrap wrap, Object target, AroundClosure closure) {
        wrap.prepAndSetProxy(target);
        loadUrlWithHeaders(target, url, headers);
        return null;
    }

    private static final void loadUrlWithHeadersProxied(Object webView, String url, Map headers) {
        // The CSAPIWrap singleton is looked up here, and webView serves as both the first argument
        // and the target.
        loadUrlWithHeadersWrapped(webView, url, headers, CSAPIWrap.aspectOf(), webView, null);
    }

    /**
     * If network access is blocked, URLs that isNetworkOP accepts are dropped while others still
     * load. If network access is allowed, URLs that isCloudPrint accepts are dropped only when
     * printing is blocked. For example, with the network blocked and isNetworkOP false for the
     * URL, the load goes ahead through the proxied path.
     */
    private static final Object loadUrlWithHeadersChecked(Object webView, String url, Map headers, NetworkAspect networkAspect, Object target, String targetUrl, AroundClosure closure) {
        // As with every policy query here, the counter is raised just for the call and lowered in
        // finally, so a throwing isBlocked leaves it balanced.
        ClipboardAspect.ajc$cflowCounter$0.inc();
        boolean networkBlocked;
        try {
            networkBlocked = PolicyManager.isBlocked("NetworkAccess", false);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }

        if (networkBlocked) {
            if (NetworkAspect.ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_NetworkAspect$com_pelvaro_APIContainment_aspects_NetworkAspect$isNetworkOP(networkAspect, targetUrl)) {
                ClipboardAspect.ajc$cflowCounter$0.inc();

                try {
                    // This second query passes true, and its result is not read; the load is
                    // skipped whatever it returns.
                    PolicyManager.isBlocked("NetworkAccess", true);
                } finally {
                    ClipboardAspect.ajc$cflowCounter$0.dec();
                }

                return null;
            }
        } else {
            ClipboardAspect.ajc$cflowCounter$0.inc();

            boolean printingBlocked;
            try {
                printingBlocked = PolicyManager.isBlocked("Printing", false);
            } finally {
                ClipboardAspect.ajc$cflowCounter$0.dec();
            }

            // Because && stops on false, isCloudPrint is consulted only when printing is blocked.
            if (printingBlocked && NetworkAspect.ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_NetworkAspect$com_pelvaro_APIContainment_aspects_NetworkAspect$isCloudPrint(networkAspect, targetUrl)) {
                ClipboardAspect.ajc$cflowCounter$0.inc();

                try {
                    PolicyManager.isBlocked("Printing", false, true);
                } finally {
                    ClipboardAspect.ajc$cflowCounter$0.dec();
                }

                return null;
            }
        }

        // Reached when no branch returned early: either the network is allowed and the URL is not
        // a blocked cloud print, or the network is blocked and the URL is not a network operation.
        loadUrlWithHeadersProxied(target, targetUrl, headers);
        return null;
    }

    private static final void loadUrlPlain(Object webView, String url) {
        ((android.webkit.WebView) webView).loadUrl(url);
    }

    private static final Object loadUrlPlainWrapped(Object webView, String url, CSAPIWrap wrap, Object target, AroundClosure closure) {
        wrap.prepAndSetProxy(target);
        loadUrlPlain(target, url);
        return null;
    }

    private static final void loadUrlPlainProxied(Object webView, String url) {
        loadUrlPlainWrapped(webView, url, CSAPIWrap.aspectOf(), webView, null);
    }

    /**
     * Applies the same checks as loadUrlWithHeadersChecked and differs only in ending with the
     * header-less load. The three checked URL methods stay in step only if they are edited
     * together.
     */
    private static final Object loadUrlChecked(Object webView, String url, NetworkAspect networkAspect, Object target, String targetUrl, AroundClosure closure) {
        ClipboardAspect.ajc$cflowCounter$0.inc();
        boolean networkBlocked;
        try {
            networkBlocked = PolicyManager.isBlocked("NetworkAccess", false);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }

        if (networkBlocked) {
            if (NetworkAspect.ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_NetworkAspect$com_pelvaro_APIContainment_aspects_NetworkAspect$isNetworkOP(networkAspect, targetUrl)) {
                ClipboardAspect.ajc$cflowCounter$0.inc();

                try {
                    PolicyManager.isBlocked("NetworkAccess", true);
                } finally {
                    ClipboardAspect.ajc$cflowCounter$0.dec();
                }

                return null;
            }
        } else {
            ClipboardAspect.ajc$cflowCounter$0.inc();

            boolean printingBlocked;
            try {
                printingBlocked = PolicyManager.isBlocked("Printing", false);
            } finally {
                ClipboardAspect.ajc$cflowCounter$0.dec();
            }

            if (printingBlocked && NetworkAspect.ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_NetworkAspect$com_pelvaro_APIContainment_aspects_NetworkAspect$isCloudPrint(networkAspect, targetUrl)) {
                ClipboardAspect.ajc$cflowCounter$0.inc();

                try {
                    PolicyManager.isBlocked("Printing", false, true);
                } finally {
                    ClipboardAspect.ajc$cflowCounter$0.dec();
                }

                // A cloud print URL under a printing block is dropped silently, and the caller's
                // void loadUrl returns normally.
                return null;
            }
        }

        // The header-less path also reaches the view through the CSAPIWrap singleton's proxy
        // preparation.
        loadUrlPlainProxied(target, targetUrl);
        return null;
    }

    @InterceptMethod
    public static void postUrl(Object webView, String url, byte[] postData) {
        // postData is carried through untouched; only targetUrl is inspected by the checks.
        postUrlChecked(webView, url, postData, NetworkAspect.aspectOf(), webView, url, null);
    }

    private static final void postUrlPlain(Object webView, String url, byte[] postData) {
        ((android.webkit.WebView) webView).postUrl(url, postData);
    }

    private static final Object postUrlChecked(Object webView, String url, byte[] postData, NetworkAspect networkAspect, Object target, String targetUrl, AroundClosure closure) {
        ClipboardAspect.ajc$cflowCounter$0.inc();
        boolean networkBlocked;
        try {
            networkBlocked = PolicyManager.isBlocked("NetworkAccess", false);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }

        // These branches mirror the load paths exactly, so a post to a URL that isNetworkOP
        // rejects still goes out while the network is blocked.
        if (networkBlocked) {
            if (NetworkAspect.ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_NetworkAspect$com_pelvaro_APIContainment_aspects_NetworkAspect$isNetworkOP(networkAspect, targetUrl)) {
                ClipboardAspect.ajc$cflowCounter$0.inc();

                try {
                    PolicyManager.isBlocked("NetworkAccess", true);
                } finally {
                    ClipboardAspect.ajc$cflowCounter$0.dec();
                }

                return null;
            }
        } else {
            ClipboardAspect.ajc$cflowCounter$0.inc();

            boolean printingBlocked;
            try {
                printingBlocked = PolicyManager.isBlocked("Printing", false);
            } finally {
                ClipboardAspect.ajc$cflowCounter$0.dec();
            }

            if (printingBlocked && NetworkAspect.ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_NetworkAspect$com_pelvaro_APIContainment_aspects_NetworkAspect$isCloudPrint(networkAspect, targetUrl)) {
                ClipboardAspect.ajc$cflowCounter$0.inc();

                try {
                    PolicyManager.isBlocked("Printing", false, true);
                } finally {
                    ClipboardAspect.ajc$cflowCounter$0.dec();
                }

                return null;
            }
        }

        // Like loadUrl and reload, the post passes through prepAndSetProxy before reaching the view.
        CSAPIWrap.aspectOf().prepAndSetProxy(target);
        // The post reuses the original target and targetUrl, not the first two parameters,
        // matching the load paths.
        postUrlPlain(target, targetUrl, postData);
        return null;
    }

    @InterceptMethod
    public static void reload(Object webView) {
        reloadChecked(webView, NetworkAspect.aspectOf(), null);
    }

    private static final void reloadPlain(Object webView) {
        ((android.webkit.WebView) webView).reload();
    }

    private static final Object reloadWrapped(Object webView, CSAPIWrap wrap, Object target, AroundClosure closure) {
        wrap.prepAndSetProxy(target);
        reloadPlain(target);
        return null;
    }

    private static final void reloadProxied(Object webView) {
        reloadWrapped(webView, CSAPIWrap.aspectOf(), webView, null);
    }

    /**
     * With no URL to classify, reload skips isNetworkOP and isCloudPrint: a blocked network drops
     * every reload, and no printing check applies.
     */
    private static final Object reloadChecked(Object webView, NetworkAspect networkAspect, AroundClosure closure) {
        ClipboardAspect.ajc$cflowCounter$0.inc();
        boolean networkBlocked;
        try {
            // This single query passes true, whereas the URL paths first query with false.
            networkBlocked = PolicyManager.isBlocked("NetworkAccess", true);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }

        // Null is returned either way, so the caller cannot tell from the result whether the
        // reload ran.
        if (!networkBlocked) {
            reloadProxied(webView);
        }

        return null;
    }

    @InterceptMethod
    public static void setWebViewClient(Object webView, WebViewClient client) {
        // The client is passed twice, once as an argument and again as targetClient, which the
        // wrapped method actually uses.
        setWebViewClientWrapped(webView, client, CSAPIWrap.aspectOf(), webView, client, null);
    }

    private static final void setWebViewClientPlain(Object webView, WebViewClient client) {
        ((android.webkit.WebView) webView).setWebViewClient(client);
    }

    private static final Object setWebViewClientWrapped(Object webView, WebViewClient client, CSAPIWrap wrap, Object target, WebViewClient targetClient, AroundClosure closure) {
        // Plain android.webkit.WebView instances and null clients always get a wrapped client
        if (targetClient != null && !target.getClass().getName().equals("android.webkit.WebView")) {
            setWebViewClientPlain(target, targetClient);
        } else {
            // A null client is replaced with a fresh WebViewClientWrap first, so wrapWebViewClient
            // never receives null.
            setWebViewClientPlain(target, wrap.wrapWebViewClient(targetClient == null ? new WebViewClientWrap() : targetClient));
        }

        return null;
    }
}
