/*
 * Runs DocumentsActivity against a local server account and the device's external storage, acting
 * through row taps, the action menu and the bottom bar. setUp adds an account with a Reports
 * folder holding q1.txt and a top-level notes.txt, and keeps notes as the server's file so that
 * tests can check its contents. It also clears the shared CopyPasteManager, whose copied documents
 * would otherwise outlive a test. The helpers find the list in either list or grid form, find a
 * row by document name, and click menu items by position; waitFor(() -> true) lets the screen
 * respond before the next step. Other apps are faked by adding activities and intent filters to
 * the shadow package manager.
 */
package com.valtaren.primadeskenterprise.activities;

import static com.valtaren.primadeskenterprise.activities.ScreenTestSupport.waitFor;
import static core.primadesk.com.network.ServerTestSupport.await;
import static core.primadesk.com.network.ServerTestSupport.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import core.primadesk.com.R;
import core.primadesk.com.models.Document;
import core.primadesk.com.network.ServerTestSupport;
import core.primadesk.com.provider.DocumentAccount;
import core.primadesk.com.utils.CopyPasteManager;

@RunWith(RobolectricTestRunner.class)
public class DocumentsJourneyTest {

    private static final String EMAIL = "docs@example.com";
    private ServerTestSupport support;
    private DocumentAccount account;
    private File notes;

    @Before
    public void setUp() throws Exception {
        support = new ServerTestSupport();
        ServerTestSupport.registerAndLogin(EMAIL, "secret");
        account = new DocumentAccount();
        // The account's id comes from the server, while the display name Team DAV appears in the
        // folder crumb and in the local copy paths.
        account.setProviderId(support.addFormAccount(149, "Team DAV"));
        account.setUniqueProviderId(149);
        account.setName("Team DAV");
        account.setDisplayName("Team DAV");
        support.put(EMAIL, account.getProviderId(), "Reports/q1.txt", "first quarter");
        // put returns the server's file for notes.txt, which tests use to check edits and to find
        // renamed or pasted files beside it.
        notes = support.put(EMAIL, account.getProviderId(), "notes.txt", "notes");
        CopyPasteManager.getInstanceSharedManager().setCopiedDocuments(null);
    }

    @After
    public void tearDown() {
        support.server.stop();
    }

    /**
     * Waits until the list shows at least one row, so that the helpers can reach its children by
     * name.
     */
    private DocumentsActivity open(DocumentAccount which) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentsActivity.class).putExtra("PARENT_OBJECT", which);
        DocumentsActivity documents = Robolectric.buildActivity(DocumentsActivity.class, intent).setup().get();
        waitFor(() -> list(documents) != null && list(documents).getAdapter() != null && list(documents).getAdapter().getCount() > 0);
        return documents;
    }

    /**
     * The screen shows either the swipe list or the grid, and the grid is used when the list is
     * absent.
     */
    private static AbsListView list(DocumentsActivity documents) {
        AbsListView list = (AbsListView) documents.findViewById(R.id.documentsSwipeList);
        return list != null ? list : (AbsListView) documents.findViewById(R.id.documentsGrid);
    }

    /**
     * Returns the adapter position of the named document and throws AssertionError when no row has
     * that name.
     */
    private static int row(DocumentsActivity documents, String name) {
        AbsListView list = list(documents);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Document) list.getAdapter().getItem(i)).getName().equals(name)) return i;
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps a row's front, as a user opens a document or folder. */
    private static void tapRow(DocumentsActivity documents, String name) throws Exception {
        AbsListView list = list(documents);
        list.getChildAt(row(documents, name)).findViewById(R.id.swipelist_frontview).performClick();
        waitFor(() -> true);
    }

    /**
     * Clicks the item at the given position in the latest dialog; what each position does depends
     * on the menu shown for that document.
     */
    private static void chooseAction(int which) throws Exception {
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(which);
        waitFor(() -> true);
    }

    /** Another app on the device that takes the action for any type of document. */
    private static void installApp(String pkg, String action) throws Exception {
        ComponentName app = new ComponentName(pkg, pkg + ".App");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addDataType("*/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void browseIntoAFolderThenSwitchToGrid() throws Exception {
        DocumentsActivity documents = open(account);
        tapRow(documents, "Reports");
        // Tapping a folder opens it: the list then holds only q1.txt, and the crumb shows the
        // account and the folder.
        waitFor(() -> list(documents).getAdapter().getCount() == 1 && ((Document) list(documents).getAdapter().getItem(0)).getName().equals("q1.txt"));
        assertEquals("Team DAV/Reports", ((android.widget.TextView) documents.findViewById(R.id.documentFolderCrumb)).getText().toString());
        shadowOf(documents).clickMenuItem(R.id.switchViewButton);
        waitFor(() -> documents.findViewById(R.id.documentsGrid) != null && ((GridView) documents.findViewById(R.id.documentsGrid)).getAdapter().getCount() == 1);
        // Back returns to the account root and its two entries.
        documents.onBackPressed();
        waitFor(() -> list(documents).getAdapter().getCount() == 2);
    }

    @Test
    public void openEditAndUploadTheChangeBack() throws Exception {
        installApp("com.example.viewer", Intent.ACTION_VIEW);
        DocumentsActivity documents = open(account);
        tapRow(documents, "notes.txt");
        // Opening for edit copies the file to Primadesk/Temp/<account>/ on external storage and
        // starts the viewer for a result with request code 2.
        chooseAction(2);
        waitFor(() -> shadowOf(documents).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(documents).getNextStartedActivityForResult();
        assertEquals(2, edit.requestCode);
        File copy = new File(Environment.getExternalStorageDirectory(), "Primadesk/Temp/Team DAV/notes.txt");
        assertEquals("notes", new String(Files.readAllBytes(copy.toPath())));
        Files.write(copy.toPath(), "edited notes".getBytes());
        // Moves the copy's modification time a minute ahead along with the new text. Accepting the
        // dialog that the result raises uploads the copy over the server file.
        copy.setLastModified(copy.lastModified() + 60000);
        shadowOf(documents).receiveResult(edit.intent, Activity.RESULT_OK, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> new String(Files.readAllBytes(notes.toPath())).equals("edited notes"));
    }

    @Test
    public void editWithTheVirtualAppClientSendsItsLaunchAddress() throws Exception {
        android.content.pm.PackageInfo client = new android.content.pm.PackageInfo();
        client.packageName = "com.pelvaro.Receiver";
        // Installs the client package. The launch that follows carries a receiver: URI whose
        // cmdparam holds the file name and a session id.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(client);
        DocumentsActivity documents = open(account);
        tapRow(documents, "notes.txt");
        chooseAction(4);
        android.net.Uri launch = shadowOf(documents).getNextStartedActivity().getData();
        assertEquals("receiver", launch.getScheme());
        assertTrue(launch.getQueryParameter("cmdparam").contains("$notes.txt$JSESSIONID%3D"));
    }

    @Test
    public void downloadToTheCardThenRename() throws Exception {
        DocumentsActivity documents = open(account);
        tapRow(documents, "notes.txt");
        chooseAction(1);
        // A download lands under Primadesk/Download/<account display name>/ on external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "Primadesk/Download/Team DAV/notes.txt");
        waitFor(saved::exists);
        tapRow(documents, "notes.txt");
        chooseAction(3);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("minutes.txt");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> new File(notes.getParentFile(), "minutes.txt").exists());
        waitFor(() -> ((Document) list(documents).getAdapter().getItem(1)).getName().equals("minutes.txt"));
    }

    /**
     * An account that lists files from external storage instead of the server, as photo.isLocal()
     * confirms below.
     */
    private static DocumentAccount sdCard() {
        DocumentAccount card = new DocumentAccount();
        card.setProviderId(1);
        card.setUniqueProviderId(100);
        card.setName("sdcard");
        card.setDisplayName("SDCard");
        return card;
    }

    @Test
    public void sdCardAccountListsAndSharesLocalFilesWithTheAllowedApps() throws Exception {
        File local = new File(Environment.getExternalStorageDirectory(), "holiday.jpg");
        Files.write(local.toPath(), new byte[] { 1, 2, 3 });
        DocumentsActivity documents = open(sdCard());
        Document photo = (Document) list(documents).getAdapter().getItem(row(documents, "holiday.jpg"));
        assertTrue(photo.isLocal());
        assertEquals(local.getAbsolutePath(), photo.getFullPath());

        installApp("com.example.mail", Intent.ACTION_SEND);
        installApp("com.example.chat", Intent.ACTION_SEND);
        // With DocumentExchange RESTRICTED and only the mail package in the list, the chooser
        // excludes the chat component and leaves mail on offer.
        com.pelvaro.APIContainment.policies.PolicyTestSupport.publish("DocumentExchange", "RESTRICTED", "OpenInExclusionList", "{package=com.example.mail}");
        check(documents, "holiday.jpg");
        documents.findViewById(R.id.shareImage).performClick();
        Intent chooser = shadowOf(documents).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared stream is the local file's own file: URI.
        assertEquals(android.net.Uri.fromFile(local), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(java.util.Arrays.asList(new ComponentName("com.example.chat", "com.example.chat.App")),
                java.util.Arrays.asList(chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS)));
    }

    @Test
    public void anEditedLocalFileIsNotOfferedAsTheDocumentPickedBefore() throws Exception {
        installApp("com.example.viewer", Intent.ACTION_VIEW);
        File local = new File(Environment.getExternalStorageDirectory(), "todo.txt");
        Files.write(local.toPath(), "todo".getBytes());
        Files.write(new File(Environment.getExternalStorageDirectory(), "done.txt").toPath(), "done".getBytes());
        DocumentsActivity documents = open(sdCard());
        tapRow(documents, "done.txt");
        chooseAction(2);
        tapRow(documents, "todo.txt");
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        chooseAction(1);
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(documents).getNextStartedActivityForResult();
        Files.write(local.toPath(), "todo soon".getBytes());
        local.setLastModified(local.lastModified() + 60000);
        shadowOf(documents).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertTrue(menu == ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Ticks the row's checkbox, which brings up the bottom action bar.
     */
    private static void check(DocumentsActivity documents, String name) throws Exception {
        list(documents).getChildAt(row(documents, name)).findViewById(R.id.documentChecked).performClick();
        waitFor(() -> true);
    }

    @Test
    public void bottomBarCopiesPastesDeletesAndAddsFavourites() throws Exception {
        DocumentsActivity documents = open(account);
        check(documents, "notes.txt");
        assertEquals(android.view.View.VISIBLE, documents.findViewById(R.id.bottomActionBar).getVisibility());
        // With nothing copied yet, the paste button's container stays hidden.
        assertEquals(android.view.View.GONE, ((android.view.View) documents.findViewById(R.id.pasteImage).getParent()).getVisibility());
        documents.findViewById(R.id.copyImage).performClick();
        // Copy stores the single checked document in the shared manager, where it outlives the
        // folder change.
        assertEquals(1, CopyPasteManager.getInstanceSharedManager().getCopiedDocumentsCount());
        tapRow(documents, "Reports");
        waitFor(() -> list(documents).getAdapter().getCount() == 1);
        documents.findViewById(R.id.pasteImage).performClick();
        // Pasting inside Reports creates Reports/notes.txt on the server, and the folder's list
        // grows to two.
        waitFor(() -> new File(notes.getParentFile(), "Reports/notes.txt").exists() && list(documents).getAdapter().getCount() == 2);

        check(documents, "notes.txt");
        documents.findViewById(R.id.favoriteImage).performClick();
        DocumentAccount favourites = new DocumentAccount();
        // Favourites are read back through the account with provider id 166, where one entry is
        // expected.
        favourites.setProviderId(166);
        waitFor(() -> ((ArrayList<?>) await(l -> manager().getDocumentsInDocumentAccount(favourites, l)).getResultObj()).size() == 1);

        // Delete acts on the notes.txt still checked in Reports: the file goes, the list drops to
        // one, and the screen stays open.
        documents.findViewById(R.id.deleteImage).performClick();
        waitFor(() -> !new File(notes.getParentFile(), "Reports/notes.txt").exists());
        waitFor(() -> list(documents).getAdapter().getCount() == 1);
        assertFalse(documents.isFinishing());
    }
}
