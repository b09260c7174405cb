package core.primadesk.com.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import core.primadesk.com.ValtarenCoreApplication;

/**
 * Keeps the platform's HTTPS checks process-wide, and on top of them trusts the server
 * certificates that the user allowed in the SSL error dialog, each for itself alone.
 */
public class TrustManagerManipulator {

    /** The allowed certificates, Base64 of their encoded form, in the app's preferences. */
    private static final String ALLOWED_CERTIFICATES = "ALLOWED_CERTIFICATES";

    private static HostnameVerifier platformVerifier;
    private static HostnameVerifier checkedVerifier;
    /** The server certificate that the platform's checks refused last: the one the dialog asks about. */
    private static X509Certificate refused;
    private static final Set<String> allowed = new HashSet<String>();

    /** Puts the checks in place before the first request, and again if another default replaced them. */
    public static synchronized void watch() {
        if (checkedVerifier != null && HttpsURLConnection.getDefaultHostnameVerifier() == checkedVerifier) {
            return;
        }
        platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            final X509TrustManager platform = (X509TrustManager) factory.getTrustManagers()[0];
            TrustManager[] checked = new TrustManager[] { new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    platform.checkClientTrusted(chain, authType);
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    if (isAllowed(chain[0])) {
                        return;
                    }
                    try {
                        platform.checkServerTrusted(chain, authType);
                    } catch (CertificateException e) {
                        refused = chain[0];
                        throw e;
                    }
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return platform.getAcceptedIssuers();
                }
            } };
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, checked, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            checkedVerifier = (hostname, session) -> {
                try {
                    return platformVerifier.verify(hostname, session) || isAllowed(session.getPeerCertificates()[0]);
                } catch (SSLPeerUnverifiedException e) {
                    return false;
                }
            };
            HttpsURLConnection.setDefaultHostnameVerifier(checkedVerifier);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized boolean isAllowed(Certificate certificate) {
        try {
            return allowed.contains(Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP));
        } catch (CertificateException e) {
            return false;
        }
    }

    /**
     * Trusts the certificates allowed before and the one refused last, which the user has just
     * allowed, and keeps them for the next start.
     */
    public static synchronized void allowAllSSL() {
        watch();
        Context app = ValtarenCoreApplication.getAppContext();
        SharedPreferences prefs = app == null ? null : app.getSharedPreferences("ValtarenCore", Context.MODE_PRIVATE);
        if (prefs != null) {
            allowed.addAll(prefs.getStringSet(ALLOWED_CERTIFICATES, new HashSet<String>()));
        }
        try {
            if (refused != null) {
                allowed.add(Base64.encodeToString(refused.getEncoded(), Base64.NO_WRAP));
            }
        } catch (CertificateException e) {
            throw new IllegalStateException(e);
        }
        if (prefs != null) {
            prefs.edit().putStringSet(ALLOWED_CERTIFICATES, new HashSet<String>(allowed)).apply();
        }
    }

    public static synchronized void dissAllowSSL() {
        allowed.clear();
    }
}
