package com.pelvaro.worx.sdk;

import android.content.Context;

import com.pelvaro.APIContainment.policies.PolicyProviderColumns;

/**
 * Tells whether the app runs wrapped by the layer.
 */
public class MDXApplication {

    /** True when this app holds the layer's ManagedAppInfoProvider. */
    public static boolean isWrapped(Context context) {
        return context.getPackageManager().resolveContentProvider(
                PolicyProviderColumns.AUTHORITY + "." + context.getPackageName(), 0) != null;
    }
}
