package com.pelvaro.APIContainment.aspects;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;

import java.util.Locale;

/**
 * Network aspect; its advice is written out in the socket, URL and WebView interceptors, which
 * ask it whether an address needs the network or is a cloud-printing service.
 */
@Aspect
public class NetworkAspect {

    private static final String[] NETWORK_SCHEMES = { "http:", "https:", "ftp:", "ws:", "wss:", "rtsp:" };

    /**
     * True for an address that is fetched over the network; local schemes (file:, data:, about:,
     * javascript:, content:) are not.
     */
    boolean isNetworkOP(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.US);
        for (String scheme : NETWORK_SCHEMES) {
            if (lower.startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for a cloud-printing service address.
     */
    boolean isCloudPrint(String url) {
        return isNetworkOP(url) && url.toLowerCase(Locale.US).contains("/cloudprint");
    }

    public static boolean ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_NetworkAspect$com_pelvaro_APIContainment_aspects_NetworkAspect$isNetworkOP(NetworkAspect aspect, String url) {
        return aspect.isNetworkOP(url);
    }

    public static boolean ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_NetworkAspect$com_pelvaro_APIContainment_aspects_NetworkAspect$isCloudPrint(NetworkAspect aspect, String url) {
        return aspect.isCloudPrint(url);
    }

    public static NetworkAspect ajc$perSingletonInstance = null;

    private static Throwable ajc$initFailureCause;

    static {
        try {
            ajc$perSingletonInstance = new NetworkAspect();
        } catch (Throwable cause) {
            ajc$initFailureCause = cause;
        }
    }

    public static NetworkAspect aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_pelvaro_APIContainment_aspects_NetworkAspect", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }
}
