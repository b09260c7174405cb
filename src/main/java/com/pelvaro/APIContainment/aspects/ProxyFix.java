package com.pelvaro.APIContainment.aspects;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;

/**
 * Gives Activity.getApplication the real application when the layer stands one in front of it.
 * This layer never replaces the application object, so there is none and the activity's own is
 * used.
 */
@Aspect
public class ProxyFix {

    Object getRealApplication() {
        return null;
    }

    public static Object ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_ProxyFix$com_pelvaro_APIContainment_aspects_ProxyFix$getRealApplication(ProxyFix aspect) {
        return aspect.getRealApplication();
    }

    public static ProxyFix ajc$perSingletonInstance = null;

    private static Throwable ajc$initFailureCause;

    static {
        try {
            ajc$perSingletonInstance = new ProxyFix();
        } catch (Throwable cause) {
            ajc$initFailureCause = cause;
        }
    }

    public static ProxyFix aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_pelvaro_APIContainment_aspects_ProxyFix", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }
}
