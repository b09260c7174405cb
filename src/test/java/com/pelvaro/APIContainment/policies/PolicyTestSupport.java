package com.pelvaro.APIContainment.policies;

import com.pelvaro.MAM.Android.ManagedApp.ManagedAppInfoProvider;

import java.util.HashMap;

/**
 * Publishes a policy set into ManagedAppInfoProvider as the device-management host does: name,
 * value, name, value...
 */
public final class PolicyTestSupport {

    private PolicyTestSupport() {
    }

    /**
     * Robolectric starts a new application for every test in one class loader, while the layer
     * keeps its state in statics for the life of the process: point the layer at this test's
     * application, as at a process start, with the default logging settings, and publish an empty
     * policy set.
     */
    public static void restartLayer() throws Exception {
        stopLayer();
        com.pelvaro.MAM.Android.ManagedApp.ProviderInitializer.initialize(
                org.robolectric.RuntimeEnvironment.getApplication(), "test");
        com.pelvaro.MAM.Android.ManagedApp.DiagContentProvider.configureLogging(true);
        publish();
    }

    /** As before a process start: the layer has not started, so the next provider starts it. */
    public static void stopLayer() throws Exception {
        java.lang.reflect.Field resolver = PolicyManager.class.getDeclaredField("contentResolver");
        resolver.setAccessible(true);
        resolver.set(null, null);
    }

    public static void publish(String... namesAndValues) {
        HashMap<String, String> policies = new HashMap<String, String>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            policies.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        ManagedAppInfoProvider.publishPolicies(policies);
    }

    /** Another app on the device that views content: documents. */
    public static void installViewer(String pkg) {
        android.content.pm.PackageManager packages = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
        android.content.ComponentName viewer = new android.content.ComponentName(pkg, pkg + ".Viewer");
        org.robolectric.Shadows.shadowOf(packages).addActivityIfNotPresent(viewer);
        android.content.IntentFilter filter = new android.content.IntentFilter(android.content.Intent.ACTION_VIEW);
        filter.addDataScheme("content");
        org.robolectric.Shadows.shadowOf(packages).addIntentFilterForActivity(viewer, filter);
    }
}
