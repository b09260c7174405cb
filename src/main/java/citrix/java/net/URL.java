/*
 * Routes java.net.URL calls the program makes through static methods that take the URL as a plain
 * Object and cast it back. Construction and accessors pass straight through. The proxy form of
 * openConnection checks the "NetworkAccess" policy in PolicyManager and throws IOException when it
 * is blocked. openConnection without a proxy runs the same check and then takes its connection
 * from CSAPIWrap's wrappedUrl. getContent with a class list and openStream skip the check and read
 * from the URLConnection that wrappedUrl returns.
 */
package citrix.java.net;

import citrix.InterceptMethod;

import com.pelvaro.APIContainment.aspects.CSAPIWrap;
import com.pelvaro.APIContainment.aspects.ClipboardAspect;
import com.pelvaro.APIContainment.aspects.NetworkAspect;
import com.pelvaro.APIContainment.policies.PolicyManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * All members are static and the class is final. Every URL-taking method casts its Object
 * argument, so a non-URL argument fails with ClassCastException.
 */
public final class URL {
    /**
     * Building a URL only parses its parts and opens no connection, so the constructors here are
     * not policy-checked.
     */
    @InterceptMethod
    public static java.net.URL createObject(String spec) throws MalformedURLException {
        return new java.net.URL(spec);
    }

    @InterceptMethod
    public static java.net.URL createObject(String protocol, String host, int port, String file) throws MalformedURLException {
        return new java.net.URL(protocol, host, port, file);
    }

    @InterceptMethod
    public static java.net.URL createObject(String protocol, String host, int port, String file, URLStreamHandler handler) throws MalformedURLException {
        return new java.net.URL(protocol, host, port, file, handler);
    }

    @InterceptMethod
    public static java.net.URL createObject(String protocol, String host, String file) throws MalformedURLException {
        return new java.net.URL(protocol, host, file);
    }

    @InterceptMethod
    public static java.net.URL createObject(java.net.URL context, String spec) throws MalformedURLException {
        return new java.net.URL(context, spec);
    }

    @InterceptMethod
    public static java.net.URL createObject(java.net.URL context, String spec, URLStreamHandler handler) throws MalformedURLException {
        return new java.net.URL(context, spec, handler);
    }

    /**
     * java.net.URL.equals may resolve both hosts to compare them, so this can block on name
     * lookup; hashCode behaves the same way.
     */
    @InterceptMethod
    public static boolean equals(Object url, Object obj) {
        return ((java.net.URL)url).equals(obj);
    }

    @InterceptMethod
    public static String getAuthority(Object url) {
        return ((java.net.URL)url).getAuthority();
    }

    /**
     * The no-argument form calls the library directly and does not go through CSAPIWrap.
     */
    @InterceptMethod
    public static final Object getContent(Object url) throws IOException {
        return ((java.net.URL)url).getContent();
    }

    @InterceptMethod
    public static final Object getContent(Object url, Class[] classes) throws IOException {
        // The same url object is passed twice, once as the URL and once as the join point that
        // wrappedUrl receives. The class array is passed as processedClasses.
        return getContentWrapped(url, classes, CSAPIWrap.aspectOf(), url, classes, null);
    }

    private static final Object getContentDirect(Object url, Class[] classes) throws IOException {
        return ((java.net.URL)url).getContent(classes);
    }

    /**
     * The URL parameter is not read here; only joinPoint and processedClasses decide the result.
     * The URLConnection returned by wrappedUrl supplies the content for the requested classes.
     */
    private static final Object getContentWrapped(Object url, Class[] classes, CSAPIWrap aspect, Object joinPoint, Class[] processedClasses,
            AroundClosure closure) throws IOException {
        // The cast assumes wrappedUrl returns a java.net.URLConnection; any other result fails
        // with ClassCastException.
        return ((java.net.URLConnection)
            CSAPIWrap.ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_CSAPIWrap$com_pelvaro_APIContainment_aspects_CSAPIWrap$wrappedUrl(aspect, joinPoint))
            .getContent(processedClasses);
    }

    @InterceptMethod
    public static int getDefaultPort(Object url) {
        return ((java.net.URL)url).getDefaultPort();
    }

    @InterceptMethod
    public static String getFile(Object url) {
        return ((java.net.URL)url).getFile();
    }

    @InterceptMethod
    public static String getHost(Object url) {
        return ((java.net.URL)url).getHost();
    }

    @InterceptMethod
    public static String getPath(Object url) {
        return ((java.net.URL)url).getPath();
    }

    @InterceptMethod
    public static int getPort(Object url) {
        return ((java.net.URL)url).getPort();
    }

    @InterceptMethod
    public static String getProtocol(Object url) {
        return ((java.net.URL)url).getProtocol();
    }

    @InterceptMethod
    public static String getQuery(Object url) {
        return ((java.net.URL)url).getQuery();
    }

    @InterceptMethod
    public static String getRef(Object url) {
        return ((java.net.URL)url).getRef();
    }

    @InterceptMethod
    public static String getUserInfo(Object url) {
        return ((java.net.URL)url).getUserInfo();
    }

    @InterceptMethod
    public static int hashCode(Object url) {
        return ((java.net.URL)url).hashCode();
    }

    @InterceptMethod
    public static java.net.URLConnection openConnection(Object url) throws IOException {
        // Runs the NetworkAccess check, then obtains the connection from CSAPIWrap through
        // openConnectionAspect.
        return (java.net.URLConnection)openConnectionChecked(url, NetworkAspect.aspectOf(), null);
    }

    @InterceptMethod
    public static java.net.URLConnection openConnection(Object url, Proxy proxy) throws IOException {
        // With a proxy, the connection comes from java.net.URL.openConnection(proxy) after the
        // same policy check, not from CSAPIWrap.
        return (java.net.URLConnection)openConnectionProxyChecked(url, proxy,
                NetworkAspect.aspectOf(), null);
    }

    private static final java.net.URLConnection openConnectionDirect(Object url) throws IOException {
        return ((java.net.URL)url).openConnection();
    }

    /**
     * Returns whatever wrappedUrl hands back for this join point; the url parameter itself is not
     * used.
     */
    private static final Object openConnectionWrapped(Object url, CSAPIWrap aspect, Object joinPoint, AroundClosure closure) throws IOException {
        return CSAPIWrap.ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_CSAPIWrap$com_pelvaro_APIContainment_aspects_CSAPIWrap$wrappedUrl(aspect, joinPoint);
    }

    private static final java.net.URLConnection openConnectionAspect(Object url) throws IOException {
        // The same object serves as both the URL and the join point. The result is cast to
        // URLConnection, so wrappedUrl must return one on this path.
        return (java.net.URLConnection)openConnectionWrapped(url, CSAPIWrap.aspectOf(), url, null);
    }

    /**
     * The counter is raised only for the isBlocked call and lowered in finally, so a thrown
     * exception leaves it balanced. A blocked result throws before any connection object is
     * created.
     */
    private static final Object openConnectionChecked(Object url, NetworkAspect aspect, AroundClosure closure) throws IOException {
        ClipboardAspect.ajc$cflowCounter$0.inc();
        boolean blocked;
        try {
            blocked = PolicyManager.isBlocked("NetworkAccess", true);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }
        if(blocked) {
            throw new IOException("");
        }
        return openConnectionAspect(url);
    }

    private static final java.net.URLConnection openConnectionProxyDirect(Object url, Proxy proxy) throws IOException {
        return ((java.net.URL)url).openConnection(proxy);
    }

    /**
     * Same check as openConnectionChecked; the proxy is passed through unchanged to the library
     * call.
     */
    private static final Object openConnectionProxyChecked(Object url, Proxy proxy, NetworkAspect aspect, AroundClosure closure) throws IOException {
        ClipboardAspect.ajc$cflowCounter$0.inc();
        boolean blocked;
        try {
            blocked = PolicyManager.isBlocked("NetworkAccess", true);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }
        if(blocked) {
            throw new IOException("");
        }
        return openConnectionProxyDirect(url, proxy);
    }

    @InterceptMethod
    public static final InputStream openStream(Object url) throws IOException {
        // Goes straight to the CSAPIWrap path with no NetworkAccess check.
        return (InputStream)openStreamWrapped(url, CSAPIWrap.aspectOf(), url, null);
    }

    private static final InputStream openStreamDirect(Object url) throws IOException {
        return ((java.net.URL)url).openStream();
    }

    /**
     * Asks the URLConnection from wrappedUrl for its input stream. That opens the connection if it
     * is not open yet.
     */
    private static final Object openStreamWrapped(Object url, CSAPIWrap aspect, Object joinPoint, AroundClosure closure) throws IOException {
        return ((java.net.URLConnection)
            CSAPIWrap.ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_CSAPIWrap$com_pelvaro_APIContainment_aspects_CSAPIWrap$wrappedUrl(aspect, joinPoint))
            .getInputStream();
    }

    @InterceptMethod
    public static boolean sameFile(Object url, java.net.URL other) {
        return ((java.net.URL)url).sameFile(other);
    }

    /**
     * The factory is global to the JVM, and java.net.URL throws an Error if one has already been
     * set. The synchronized modifier only serializes callers of this helper.
     */
    @InterceptMethod
    public static synchronized void setURLStreamHandlerFactory(URLStreamHandlerFactory fac) {
        java.net.URL.setURLStreamHandlerFactory(fac);
    }

    @InterceptMethod
    public static String toExternalForm(Object url) {
        return ((java.net.URL)url).toExternalForm();
    }

    @InterceptMethod
    public static String toString(Object url) {
        return ((java.net.URL)url).toString();
    }

    @InterceptMethod
    public static URI toURI(Object url) throws URISyntaxException {
        // Fails with URISyntaxException when the URL's text is not a valid URI, for example when
        // it contains unescaped spaces.
        return ((java.net.URL)url).toURI();
    }
}
