/*
 * Forwards every uncaught exception to CrashManager, replacing a null throwable with a placeholder
 * one.
 */
package com.pelvaro.worx.sdk;

final class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        CrashManager.handleUncaughtException(thread, throwable !=null ? throwable : new Throwable("null throwable caught!"));
    }
}
