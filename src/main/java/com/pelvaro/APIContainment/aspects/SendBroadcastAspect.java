/*
 * Intercepts every send*Broadcast* method under citrix.android and can suppress media-scanner
 * scan-file broadcasts. When an intent has that action and the "Gallery" policy is blocked, the
 * advice returns without sending. All other broadcasts go through unchanged with the same two
 * arguments. The policy lookup is bracketed by ClipboardAspect's counter. A single instance is
 * created at class initialisation, and aspectOf throws if that failed.
 */
package com.pelvaro.APIContainment.aspects;

import android.content.Intent;
import android.util.Log;

import com.pelvaro.APIContainment.policies.PolicyManager;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@Aspect
public class SendBroadcastAspect {

	private static String TAG = "SendBroadcastAspect";
	
	@Pointcut("execution(* citrix.android..send*Broadcast*(..))")
    void sendBroadcastAspect() {
    }
    
	/**
	 * Matches only calls with at least two arguments whose second is an Intent. The first
	 * argument, o, is passed back untouched.
	 */
	@Around("(sendBroadcastAspect() && args(o, intent, ..))")
    public void aroundSendBroadcast(Object o, Intent intent, AroundClosure ajc$aroundClosure) throws Throwable {

        Log.i(TAG, "Entered sendBroadcastAspect: " + intent.toString());
        
        // The constant is placed first so that an intent with a null action simply fails the check
        // instead of throwing.
        if("android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(intent.getAction())){
            boolean blocked = false;
            
    		ClipboardAspect.ajc$cflowCounter$0.inc();
    		
            try {
            	// This two-argument isBlocked overload differs from the three-argument form used
            	// for printing.
            	blocked = PolicyManager.isBlocked("Gallery", true);
    		}finally{
    			ClipboardAspect.ajc$cflowCounter$0.dec();
    		}

            // Returning here skips the real send, so the caller sees a normal return while no
            // broadcast is made.
            if(blocked)
                return;
        }

      // The target returns void, so the result of run is discarded through Conversions.voidValue.
      Conversions.voidValue(ajc$aroundClosure.run(new Object[] {
              o,
              intent
      }));
  }

    public static String ajc$inlineAccessFieldGet$com_pelvaro_APIContainment_aspects_SendBroadcastAspect$com_pelvaro_APIContainment_aspects_SendBroadcastAspect$TAG() {
        return TAG;
    }

    public static void ajc$inlineAccessFieldSet$com_pelvaro_APIContainment_aspects_SendBroadcastAspect$com_pelvaro_APIContainment_aspects_SendBroadcastAspect$TAG(String tag) {
        TAG = tag;
    }

    public static SendBroadcastAspect ajc$perSingletonInstance = null;

    /**
     * Any construction failure is stored rather than thrown, leaving ajc$perSingletonInstance
     * null.
     */
    static 
    {
        try {
            ajc$postClinit();
        } catch (Throwable ajc$initFailureCause) {
            SendBroadcastAspect.ajc$initFailureCause = ajc$initFailureCause;
        }
    }
    
    private static void ajc$postClinit() {
    	SendBroadcastAspect.ajc$perSingletonInstance = new SendBroadcastAspect();
    }
    
    public static SendBroadcastAspect aspectOf() {
        // Reports the stored initialisation failure when no instance exists.
        if (SendBroadcastAspect.ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_pelvaro_APIContainment_aspects_SendBroadcastAspect", SendBroadcastAspect.ajc$initFailureCause);
        }
        return SendBroadcastAspect.ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return SendBroadcastAspect.ajc$perSingletonInstance != null;
    }
    
    private static Throwable ajc$initFailureCause;
}
