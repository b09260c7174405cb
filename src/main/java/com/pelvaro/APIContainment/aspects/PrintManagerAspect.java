/*
 * Guards PrintManager.print and PrintManager.getPrintJobs in citrix.android.print by checking the
 * "Printing" policy before each call. When printing is allowed, the real method runs. When it is
 * blocked, getPrintJobs returns an empty list and print returns null, and in both cases the real
 * method is skipped. Policy lookups are bracketed by ClipboardAspect's counter, as in the other
 * aspects here. A single instance is created at class initialisation.
 */
package com.pelvaro.APIContainment.aspects;

import android.util.Log;

import com.pelvaro.APIContainment.policies.PolicyManager;

import java.util.ArrayList;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.runtime.internal.AroundClosure;

@Aspect
public class PrintManagerAspect {
	private static String TAG = "PrintManagerAspect";
	
	@Pointcut("execution(* citrix.android.print.PrintManager.print(..))")
	void doPrint() {
    }

    @Pointcut(value = "execution(* citrix.android.print.PrintManager.getPrintJobs(..))")
	void getJobs() {
    }
    
    @Around("(getJobs())")
    public Object aroundGetJobs(AroundClosure ajc$aroundClosure) throws Throwable {
    	
		// The increment happens before try, so the finally block only decrements a counter that
		// was actually raised.
		ClipboardAspect.ajc$cflowCounter$0.inc();
		
		boolean blocked;
        try {
        	// The third argument is false here but true in aroundDoPrint, which is the only
        	// difference between the two lookups.
        	blocked = PolicyManager.isBlocked("Printing", false, false);
		}finally{
			ClipboardAspect.ajc$cflowCounter$0.dec();
		}
		
    	if (!blocked)
    	{
        	return ajc$aroundClosure.run(new Object[]{});
    	}
    	else
    	{
            Log.i(TAG, "PrintManagerAspect.getJobs blocked");
    		// An empty list, rather than null, lets callers that iterate over print jobs simply
    		// see none.
    		return new ArrayList<Object>();
    	}
    }

    @Around("(doPrint())")
    public Object aroundDoPrint(AroundClosure ajc$aroundClosure) throws Throwable {
		
		ClipboardAspect.ajc$cflowCounter$0.inc();
		
		boolean blocked;
        try {
        	blocked = PolicyManager.isBlocked("Printing", false, true);
		}finally{
			ClipboardAspect.ajc$cflowCounter$0.dec();
		}
		
    	if (!blocked)
    	{
        	return ajc$aroundClosure.run(new Object[] {});
    	}
    	else
    	{
            Log.i(TAG, "PrintManagerAspect.doPrint blocked");
    		// The caller of print receives null in place of the real call's result, and no print
    		// job is started.
    		return null;
    	}
	}

    public static String ajc$inlineAccessFieldGet$com_pelvaro_APIContainment_aspects_PrintManagerAspect$com_pelvaro_APIContainment_aspects_PrintManagerAspect$TAG() {
        return TAG;
    }

    public static void ajc$inlineAccessFieldSet$com_pelvaro_APIContainment_aspects_PrintManagerAspect$com_pelvaro_APIContainment_aspects_PrintManagerAspect$TAG(String tag) {
        TAG = tag;
    }

    public static PrintManagerAspect ajc$perSingletonInstance = null;

    /**
     * Construction failures are kept in ajc$initFailureCause instead of failing class loading;
     * aspectOf reports them later.
     */
    static 
    {
        try {
            ajc$postClinit();
        } catch (Throwable ajc$initFailureCause) {
            PrintManagerAspect.ajc$initFailureCause = ajc$initFailureCause;
        }
    }
    
    private static void ajc$postClinit() {
    	PrintManagerAspect.ajc$perSingletonInstance = new PrintManagerAspect();
    }
    
    public static PrintManagerAspect aspectOf() {
        // A null instance here means the static initialiser caught an exception, and that cause is
        // attached.
        if (PrintManagerAspect.ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_pelvaro_APIContainment_aspects_PrintManagerAspect", PrintManagerAspect.ajc$initFailureCause);
        }
        return PrintManagerAspect.ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return PrintManagerAspect.ajc$perSingletonInstance != null;
    }
    
    private static Throwable ajc$initFailureCause;
}
