package core.primadesk.com.sync;

import static core.primadesk.com.network.ServerTestSupport.await;
import static core.primadesk.com.network.ServerTestSupport.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import core.primadesk.com.datebase.DataBaseHelper;
import core.primadesk.com.datebase.PDFileDao;
import core.primadesk.com.datebase.model.PDFile;
import core.primadesk.com.models.Document;
import core.primadesk.com.network.ServerTestSupport;
import core.primadesk.com.network.ValtarenNetworkManager;
import core.primadesk.com.provider.DocumentAccount;

@RunWith(RobolectricTestRunner.class)
public class FavouritesSyncTest {

    private static final String EMAIL = "sync@example.com";

    private ServerTestSupport support;
    private File serverCopy;

    @Before
    public void setUp() throws Exception {
        // Each test has a new application; the database singletons must follow it, as at a
        // process start.
        for (Class<?> type : new Class<?>[] { PDFileDao.class, DataBaseHelper.class }) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        support = new ServerTestSupport();
        ServerTestSupport.registerAndLogin(EMAIL, "secret");
        int account = support.addFormAccount(146, "FTP");
        serverCopy = support.put(EMAIL, account, "plan.txt", "v1");
        DocumentAccount ftp = new DocumentAccount();
        ftp.setProviderId(account);
        ArrayList<Document> files = (ArrayList<Document>) await(l -> manager().getDocumentsInFolder(ftp, null, l)).getResultObj();
        assertTrue(await(l -> manager().addDocumentsTofavorites(files, "FTP", l)).isSucces());
    }

    @After
    public void tearDown() {
        support.server.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private void syncOnce() {
        Robolectric.buildService(SyncService.class).create();
    }

    private List<PDFile> rows() {
        return PDFileDao.getInstance().queryForAll();
    }

    /** The local copy the one recorded row names. */
    private File recorded() {
        return new File(rows().get(0).getLocalPath());
    }

    /** True when the sync has settled on one row whose local copy holds the text (null: any). */
    private boolean oneRowHolding(String expected) throws Exception {
        List<PDFile> now = rows();
        if (now.size() != 1) {
            return false;
        }
        File local = new File(now.get(0).getLocalPath());
        return local.exists() && (expected == null || text(local).equals(expected));
    }

    @Test
    public void serverFavouritesAreDownloadedAndRecorded() throws Exception {
        syncOnce();
        waitFor(() -> rows().size() == 1);
        assertEquals(new File(ValtarenNetworkManager.FAVORIATES_DOCUMENT_FOLDER), recorded().getParentFile());
        assertEquals("v1", text(recorded()));
    }

    @Test
    public void newerServerCopyReplacesTheLocalOne() throws Exception {
        syncOnce();
        waitFor(() -> rows().size() == 1);
        Files.write(serverCopy.toPath(), "v2".getBytes());
        serverCopy.setLastModified(System.currentTimeMillis() + 3600000);
        syncOnce();
        waitFor(() -> oneRowHolding("v2"));
    }

    @Test
    public void localEditSeenByFileServiceIsUploaded() throws Exception {
        syncOnce();
        waitFor(() -> rows().size() == 1);
        Robolectric.buildService(FileService.class).create();
        File local = recorded();
        Files.write(local.toPath(), "edited here".getBytes());
        local.setLastModified(System.currentTimeMillis() + 7200000);
        for (int event : new int[] { FileObserver.ACCESS, FileObserver.MODIFY, FileObserver.CLOSE_WRITE }) {
            FileService.observer.onEvent(event, local.getName());
        }
        syncOnce();
        waitFor(() -> text(serverCopy).equals("edited here"));
        waitFor(() -> rows().get(0).getUpdatedLocalDate().equals(rows().get(0).getUpdatedDate()));
    }

    @Test
    public void aSaveThatDeletesAndCreatesTheFileKeepsItsRow() throws Exception {
        syncOnce();
        waitFor(() -> rows().size() == 1);
        Robolectric.buildService(FileService.class).create();
        for (int event : new int[] { FileObserver.DELETE, FileObserver.CREATE, FileObserver.MODIFY, FileObserver.CLOSE_WRITE }) {
            FileService.observer.onEvent(event, recorded().getName());
        }
        assertEquals(1, rows().size());
    }

    @Test
    public void withMoreLocalRowsANewServerFavouriteIsStillDownloaded() throws Exception {
        DocumentAccount ftp = new DocumentAccount();
        ftp.setProviderId(Integer.parseInt(serverCopy.getParentFile().getName()));
        File memo = new File(serverCopy.getParentFile(), "memo.txt");
        Files.write(memo.toPath(), "memo".getBytes());
        ArrayList<Document> files = (ArrayList<Document>) await(l -> manager().getDocumentsInFolder(ftp, null, l)).getResultObj();
        files.removeIf(file -> !file.getName().equals("memo.txt"));
        assertTrue(await(l -> manager().addDocumentsTofavorites(files, "FTP", l)).isSucces());
        syncOnce();
        waitFor(() -> rows().size() == 2);
        assertTrue(serverCopy.delete() && memo.delete());
        Files.write(new File(serverCopy.getParentFile(), "news.txt").toPath(), "news".getBytes());
        ArrayList<Document> added = (ArrayList<Document>) await(l -> manager().getDocumentsInFolder(ftp, null, l)).getResultObj();
        assertTrue(await(l -> manager().addDocumentsTofavorites(added, "FTP", l)).isSucces());
        syncOnce();
        waitFor(() -> oneRowHolding("news"));
    }

    @Test
    public void localRowWhoseFileLeftTheServerIsRemoved() throws Exception {
        syncOnce();
        waitFor(() -> rows().size() == 1);
        File local = recorded();
        assertTrue(serverCopy.delete());
        syncOnce();
        // The row goes first, then the file, on the sync's thread.
        waitFor(() -> rows().isEmpty() && !local.exists());
    }

    @Test
    public void appStartSyncsOnlyWithAutosync() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        com.valtaren.primadeskenterprise.activities.ScreenTestSupport.launch();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        app.getSharedPreferences("ValtarenCore", Context.MODE_PRIVATE).edit().putBoolean("AUTOSYNC", true).commit();
        com.valtaren.primadeskenterprise.activities.ScreenTestSupport.launch();
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        assertEquals(FileService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(SyncService.class, sync).create();
        waitFor(() -> oneRowHolding(null));
    }

    @Test
    public void afterLogoutAndANewLogonTheSyncRecordsAgain() throws Exception {
        syncOnce();
        waitFor(() -> rows().size() == 1);
        com.valtaren.primadeskenterprise.activities.HomeActivity home =
                com.valtaren.primadeskenterprise.activities.ScreenTestSupport.follow(com.valtaren.primadeskenterprise.activities.ScreenTestSupport.launch());
        android.widget.ListView menu = (android.widget.ListView) home.getSlidingMenu().getMenu().findViewById(core.primadesk.com.R.id.menu_list);
        menu.performItemClick(null, 5, 5);
        assertTrue(rows().isEmpty());
        assertTrue(await(l -> manager().loginWithEmailPassword(EMAIL, "secret", false, l)).isSucces());
        syncOnce();
        waitFor(() -> oneRowHolding(null));
    }

    @Test
    public void bootStartsTheWatcherOnlyWithAutosync() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ValtarenCore", Context.MODE_PRIVATE).edit().putBoolean("AUTOSYNC", false).commit();
        new SyncReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        app.getSharedPreferences("ValtarenCore", Context.MODE_PRIVATE).edit().putBoolean("AUTOSYNC", true).commit();
        new SyncReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(FileService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
