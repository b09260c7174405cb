package com.pelvaro.worx.sdk;

import android.util.Log;

/**
 * Installs the layer's crash handler: a crash is logged through CtxLog, then handed on to the
 * handler that was in place before.
 */
public class CrashManager {

    private static Thread.UncaughtExceptionHandler previous;
    private static boolean installed;

    public static synchronized void install() {
        if (!installed) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new CrashExceptionHandler());
            installed = true;
        }
    }

    static void handleUncaughtException(Thread thread, Throwable throwable) {
        CtxLog.Critical("MDX-CrashManager", "Uncaught exception in thread " + thread.getName() + ": "
                + Log.getStackTraceString(throwable));
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
