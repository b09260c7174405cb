package core.primadesk.com.network;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Switches the process-wide HTTPS defaults between the platform's checks and trusting every
 * certificate and host name (after the user allowed it in the SSL error dialog).
 */
public class TrustManagerManipulator {

    private static SSLSocketFactory platformFactory;
    private static HostnameVerifier platformVerifier;

    public static synchronized void allowAllSSL() {
        if (platformFactory == null) {
            platformFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        }
        TrustManager[] trustAll = new TrustManager[] { new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        } };
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trustAll, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void dissAllowSSL() {
        if (platformFactory != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(platformFactory);
            HttpsURLConnection.setDefaultHostnameVerifier(platformVerifier);
        }
    }
}
