package com.pelvaro.APIContainment.aspects;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.runtime.internal.CFlowCounter;

/**
 * Clipboard aspect. Its counter is raised around every policy lookup the interceptors make, so the
 * layer's own provider and clipboard traffic is told apart from the app's.
 */
@Aspect
public class ClipboardAspect {

    public static final CFlowCounter ajc$cflowCounter$0 = new CFlowCounter();

    public static ClipboardAspect ajc$perSingletonInstance = null;

    private static Throwable ajc$initFailureCause;

    static {
        try {
            ajc$perSingletonInstance = new ClipboardAspect();
        } catch (Throwable cause) {
            ajc$initFailureCause = cause;
        }
    }

    public static ClipboardAspect aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_pelvaro_APIContainment_aspects_ClipboardAspect", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }
}
