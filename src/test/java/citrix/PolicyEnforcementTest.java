/*
 * Robolectric tests that drive an Activity through the static wrappers and check how each
 * published policy changes the call. Policies are set with PolicyTestSupport.publish as key and
 * value pairs, and a later call replaces the earlier set. The covered policies are network access,
 * camera, printing, media scanning and gallery queries, launches of other apps and the clipboard.
 * Most tests first show the call working, then publish a policy and show the blocked or narrowed
 * result in the same test.
 */
package citrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelvaro.APIContainment.clipboard.CtxClipboardStrategy;
import com.pelvaro.APIContainment.policies.PolicyTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PolicyEnforcementTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume, so wrapped calls run
        // against a resumed activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PolicyTestSupport.restartLayer();
    }

    /**
     * Counts the notifications posted so far, read from Robolectric's shadow of the
     * NotificationManager.
     */
    private int notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void networkCallsAreRefusedWhileNetworkAccessIsBlocked() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            // Before any policy is published, a socket to the local server opens, so the later
            // failures come from the policy and not from the server.
            citrix.java.net.Socket.createObject("127.0.0.1", server.getLocalPort()).close();
            PolicyTestSupport.publish("NetworkAccess", "NetworkAccessBlocked");
            try {
                // Once NetworkAccessBlocked is published, openConnection throws IOException.
                // Reaching fail means the block was not applied.
                citrix.java.net.URL.openConnection(citrix.java.net.URL.createObject("http://127.0.0.1:" + server.getLocalPort() + "/"));
                fail("connection opened");
            } catch (IOException expected) {
            }
            try {
                citrix.java.net.Socket.createObject("127.0.0.1", server.getLocalPort());
                fail("socket opened");
            } catch (IOException expected) {
            }
        }
        android.webkit.WebView view = citrix.android.webkit.WebView.createObject(activity);
        citrix.android.webkit.WebView.loadUrl(view, "http://127.0.0.1/page");
        // The http page is not loaded at all, so the shadow records no URL.
        assertNull(shadowOf(view).getLastLoadedUrl());
        citrix.android.webkit.WebView.loadUrl(view, "file:///android_asset/help.html");
        // A local asset URL still loads under the same network block.
        assertEquals("file:///android_asset/help.html", shadowOf(view).getLastLoadedUrl());
        // At least one notification was posted during the blocked calls above.
        assertTrue(notifications() > 0);
    }

    @Test
    public void cameraPrintScanAndMediaQueriesFollowTheirPolicies() {
        android.hardware.Camera camera = android.hardware.Camera.open();
        List<String> frames = new ArrayList<String>();
        citrix.android.hardware.Camera.setPreviewCallback(camera, (data, cam) -> frames.add("first"));
        // With no policy published, the first callback is installed and receives the frame.
        shadowOf(camera).invokePreviewCallback(new byte[1]);
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file:///sdcard/a.jpg"));
        citrix.android.content.ContextWrapper.sendBroadcast(activity, scan);
        // A media scan broadcast sent through the wrapper is delivered while no policy is
        // published.
        assertEquals(1, shadowOf(activity.getApplication()).getBroadcastIntents().size());

        PolicyTestSupport.publish("DisableCamera", "true", "DisablePrinting", "true", "DisableGallery", "true");
        // With DisableCamera on, the new callback is not installed. The first one stays in place.
        citrix.android.hardware.Camera.setPreviewCallback(camera, (data, cam) -> frames.add("second"));
        shadowOf(camera).invokePreviewCallback(new byte[1]);
        // Two frames, both handled by the first callback: "first" from the earlier frame and
        // "first" again from this one.
        assertEquals("[first, first]", frames.toString());
        List<String> taken = new ArrayList<String>();
        citrix.android.hardware.Camera.takePicture(camera, () -> taken.add("shutter"), null, (data, cam) -> taken.add("jpeg " + data));
        // The shutter callback still runs, but the jpeg callback receives null instead of image
        // data.
        assertEquals("[shutter, jpeg null]", taken.toString());
        Object printManager = activity.getSystemService(Context.PRINT_SERVICE);
        assertEquals(0, citrix.android.print.PrintManager.getPrintJobs(printManager).size());
        // With printing disabled, no print jobs are listed and print returns null instead of a
        // job.
        assertNull(citrix.android.print.PrintManager.print(printManager, "job", null, null));
        citrix.android.content.ContextWrapper.sendBroadcast(activity, scan);
        // The count stays at 1: the second scan broadcast is dropped under these policies.
        assertEquals(1, shadowOf(activity.getApplication()).getBroadcastIntents().size());
        assertNull(citrix.android.app.Activity.managedQuery(activity, images, null, null, null, null));
        assertNull(citrix.android.content.CursorLoader.loadInBackground_2(
                citrix.android.content.CursorLoader.createObject(activity, images, null, null, null, null)));
        // A gallery that answers, loaded through the base loader type.
        com.valtaren.primadeskenterprise.activities.ScreenTestSupport.provide(images.getAuthority(),
                projection -> new android.database.MatrixCursor(new String[] { "_id" }));
        // The registered provider would answer with a cursor, so this null comes from the wrapper
        // under DisableGallery, not from an empty gallery.
        assertNull(citrix.android.content.CursorLoader.loadInBackground(
                citrix.android.content.CursorLoader.createObject(activity, images, null, null, null, null)));
    }

    @Test
    public void launchesFollowDocumentExchangeButOwnScreensAlwaysOpen() {
        PolicyTestSupport.installViewer("com.example.viewer");
        PolicyTestSupport.installViewer("com.example.editor");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("content://docs/a.pdf"));
        citrix.android.content.ContextWrapper.startActivity(activity, new Intent(view));
        // An allowed launch goes out with the app's own package name added as the package-name
        // extra.
        assertEquals("com.valtaren.unifyle.xen", shadowOf(activity).getNextStartedActivity().getStringExtra("MDX-PackageName"));

        PolicyTestSupport.publish("DocumentExchange", "BLOCKED");
        citrix.android.content.ContextWrapper.startActivity(activity, new Intent(view));
        // With DocumentExchange BLOCKED, the view intent for another app is not started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        citrix.android.content.ContextWrapper.startActivity(activity, new Intent(activity, Activity.class));
        // An explicit intent to the app's own Activity class still starts under BLOCKED.
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        PolicyTestSupport.publish("DocumentExchange", "RESTRICTED", "OpenInExclusionList", "{package=com.example.editor}");
        citrix.android.content.ContextWrapper.startActivity(activity, new Intent(view));
        // RESTRICTED with an exclusion list sends the view intent straight to the listed package's
        // component.
        assertEquals("com.example.editor", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void copyAndPasteFollowTheClipboardPolicies() {
        ClipboardManager system = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        CtxClipboardStrategy clipboard = CtxClipboardStrategy.getStrategy();
        clipboard.setText("open");
        // With no policy published, text set through the strategy reaches the system clipboard.
        assertEquals("open", system.getPrimaryClip().getItemAt(0).getText().toString());

        PolicyTestSupport.publish("CutAndCopy", "BLOCKED");
        clipboard.setText("secret");
        // With CutAndCopy BLOCKED, the system clipboard receives empty text.
        assertEquals("", system.getPrimaryClip().getItemAt(0).getText().toString());
        // The app's own clipboard keeps the copied text, so pasting inside the app still works.
        assertEquals("secret", clipboard.getText().toString());

        PolicyTestSupport.publish("CutAndCopy", "RESTRICTED", "Paste", "BLOCKED");
        clipboard.setText("shared");
        system.setPrimaryClip(android.content.ClipData.newPlainText(null, "from outside"));
        // With Paste BLOCKED, a clip set by another app is not seen, and the app reads its own
        // "shared" text.
        assertEquals("shared", clipboard.getText().toString());

        PolicyTestSupport.publish("Paste", "RESTRICTED");
        // Paste RESTRICTED gives the same result as BLOCKED here: the outside clip stays hidden.
        assertEquals("shared", clipboard.getText().toString());
        PolicyTestSupport.publish();
        // With no policies published, getText reads the system clipboard again and sees the clip
        // set from outside.
        assertEquals("from outside", clipboard.getText().toString());
    }
}
