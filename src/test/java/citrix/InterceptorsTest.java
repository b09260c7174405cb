/*
 * Robolectric tests for the static wrapper methods, which take the real object as their first
 * argument. Each test checks that a wrapped call still reaches Android or java.net, and that a
 * policy published through PolicyTestSupport changes the result. Most tests run in sequence:
 * default behaviour first, then publish, then the changed behaviour.
 */
package citrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelvaro.APIContainment.policies.PolicyTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterceptorsTest {

    private Context context;

    /**
     * restartLayer runs before every test. The assertions made before a test's first publish call
     * expect the layer's starting policies.
     */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        PolicyTestSupport.restartLayer();
    }

    @Test
    public void contextCallsReachAndroid() throws Exception {
        // The value is written through the wrapper and read back through the plain Context. The
        // assertion holds only if the wrapper used the same preferences file and the commit
        // reached it.
        citrix.android.content.Context.getSharedPreferences(context, "prefs", 0).edit().putString("k", "v").commit();
        assertEquals("v", context.getSharedPreferences("prefs", 0).getString("k", null));
        assertEquals(context.getString(android.R.string.ok), citrix.android.content.Context.getString(context, android.R.string.ok));
        // Compares against a fixed package-name literal, so this assertion must follow any change
        // to the application id.
        assertEquals("com.valtaren.unifyle.xen", citrix.android.content.Context.getPackageName(context));
        // try-with-resources closes the stream before openFileInput reads back the single byte.
        try (OutputStream out = citrix.android.content.Context.openFileOutput(context, "f.txt", 0)) {
            out.write('x');
        }
        assertEquals('x', citrix.android.content.Context.openFileInput(context, "f.txt").read());
    }

    @Test
    public void mediaQueryGetsNoCursorWhileGalleryIsBlocked() {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        PolicyTestSupport.publish("DisableGallery", "true");
        // With DisableGallery on, the wrapped query returns null instead of a cursor over the
        // media store.
        assertNull(citrix.android.content.ContentResolver.query(context.getContentResolver(), images, null, null, null, null));
    }

    @Test
    public void httpCallsGoThroughTheInterceptors() throws Exception {
        // Port 0 lets the system pick a free port. The /echo handler returns the request body
        // unchanged with status 200.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Object url = citrix.java.net.URL.createObject("http://127.0.0.1:" + server.getAddress().getPort() + "/echo");
            HttpURLConnection connection = (HttpURLConnection) citrix.java.net.URL.openConnection(url);
            citrix.java.net.HttpURLConnection.setRequestMethod(connection, "POST");
            // doOutput must be set before connect. Once the connection is open, request settings
            // can no longer be changed.
            citrix.java.net.HttpURLConnection.setDoOutput(connection, true);
            citrix.java.net.HttpURLConnection.connect(connection);
            citrix.java.net.HttpURLConnection.getOutputStream(connection).write("hello".getBytes());
            assertEquals(200, citrix.java.net.HttpURLConnection.getResponseCode(connection));
            InputStream in = citrix.java.net.HttpURLConnection.getInputStream(connection);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            // Getting "hello" back shows that the body written through the wrapped output stream
            // reached the server and returned through the wrapped input stream.
            assertEquals("hello", body.toString());
            citrix.java.net.HttpURLConnection.disconnect(connection);
        } finally {
            // Stopping the server in finally releases the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void errorLogGoesToLogcatOrToTheLayerLog() throws Exception {
        citrix.android.util.Log.e("T", "to logcat");
        // By default the message reaches logcat unchanged.
        assertEquals("to logcat", ShadowLog.getLogsForTag("T").get(0).msg);
        PolicyTestSupport.publish("RedirectSystemLogs", "true");
        citrix.android.util.Log.e("T", "to the layer");
        // After RedirectSystemLogs is published, the message still appears in logcat exactly once.
        assertEquals(1, ShadowLog.getLogsForTag("T").stream().filter(l -> l.msg.contains("to the layer")).count());
        // The redirected copy is expected in ctxlogs/ctxlog0.txt under the files directory, in the
        // form "tag: message".
        String file = new String(java.nio.file.Files.readAllBytes(
                new java.io.File(context.getFilesDir(), "ctxlogs/ctxlog0.txt").toPath()));
        assertTrue(file.contains("T: to the layer"));
    }

    /**
     * Lists the activities that could view a PDF content URI, as filtered by the wrapped
     * queryIntentActivities.
     */
    private List<ResolveInfo> viewers() {
        return citrix.android.content.pm.PackageManager.queryIntentActivities(context.getPackageManager(),
                new Intent(Intent.ACTION_VIEW, Uri.parse("content://docs/a.pdf")), 0);
    }

    @Test
    public void openWithListFollowsDocumentExchange() throws Exception {
        PolicyTestSupport.installViewer("com.example.viewer");
        PolicyTestSupport.installViewer("com.example.editor");
        // Both installed viewers are listed while no DocumentExchange policy is published.
        assertEquals(2, viewers().size());
        PolicyTestSupport.publish("DocumentExchange", "BLOCKED");
        assertEquals(0, viewers().size());
        // BLOCKED with an exclusion list leaves only the listed package. The list is written as
        // {package=name}.
        PolicyTestSupport.publish("DocumentExchange", "BLOCKED", "OpenInExclusionList", "{package=com.example.editor}");
        assertEquals("com.example.editor", viewers().get(0).activityInfo.packageName);
        assertEquals(1, viewers().size());
        PolicyTestSupport.publish("DocumentExchange", "RESTRICTED");
        // RESTRICTED with no exclusion list hides both viewers. getPackageInfo for the app's own
        // package still answers.
        assertEquals(0, viewers().size());
        assertNotNull(citrix.android.content.pm.PackageManager.getPackageInfo(context.getPackageManager(), context.getPackageName(), 0));
    }
}
