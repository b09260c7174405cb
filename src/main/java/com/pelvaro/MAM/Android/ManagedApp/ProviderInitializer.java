package com.pelvaro.MAM.Android.ManagedApp;

import android.content.Context;

import com.pelvaro.APIContainment.clipboard.CtxReceiverClipboard;
import com.pelvaro.APIContainment.policies.PolicyManager;
import com.pelvaro.worx.sdk.CrashManager;
import com.pelvaro.worx.sdk.CtxLog;

/**
 * Starts the layer from the first provider Android creates, before the Application's onCreate:
 * the policy manager with its clipboards, the logger, the crash handler, and the start of the
 * diagnostics poll.
 */
public class ProviderInitializer {

    private static long expirePollStart;

    public static synchronized void initialize(Context context, String providerName) {
        if (PolicyManager.getCtxContentResolver() == null) {
            PolicyManager.initialize(context);
            PolicyManager.registerReceiverClipboard(new CtxReceiverClipboard());
            CtxLog.init(context);
            CrashManager.install();
            expirePollStart = System.currentTimeMillis();
        }
        CtxLog.Detail("MDX-ProviderInitializer", providerName + " started");
    }

    /** When the layer started (ms), or 0 when it has not. */
    public static long getExpirePollStart() {
        return expirePollStart;
    }
}
