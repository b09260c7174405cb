package com.pelvaro.APIContainment.openin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvaro.APIContainment.helper.OpenInFilter;
import com.pelvaro.APIContainment.policies.PolicyManager;
import com.pelvaro.APIContainment.policies.PolicyProviderColumns;
import com.pelvaro.APIContainment.policies.PolicyProviderInterface;
import com.pelvaro.APIContainment.policies.PolicyProviderConstants.OpenInPolicyValues;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies the outbound open-in policy (DocumentExchange) to the apps a document may go to:
 * every app when UNRESTRICTED; this app, excluded apps (OpenInExclusionList) and apps of the
 * same SecurityGroup when RESTRICTED; this app and excluded apps when BLOCKED.
 */
public class CtxApplicationChooser {

    /**
     * Returns the intent to launch: unchanged for this app's own screens and when UNRESTRICTED,
     * narrowed to the allowed apps otherwise, and null (nothing launches) when no app is allowed.
     * A chooser stays a chooser over its intent, with the refused apps excluded.
     */
    public static Intent intentResolver(Context context, Object unused, Intent intent) {
        String own = context.getPackageName();
        ComponentName component = intent.getComponent();
        if ((component != null && own.equals(component.getPackageName())) || own.equals(intent.getPackage())) {
            return intent;
        }
        OpenInPolicyValues policy = PolicyManager.getOpenInPolicy(true);
        if (policy == OpenInPolicyValues.UNRESTRICTED) {
            return intent;
        }
        // A chooser offers the apps of the intent inside it: the policy applies to those.
        Intent chooser = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? new Intent(intent) : null;
        if (chooser != null) {
            intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        List<ResolveInfo> all = context.getPackageManager().queryIntentActivities(intent, 0);
        List<ResolveInfo> allowed = policy == OpenInPolicyValues.RESTRICTED
                ? getAllowedAppList(context, all, intent) : getBlockedModeAppList(context, all, intent);
        if (allowed.isEmpty()) {
            return null;
        }
        if (allowed.size() == 1 && chooser == null) {
            ResolveInfo only = allowed.get(0);
            return new Intent(intent).setComponent(new ComponentName(only.activityInfo.packageName, only.activityInfo.name));
        }
        ArrayList<Parcelable> refused = new ArrayList<Parcelable>();
        for (ResolveInfo info : all) {
            if (!allowed.contains(info)) {
                refused.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            }
        }
        if (chooser == null) {
            chooser = Intent.createChooser(intent, null);
        }
        chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, refused.toArray(new Parcelable[0]));
        return chooser;
    }

    /** Keeps this app, excluded apps and apps in this app's security group. */
    public static List getAllowedAppList(Context context, List list, Intent intent) {
        return filter(context, list, intent, true);
    }

    /** Keeps this app and excluded apps only. */
    public static List getBlockedModeAppList(Context context, List list, Intent intent) {
        return filter(context, list, intent, false);
    }

    private static List<ResolveInfo> filter(Context context, List list, Intent intent, boolean sameGroupAllowed) {
        List<ResolveInfo> result = new ArrayList<ResolveInfo>();
        if (list == null) {
            return result;
        }
        String own = context != null ? context.getPackageName() : PolicyManager.getPackageName();
        OpenInFilter exclusions = new OpenInFilter(PolicyManager.getOpenInFilter());
        for (Object item : list) {
            ResolveInfo info = (ResolveInfo) item;
            String pkg = info.activityInfo.packageName;
            if (pkg.equals(own) || exclusions.contains(new Intent(intent).setPackage(pkg))
                    || (sameGroupAllowed && isAppInSameSecurityGroup(pkg))) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * True when the other app's provider names the same, non-empty SecurityGroup as this app's.
     */
    public static boolean isAppInSameSecurityGroup(String packageName) {
        String own = securityGroup(PolicyManager.getPackageName());
        return !TextUtils.isEmpty(own) && own.equals(securityGroup(packageName));
    }

    private static String securityGroup(String packageName) {
        return PolicyProviderInterface.query(packageName, PolicyProviderColumns.POLICY_INFO, PolicyProviderColumns.COLUMN_SECURITY_GROUP);
    }
}
