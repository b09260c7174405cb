/*
 * Drives the diagnostics content provider through the application's ContentResolver. A caller
 * other than the host gets null from queries and 0 from updates. The host can read and change
 * logging parameters, write test lines, fetch the logs as a zip through a file descriptor, and
 * delete them. setUp restarts the layer before each test so that static logging state does not
 * carry over. callAsHost must run before the resolver calls, because it is what makes the calling
 * uid resolve to the host package.
 */
package com.pelvaro.MAM.Android.ManagedApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;

import com.pelvaro.APIContainment.policies.PolicyManager;
import com.pelvaro.APIContainment.policies.PolicyTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DiagContentProviderTest {

    /**
     * Authority of the diagnostics provider; each test appends a path such as loggingParams,
     * logTest, compressedLogs or logFiles.
     */
    private static final String BASE = "content://com.valtaren.unifyle.xen.com.pelvaro.managedApp.Diag/";

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        PolicyTestSupport.restartLayer();
    }

    /**
     * Reads PolicyManager's private host package name by reflection and maps the calling uid to it
     * in the shadow package manager, so the provider sees the test as the host.
     */
    private void callAsHost() throws Exception {
        Field host = PolicyManager.class.getDeclaredField("WORX_HOME_PACKAGE_NAME");
        host.setAccessible(true);
        shadowOf(context.getPackageManager()).setNameForUid(Binder.getCallingUid(), (String) host.get(null));
    }

    /**
     * First log file under the app's files directory; tests read its text or check whether it
     * exists.
     */
    private File currentLog() {
        return new File(new File(context.getFilesDir(), "ctxlogs"), "ctxlog0.txt");
    }

    @Test
    public void refusesAnyOtherCaller() {
        // Without callAsHost the calling uid has no host name, so the query returns null and the
        // update changes 0 rows.
        assertNull(resolver.query(Uri.parse(BASE + "loggingParams"), null, null, null, null));
        ContentValues values = new ContentValues();
        values.put("DefaultLoggerLevel", 10);
        assertEquals(0, resolver.update(Uri.parse(BASE + "loggingParams"), values, null, null));
    }

    @Test
    public void hostReadsAndChangesLoggingAndWritesTestLines() throws Exception {
        callAsHost();
        ContentValues values = new ContentValues();
        values.put("DefaultLoggerLevel", 10);
        values.put("MaxLogFiles", 6);
        // Two values are given, and 2 is the count the update reports.
        assertEquals(2, resolver.update(Uri.parse(BASE + "loggingParams"), values, null, null));
        // Columns come back in projection order, so index 0 is MaxLogFiles, 1 is
        // DefaultLoggerLevel and 2 is BlockLogs.
        Cursor params = resolver.query(Uri.parse(BASE + "loggingParams"), new String[] { "MaxLogFiles", "DefaultLoggerLevel", "BlockLogs" }, null, null, null);
        assertTrue(params.moveToFirst());
        assertEquals(6, params.getInt(0));
        assertEquals(10, params.getInt(1));
        assertEquals(0, params.getInt(2));

        // logTest answers with a single "Done." row after writing lines at several debug levels;
        // under the level just set, the file must hold the Debug5 line but not the Debug10 one.
        Cursor test = resolver.query(Uri.parse(BASE + "logTest"), null, null, null, null);
        assertTrue(test.moveToFirst());
        assertEquals("Done.", test.getString(0));
        String log = new String(Files.readAllBytes(currentLog().toPath()));
        assertTrue(log.contains("LoggingTest: Debug5 message."));
        assertFalse(log.contains("LoggingTest: Debug10 message."));

        // Deleting the parameters goes back to the defaults.
        resolver.delete(Uri.parse(BASE + "loggingParams"), null, null);
        params = resolver.query(Uri.parse(BASE + "loggingParams"), new String[] { "DefaultLoggerLevel" }, null, null, null);
        assertTrue(params.moveToFirst());
        // After the delete, DefaultLoggerLevel reads 4 again, the same level the other tests see
        // after restartLayer.
        assertEquals(4, params.getInt(0));
    }

    @Test
    public void hostGetsLogsZippedThenClearsThem() throws Exception {
        callAsHost();
        // Writes test lines first so that a current log file exists to be compressed and later
        // deleted.
        resolver.query(Uri.parse(BASE + "logTest"), null, null, null, null);
        Cursor name = resolver.query(Uri.parse(BASE + "compressedLogs"), null, null, null, null);
        assertTrue(name.moveToFirst());
        assertTrue(name.getString(0).endsWith(".zip"));

        // The descriptor streams the archive, and a zip stream begins with the two bytes "PK",
        // which is what this read checks.
        ParcelFileDescriptor pipe = resolver.openFileDescriptor(Uri.parse(BASE + "compressedLogs"), "r");
        byte[] head = new byte[2];
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(pipe)) {
            assertEquals(2, in.read(head));
        }
        assertEquals("PK", new String(head));

        // The log exists before the delete, so the removal that follows comes from deleting
        // logFiles.
        assertTrue(currentLog().exists());
        resolver.delete(Uri.parse(BASE + "logFiles"), null, null);
        assertFalse(currentLog().exists());
    }
}
