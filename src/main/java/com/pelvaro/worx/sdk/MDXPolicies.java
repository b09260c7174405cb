package com.pelvaro.worx.sdk;

import android.content.Context;

import com.pelvaro.APIContainment.policies.PolicyProviderColumns;
import com.pelvaro.APIContainment.policies.PolicyProviderInterface;

/**
 * Gives the app the values of the policies the device-management host published.
 */
public class MDXPolicies {

    /** The named policy's value, or null when it is not set. */
    public static String getPolicyValue(Context context, String name) {
        return PolicyProviderInterface.query(context.getPackageName(), PolicyProviderColumns.POLICY_INFO, name);
    }
}
