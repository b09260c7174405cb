/*
 * Every method casts the receiver with of and calls the same-named HttpURLConnection method,
 * returning its result and letting its exceptions through. The platform's call order still holds:
 * request setters come before connect or getOutputStream, and reading the response connects if
 * connect was not called.
 */
package citrix.java.net;

import citrix.InterceptMethod;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;

/**
 * Static forwarders for java.net.HttpURLConnection calls. The policy check happens when the
 * connection is opened (URL.openConnection), so these pass straight through.
 */
public class HttpURLConnection {

    /**
     * A receiver that is not an HttpURLConnection, such as the connection for a file: URL, raises
     * ClassCastException here.
     */
    private static java.net.HttpURLConnection of(Object inst) {
        return (java.net.HttpURLConnection) inst;
    }

    @InterceptMethod
    public static void setDoOutput(Object inst, boolean doOutput) {
        of(inst).setDoOutput(doOutput);
    }

    @InterceptMethod
    public static void setDoInput(Object inst, boolean doInput) {
        of(inst).setDoInput(doInput);
    }

    @InterceptMethod
    public static void setUseCaches(Object inst, boolean useCaches) {
        of(inst).setUseCaches(useCaches);
    }

    @InterceptMethod
    public static void setRequestMethod(Object inst, String method) throws ProtocolException {
        // The platform throws ProtocolException once connected, or for a method it does not
        // accept.
        of(inst).setRequestMethod(method);
    }

    @InterceptMethod
    public static void setInstanceFollowRedirects(Object inst, boolean follow) {
        of(inst).setInstanceFollowRedirects(follow);
    }

    @InterceptMethod
    public static void addRequestProperty(Object inst, String key, String value) {
        of(inst).addRequestProperty(key, value);
    }

    @InterceptMethod
    public static void connect(Object inst) throws IOException {
        of(inst).connect();
    }

    @InterceptMethod
    public static OutputStream getOutputStream(Object inst) throws IOException {
        // Needs setDoOutput(true) first; otherwise the platform refuses output with
        // ProtocolException.
        return of(inst).getOutputStream();
    }

    @InterceptMethod
    public static int getResponseCode(Object inst) throws IOException {
        return of(inst).getResponseCode();
    }

    @InterceptMethod
    public static InputStream getInputStream(Object inst) throws IOException {
        return of(inst).getInputStream();
    }

    @InterceptMethod
    public static InputStream getErrorStream(Object inst) {
        // Null unless the server answered with an error status and sent a body.
        return of(inst).getErrorStream();
    }

    @InterceptMethod
    public static void disconnect(Object inst) {
        of(inst).disconnect();
    }
}
