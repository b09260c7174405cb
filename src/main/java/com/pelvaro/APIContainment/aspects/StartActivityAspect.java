package com.pelvaro.APIContainment.aspects;

import android.content.ComponentName;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.runtime.internal.CFlowCounter;

/**
 * Outbound open-in aspect for startActivity; its advice is written out in ContextWrapper. The
 * counter marks a launch in progress on this thread, so a nested startActivity skips the advice.
 */
@Aspect
public class StartActivityAspect {

    public static final CFlowCounter ajc$cflowCounter$0 = new CFlowCounter();

    public static void ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_StartActivityAspect$com_pelvaro_APIContainment_aspects_Utils$setComponentNameStarted(ComponentName componentName) {
        Utils.setComponentNameStarted(componentName);
    }

    public static StartActivityAspect ajc$perSingletonInstance = null;

    private static Throwable ajc$initFailureCause;

    static {
        try {
            ajc$perSingletonInstance = new StartActivityAspect();
        } catch (Throwable cause) {
            ajc$initFailureCause = cause;
        }
    }

    public static StartActivityAspect aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_pelvaro_APIContainment_aspects_StartActivityAspect", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }
}
