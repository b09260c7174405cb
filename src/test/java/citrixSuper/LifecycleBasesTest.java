/*
 * Tests the lifecycle base classes, whose ctx_ hooks subclasses override in place of the platform
 * callbacks. Three small subclasses record each hook in the shared calls list, which setUp clears.
 * One test checks that the hooks run in platform order. The others check how the activity base
 * filters an inbound share intent under the InboundDocumentExchange policy before ctx_onCreate
 * sees it.
 */
package citrixSuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import com.pelvaro.APIContainment.policies.PolicyTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleBasesTest {

    /**
     * Static, so it outlives each test. setUp clears it so entries from one test cannot satisfy
     * another test's contains checks.
     */
    static final List<String> calls = new ArrayList<String>();

    public static class Screen extends citrixSuper.android.support.v4.app.FragmentActivity {
        Intent seen;

        @Override
        protected void ctx_onCreate(Bundle savedInstanceState) {
            super.ctx_onCreate(savedInstanceState);
            // Keeps the intent as ctx_onCreate receives it, after the base class has applied the
            // inbound policy. The tests then inspect its extras.
            seen = getIntent();
            calls.add("create");
        }

        @Override
        protected void ctx_onResume() {
            super.ctx_onResume();
            calls.add("resume");
        }

        @Override
        public boolean ctx_onCreateOptionsMenu(Menu menu) {
            calls.add("menu");
            return super.ctx_onCreateOptionsMenu(menu);
        }

        @Override
        public void ctx_onBackPressed() {
            // Recorded before super, which finishes the activity, so the entry exists whatever
            // super does.
            calls.add("back");
            super.ctx_onBackPressed();
        }
    }

    public static class Sync extends citrixSuper.android.app.Service {
        @Override
        public void ctx_onCreate() {
            super.ctx_onCreate();
            calls.add("service");
        }

        @Override
        public android.os.IBinder onBind(Intent intent) {
            // The service is only created in these tests, never bound.
            return null;
        }
    }

    public static class Boot extends citrixSuper.android.content.BroadcastReceiver {
        @Override
        public void ctx_onReceive(Context context, Intent intent) {
            calls.add("receive " + intent.getAction());
        }
    }

    @Before
    public void setUp() throws Exception {
        calls.clear();
        PolicyTestSupport.restartLayer();
    }

    /**
     * Builds a share intent from another app that carries a stream URI and the sender's package
     * name in the package-name extra.
     */
    private static Intent sent() {
        return new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://other/doc.txt"))
                .putExtra("MDX-PackageName", "com.example.sender");
    }

    @Test
    public void hooksRunInPlatformOrder() {
        // setup() runs create, start and resume, so "create" is entry 0 and "resume" is entry 1.
        // The other hooks are only checked for presence.
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        screen.onBackPressed();
        Robolectric.buildService(Sync.class).create();
        new Boot().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("create", calls.get(0));
        assertEquals("resume", calls.get(1));
        assertTrue(calls.contains("back"));
        // The back hook reaches the platform's back handling, which finishes the activity.
        assertTrue(screen.isFinishing());
        assertTrue(calls.contains("service"));
        assertTrue(calls.contains("receive " + Intent.ACTION_BOOT_COMPLETED));
    }

    @Test
    public void inboundDocumentPassesByDefault() {
        Screen screen = Robolectric.buildActivity(Screen.class, sent()).setup().get();
        assertTrue(screen.seen.hasExtra(Intent.EXTRA_STREAM));
        // With no policy, the stream passes through while the sender's package-name extra is
        // removed before ctx_onCreate.
        assertFalse(screen.seen.hasExtra("MDX-PackageName"));
    }

    @Test
    public void inboundDocumentIsStrippedWhenBlocked() {
        PolicyTestSupport.publish("InboundDocumentExchange", "BLOCKED");
        Screen screen = Robolectric.buildActivity(Screen.class, sent()).setup().get();
        // With the policy BLOCKED, the stream extra is removed and a toast with the
        // blocked-by-policy string is shown.
        assertFalse(screen.seen.hasExtra(Intent.EXTRA_STREAM));
        assertEquals(RuntimeEnvironment.getApplication().getString(
                com.pelvaro.MAM.Android.ManagedApp.RHelper.CITRIX_MAM_OPENIN_BLOCKED_BYPOLICY()), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inboundDocumentFromWhitelistedAppPasses() {
        // The whitelist is a comma-separated string with spaces after the commas. The sender is
        // its second entry, so the stream passes under RESTRICTED.
        PolicyTestSupport.publish("InboundDocumentExchange", "RESTRICTED", "InboundDocumentExchangeWhitelist", "com.other, com.example.sender");
        Screen screen = Robolectric.buildActivity(Screen.class, sent()).setup().get();
        assertTrue(screen.seen.hasExtra(Intent.EXTRA_STREAM));
    }
}
