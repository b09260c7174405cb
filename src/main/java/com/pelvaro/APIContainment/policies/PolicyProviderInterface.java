package com.pelvaro.APIContainment.policies;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.pelvaro.APIContainment.policies.PolicyProviderConstants.ClipboardPolicyValues;
import com.pelvaro.APIContainment.policies.PolicyProviderConstants.InboundOpenInPolicyValues;
import com.pelvaro.APIContainment.policies.PolicyProviderConstants.OpenInPolicyValues;

/**
 * Reads the policy values that the device-management host published into this app's
 * ManagedAppInfoProvider. Every lookup is made fresh. A value that is not set gives the
 * permissive answer: not blocked, UNRESTRICTED, an empty string.
 */
public class PolicyProviderInterface {

    /**
     * The value of a column of the first row of the given package's provider, or null when that
     * provider is absent or refuses this app.
     */
    public static String query(String packageName, String path, String column) {
        ContentResolver resolver = PolicyManager.getCtxContentResolver();
        if (resolver == null || packageName == null) {
            return null;
        }
        Uri uri = Uri.parse("content://" + PolicyProviderColumns.AUTHORITY + "." + packageName + "/" + path);
        Cursor cursor;
        try {
            cursor = resolver.query(uri, new String[] { column }, null, null, null);
        } catch (SecurityException refused) {
            return null;
        }
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    static String getPolicy(String column) {
        return query(PolicyManager.getPackageName(), PolicyProviderColumns.POLICY_INFO, column);
    }

    private static <E extends Enum<E>> E getEnum(String column, Class<E> type, E permissive) {
        String value = getPolicy(column);
        try {
            return value == null ? permissive : Enum.valueOf(type, value.trim().toUpperCase(java.util.Locale.US));
        } catch (IllegalArgumentException unknown) {
            return permissive;
        }
    }

    private static String getString(String column) {
        String value = getPolicy(column);
        return value == null ? "" : value;
    }

    /** True when the named policy value is "true". */
    public static boolean getValue(String column) {
        return "true".equalsIgnoreCase(getPolicy(column));
    }

    /** A feature is blocked when its Disable<feature> value is "true". */
    public static boolean isBlocked(String feature) {
        return getValue("Disable" + feature);
    }

    public static ClipboardPolicyValues getCutAndCopyPolicy() {
        return getEnum(PolicyProviderColumns.COLUMN_POLICY_CUTCOPY, ClipboardPolicyValues.class, ClipboardPolicyValues.UNRESTRICTED);
    }

    public static ClipboardPolicyValues getPastePolicy() {
        return getEnum(PolicyProviderColumns.COLUMN_POLICY_PASTE, ClipboardPolicyValues.class, ClipboardPolicyValues.UNRESTRICTED);
    }

    public static OpenInPolicyValues getOpenInPolicy() {
        return getEnum(PolicyProviderColumns.COLUMN_POLICY_OPENIN, OpenInPolicyValues.class, OpenInPolicyValues.UNRESTRICTED);
    }

    public static InboundOpenInPolicyValues getInboundOpenInPolicy() {
        return getEnum(PolicyProviderColumns.COLUMN_POLICY_INBOUND_OPENIN, InboundOpenInPolicyValues.class, InboundOpenInPolicyValues.UNRESTRICTED);
    }

    /** Comma-separated packages that may always send documents in. */
    public static String getInboundOpenInWhitelistPolicy() {
        return getString(PolicyProviderColumns.COLUMN_POLICY_INBOUND_OPENIN_WHITELIST);
    }

    /** The open-in exclusion list, in the form helper.OpenInFilter parses. */
    public static String getOpenInFilter() {
        return getString(PolicyProviderColumns.COLUMN_OPENIN_EXCLUSION_LIST);
    }

    public static String getCertLabel() {
        return getString(PolicyProviderColumns.COLUMN_CERTIFICATELABEL);
    }

    public static boolean getAuthPolicy() {
        return getValue(PolicyProviderColumns.COLUMN_POLICY_AUTH);
    }

    /** True when the provider places the device inside the company network. */
    public static boolean isNetworkInside() {
        return "Inside".equals(query(PolicyManager.getPackageName(), PolicyProviderColumns.COLUMN_NETWORK_LOCATION,
                PolicyProviderColumns.COLUMN_NETWORK_LOCATION));
    }
}
