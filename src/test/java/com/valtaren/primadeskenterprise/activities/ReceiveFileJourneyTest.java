/*
 * Feeds share intents to the log-on screen and checks what reaches the shared copy-paste manager.
 * An external file is held, announced on home and pasted into a form account's folder on the test
 * server. A file from the app's own files directory, or any share while the inbound policy is
 * BLOCKED, leaves nothing copied. The copy-paste manager is one shared instance, so setUp empties
 * it before each test.
 */
package com.valtaren.primadeskenterprise.activities;

import static com.valtaren.primadeskenterprise.activities.ScreenTestSupport.follow;
import static com.valtaren.primadeskenterprise.activities.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import core.primadesk.com.R;
import core.primadesk.com.network.ServerTestSupport;
import core.primadesk.com.provider.DocumentAccount;
import core.primadesk.com.utils.CopyPasteManager;

/** A file sent from another app is kept, the user is told on the home screen, and pastes it into a folder. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveFileJourneyTest {

    private static final String EMAIL = "inbox@example.com";
    private ServerTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ServerTestSupport();
        ServerTestSupport.registerAndLogin(EMAIL, "secret");
        CopyPasteManager.getInstanceSharedManager().setCopiedDocuments(null);
    }

    @After
    public void tearDown() {
        support.server.stop();
    }

    @Test
    public void sentFileIsUploadedIntoAFolder() throws Exception {
        int accountId = support.addFormAccount(146, "FTP");
        File photo = new File(Environment.getExternalStorageDirectory(), "scan.pdf");
        Files.write(photo.toPath(), "%PDF scan".getBytes());
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, send).setup().get();
        // The share is taken during setup itself, before any network wait, so exactly one document
        // is pending.
        assertEquals(1, CopyPasteManager.getInstanceSharedManager().getCopiedDocumentsCount());

        // The user from setUp is logged in, so the log-on screen moves on to home by itself.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        HomeActivity home = follow(login);
        boolean told = false;
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // ProgressDialog is itself an AlertDialog, so it is excluded. Only an alert whose
            // message is the documents_copy string counts as telling the user.
            told |= shown instanceof AlertDialog && !(shown instanceof android.app.ProgressDialog)
                    && home.getString(R.string.documents_copy).equals(shadowOf((AlertDialog) shown).getMessage().toString());
        }
        assertEquals(true, told);

        // Only the account id, name and display name are filled, and that is what
        // DocumentsActivity is given through PARENT_OBJECT here.
        DocumentAccount ftp = new DocumentAccount();
        ftp.setProviderId(accountId);
        ftp.setName("FTP");
        ftp.setDisplayName("FTP");
        DocumentsActivity documents = Robolectric.buildActivity(DocumentsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DocumentsActivity.class).putExtra("PARENT_OBJECT", ftp)).setup().get();
        // Waits for the paste button to be shown, then clicks it to upload the pending document.
        waitFor(() -> documents.findViewById(R.id.pasteImage) != null && documents.findViewById(R.id.pasteImage).isShown());
        documents.findViewById(R.id.pasteImage).performClick();
        // The server keeps files under users/, then the email with @ percent-encoded as %40, then
        // files/ and the account id. The upload is therefore checked on disk rather than through
        // the app.
        File uploaded = new File(support.data, "users/inbox%40example.com/files/" + accountId + "/scan.pdf");
        waitFor(uploaded::exists);
        assertEquals("%PDF scan", new String(Files.readAllBytes(uploaded.toPath())));
    }

    @Test
    public void thisAppsPrivateFilesAreNotTakenFromAShare() throws Exception {
        File secret = new File(RuntimeEnvironment.getApplication().getFilesDir(), "session.txt");
        Files.write(secret.toPath(), "secret".getBytes());
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(secret));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, send).setup().get();
        // Nothing is copied from the private files directory, yet the log-on screen still moves
        // on.
        assertEquals(0, CopyPasteManager.getInstanceSharedManager().getCopiedDocumentsCount());
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
    }

    @Test
    public void theSharedFilesNameQueryIsClosed() {
        android.database.MatrixCursor names = new android.database.MatrixCursor(new String[] { "_display_name" });
        names.addRow(new Object[] { "scan.pdf" });
        ScreenTestSupport.provide("other", projection -> names);
        // getContentName must return the display name column and close the cursor it queried. The
        // provider answers every query with the one-row cursor.
        assertEquals("scan.pdf", LoginActivity.getContentName(RuntimeEnvironment.getApplication().getContentResolver(), Uri.parse("content://other/1")));
        assertEquals(true, names.isClosed());
    }

    @Test
    public void refusedShareEndsWithTheLayersMessage() throws Exception {
        com.pelvaro.APIContainment.policies.PolicyTestSupport.publish("InboundDocumentExchange", "BLOCKED");
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "scan.pdf")));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, send).setup().get();
        // A blocked share shows the managed-app blocked message as a toast, copies nothing and
        // still lets the log-on screen move on.
        assertEquals(login.getString(com.pelvaro.MAM.Android.ManagedApp.RHelper.CITRIX_MAM_OPENIN_BLOCKED_BYPOLICY()),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, CopyPasteManager.getInstanceSharedManager().getCopiedDocumentsCount());
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
    }
}
