package com.pelvaro.MAM.Android.ManagedApp;

import android.content.Context;
import android.content.Intent;

/**
 * Tells listeners (the device-management host) the app's logging parameters.
 */
public class LoggingBroadcaster {

    public static final String ACTION_LOGGING_PARAMS = "com.pelvaro.MAM.Android.ManagedApp.LOGGING_PARAMS";

    /** Sends name/value pairs; the array alternates names and values and ends with a null name. */
    public static void broadcastParams(Context context, Object[] namesAndValues) {
        Intent intent = new Intent(ACTION_LOGGING_PARAMS).putExtra("package", context.getPackageName());
        for (int i = 0; i + 1 < namesAndValues.length && namesAndValues[i] != null; i += 2) {
            intent.putExtra((String) namesAndValues[i], (Long) namesAndValues[i + 1]);
        }
        context.sendBroadcast(intent);
    }

    /** Sends the parameter names only; the array ends with a null. */
    public static void broadcastParamNames(Context context, String[] names) {
        int count = 0;
        while (count < names.length && names[count] != null) {
            count++;
        }
        String[] given = new String[count];
        System.arraycopy(names, 0, given, 0, count);
        context.sendBroadcast(new Intent(ACTION_LOGGING_PARAMS).putExtra("package", context.getPackageName()).putExtra("names", given));
    }
}
