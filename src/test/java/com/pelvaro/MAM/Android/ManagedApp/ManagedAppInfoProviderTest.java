/*
 * Checks the info provider that starts the layer at process start and answers policy values by URI
 * path. The tests cover the startup state in PolicyManager and ProviderInitializer, the installed
 * crash handler, published policies with a derived DisableNetworkAccess, network location and
 * clipboard storage, and the notification and dialog for a blocked feature. setUp runs
 * restartLayer, which publishes an empty policy set, so values from earlier tests are gone.
 * queryOne asks for a single column and returns the first row's text.
 */
package com.pelvaro.MAM.Android.ManagedApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.pelvaro.APIContainment.policies.PolicyManager;
import com.pelvaro.APIContainment.policies.PolicyTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManagedAppInfoProviderTest {

    /**
     * Provider authority; paths such as policyinfo, NetworkLocation and clipboard/CLIPTEXT are
     * appended to it.
     */
    private static final String BASE = "content://com.pelvaro.MAM.Android.ManagedApp.ManagedAppInfoProvider.com.valtaren.unifyle.xen/";

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        PolicyTestSupport.restartLayer();
    }

    private String queryOne(String path, String column) {
        Cursor cursor = context.getContentResolver().query(Uri.parse(BASE + path), new String[] { column }, null, null, null);
        // Fails when the cursor has no row, so a null result means a row came back with a null
        // value.
        assertTrue(cursor.moveToFirst());
        return cursor.getString(0);
    }

    @Test
    public void startsTheLayerAtProcessStart() throws Exception {
        assertNotNull(PolicyManager.getCtxContentResolver());
        assertEquals("com.valtaren.unifyle.xen", PolicyManager.getPackageName());
        // A positive value shows that initialization recorded when expiry polling began.
        assertTrue(ProviderInitializer.getExpirePollStart() > 0);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertEquals("com.pelvaro.worx.sdk.CrashExceptionHandler", handler.getClass().getName());
        // Calls the installed handler directly; its log line must name the thread, the exception
        // class and the message in the first log file.
        handler.uncaughtException(new Thread("worker"), new IllegalStateException("disk full"));
        java.io.File log = new java.io.File(context.getFilesDir(), "ctxlogs/ctxlog0.txt");
        assertTrue(new String(java.nio.file.Files.readAllBytes(log.toPath())).contains("Uncaught exception in thread worker: java.lang.IllegalStateException: disk full"));
    }

    @Test
    public void answersPublishedPoliciesAndDerivesNetworkAccess() {
        assertNull(queryOne("policyinfo", "DisableCamera"));
        // Names and values alternate; NetworkAccessBlocked makes the derived DisableNetworkAccess
        // read "true".
        PolicyTestSupport.publish("DisableCamera", "true", "NetworkAccess", "NetworkAccessBlocked", "CertificateLabel", "label");
        assertEquals("true", queryOne("policyinfo", "DisableCamera"));
        assertEquals("true", queryOne("policyinfo", "DisableNetworkAccess"));
        // Outside tunnelled mode the VPN-only values are dropped.
        assertNull(queryOne("policyinfo", "CertificateLabel"));
        // With NetworkAccessTunneled the derived value turns to "false" and CertificateLabel is
        // answered again.
        PolicyTestSupport.publish("NetworkAccess", "NetworkAccessTunneled", "CertificateLabel", "label");
        assertEquals("false", queryOne("policyinfo", "DisableNetworkAccess"));
        assertEquals("label", queryOne("policyinfo", "CertificateLabel"));
    }

    @Test
    public void keepsNetworkLocationAndClipboard() {
        ManagedAppInfoProvider.updateNetworkLocation("Inside");
        assertEquals("Inside", queryOne("NetworkLocation", "NetworkLocation"));
        ContentValues text = new ContentValues();
        text.put("CLIPTEXT", "copied");
        context.getContentResolver().insert(Uri.parse(BASE + "clipboard/CLIPTEXT"), text);
        assertEquals("copied", queryOne("clipboard/CLIPTEXT", "CLIPTEXT"));
        ManagedAppInfoProvider.updateNetworkLocation("Outside");
    }

    @Test
    public void raisesBlockedFeatureNotificationAndDialog() {
        // With no policy published, the same check posts no notification.
        PolicyManager.isBlocked("Camera", true, true);
        assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        PolicyTestSupport.publish("DisableCamera", "true");
        // Once DisableCamera is "true", the call posts one notification and starts
        // DataContainmentActivity with the feature name in its contentText extra.
        PolicyManager.isBlocked("Camera", true, true);
        assertEquals(1, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        Intent dialog = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(DataContainmentActivity.class.getName(), dialog.getComponent().getClassName());
        assertTrue(dialog.getStringExtra("contentText").contains("Camera"));
        // Only the intent has been started at this point, and isShownOrSilenced still reads false.
        assertFalse(DataContainmentActivity.isShownOrSilenced());
    }
}
