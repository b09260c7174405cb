package com.pelvaro.MAM.Android.ManagedApp;

import android.content.Context;

/**
 * Keeps the process-wide network switch and network location the host sets.
 */
public class NetworkAccessControl {

    private static final String PREFS = "NetworkAccessControl";

    public static void setNetworkAccessDisabled(Context context, boolean disabled) {
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("disabled", disabled).apply();
        }
    }

    /** -1 stands for inside the company network. */
    public static void setNetworkLocation(Context context, int location) {
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("location", location).apply();
        }
    }
}
