/*
 * Intercepts PackageManager.queryIntentActivities in the citrix.android package and limits the
 * activities it returns according to the open-in policy. aroundIntentQuery first may rewrite the
 * intent through CtxGallery, then runs the real query with that intent, and passes the result to
 * intentqueryHelper for filtering. Each policy lookup is wrapped in inc/dec calls on
 * ClipboardAspect's counter. A single instance is built during static initialisation, and aspectOf
 * hands it out or throws if construction failed.
 */
package com.pelvaro.APIContainment.aspects;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.pelvaro.APIContainment.openin.CtxApplicationChooser;
import com.pelvaro.APIContainment.openin.CtxGallery;
import com.pelvaro.APIContainment.policies.PolicyManager;
import com.pelvaro.APIContainment.policies.PolicyProviderConstants.OpenInPolicyValues;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@Aspect
public class PackageManagerAspect {
	
	/**
	 * Not final: the static accessor pair below can read it and replace it.
	 */
	private static String TAG = "PackageManagerAspect";

	@Pointcut("execution(* citrix.android.content.pm.PackageManager.queryIntentActivities(..))")
	void  intentquery() {
    }

    /**
     * Capture actions return the query result as is. Other intents get a result chosen by the
     * open-in policy. The flags argument is not read here. In RESTRICTED or blocked mode a null or
     * empty list yields the fresh empty ArrayList rather than null.
     */
    List intentqueryHelper(Intent intent, int intFlags,
			List list) {
    	List replacement = new ArrayList();

		String action = intent.getAction(); 
		// A null action counts as a non-capture intent, so policy filtering still applies.
		if (action == null || (
				(!action.equals( MediaStore.ACTION_IMAGE_CAPTURE )) &&
				(!action.equals( MediaStore.Audio.Media.RECORD_SOUND_ACTION )) &&
				(!action.equals( MediaStore.ACTION_VIDEO_CAPTURE )))) {

			OpenInPolicyValues blockedMode;
			// Policy lookups are marked for ClipboardAspect's cflow counter
			ClipboardAspect.ajc$cflowCounter$0.inc();
			// The finally block keeps the counter balanced even when the policy lookup throws.
			try {
				blockedMode = PolicyManager.getOpenInPolicy(false);
			} finally {
				ClipboardAspect.ajc$cflowCounter$0.dec();
			}

			switch (blockedMode){
			case UNRESTRICTED :{
				Log.d(TAG, "Unrestricted");
				replacement = list;
				break;
			}

			case RESTRICTED :{
				Log.d(TAG, "Restricted");
				if (list != null && list.size() != 0) {
					Context context;
					ClipboardAspect.ajc$cflowCounter$0.inc();
					try {
						context = PolicyManager.getAppContext();
					} finally {
						ClipboardAspect.ajc$cflowCounter$0.dec();
					}
					list = CtxApplicationChooser.getAllowedAppList(context, list ,intent);
					replacement = list;
				}
				break;
			}

			// Any mode other than UNRESTRICTED or RESTRICTED lands here. Unlike the RESTRICTED
			// case, it uses PolicyManager.getContext instead of getAppContext.
			default:{		
				Log.d(TAG, "Blocked");
				if (list != null && list.size() != 0) {
					// Proceed to restrict the application list
					Context context;
					ClipboardAspect.ajc$cflowCounter$0.inc();
					try {
						context = PolicyManager.getContext();
					} finally {
						ClipboardAspect.ajc$cflowCounter$0.dec();
					}
					list = CtxApplicationChooser.getBlockedModeAppList(context,list, intent);
					replacement = list;
				}
			}
			}

			return replacement;
		}
		// Reached only for the three capture actions, which skip the policy lookup entirely.
		return list;
	}

    /**
     * Binds the last two arguments of the intercepted call as intent and flags. Calls whose final
     * two parameters do not match Intent and int are not advised.
     */
    @Around("(intentquery() && args(.., intent, flags))")
    public Object aroundIntentQuery(Intent intent, int flags, AroundClosure ajc$aroundClosure) throws Throwable {
        Log.d(TAG, "intent query made" + intent.toString());

        if (intent.getType() != null && intent.getType().equals("*/*") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)  {
            Log.d(TAG, "intent query not modified" + intent.toString());
        }
        else {
            intent = CtxGallery.filterBlockedGalleryReadIntent(intent);
            Log.d(TAG, "intent query modified" + intent.toString());
        }

        // The rewritten intent is used both for the query and for the filtering below.
        // The query result must be an ArrayList or null, or this cast fails.
        List list = (ArrayList) ajc$aroundClosure.run(new Object[]{intent, Conversions.intObject(flags)});

        // The original flags are forwarded, although the helper ignores them.
        return intentqueryHelper(intent, flags, list);

    }

    public static String ajc$inlineAccessFieldGet$com_pelvaro_APIContainment_aspects_PackageManagerAspect$com_pelvaro_APIContainment_aspects_PackageManagerAspect$TAG() {
        return TAG;
    }

    public static void ajc$inlineAccessFieldSet$com_pelvaro_APIContainment_aspects_PackageManagerAspect$com_pelvaro_APIContainment_aspects_PackageManagerAspect$TAG(String tag) {
        TAG = tag;
    }

    /**
     * Static entry point that runs intentqueryHelper on the given aspect instance.
     */
    public static List ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_PackageManagerAspect$com_pelvaro_APIContainment_aspects_PackageManagerAspect$intentqueryHelper(PackageManagerAspect aspect,
            Intent intent, int flags, List list) {
        return aspect.intentqueryHelper(intent, flags, list);
    }

    /**
     * Set by the static initialiser; it stays null if construction threw.
     */
    public static PackageManagerAspect ajc$perSingletonInstance = null;

    /**
     * Any Throwable from construction is stored rather than thrown, so class loading succeeds and
     * the failure surfaces later through aspectOf.
     */
    static
    {
        try {
            ajc$postClinit();
        } catch (Throwable ajc$initFailureCause) {
            PackageManagerAspect.ajc$initFailureCause = ajc$initFailureCause;
        }
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new PackageManagerAspect();
    }

    /**
     * Aspect declaration
     */
    public static PackageManagerAspect aspectOf() {
            // A null instance means static initialisation failed, and the stored cause is attached
            // to the exception.
            if (PackageManagerAspect.ajc$perSingletonInstance == null) {
                            throw new NoAspectBoundException("com_pelvaro_APIContainment_aspects_PackageManagerAspect", PackageManagerAspect.ajc$initFailureCause);
            }
            return PackageManagerAspect.ajc$perSingletonInstance;
                            }

    /**
     * Aspect declaration
     */
    public static boolean hasAspect() {
                            return PackageManagerAspect.ajc$perSingletonInstance != null;
    }

    private static Throwable ajc$initFailureCause;


}
