/*
 * Runs the share screen and the settings screen against the local server from ServerTestSupport,
 * acting as a user through tap, type and waitFor. setUp registers and logs in a user and adds an
 * account holding one document. tearDown stops the server, so each test gets a new one. Results
 * are checked on the server side: the mail outbox, the stored profile, a login with the new
 * password, and the list of document accounts fetched through await on the manager. waitFor is
 * used wherever a result arrives after the tap that caused it.
 */
package com.valtaren.primadeskenterprise.activities;

import static com.valtaren.primadeskenterprise.activities.ScreenTestSupport.tap;
import static com.valtaren.primadeskenterprise.activities.ScreenTestSupport.type;
import static com.valtaren.primadeskenterprise.activities.ScreenTestSupport.waitFor;
import static core.primadesk.com.network.ServerTestSupport.await;
import static core.primadesk.com.network.ServerTestSupport.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import core.primadesk.com.R;
import core.primadesk.com.models.Document;
import core.primadesk.com.network.ServerTestSupport;
import core.primadesk.com.provider.DocumentAccount;
import core.primadesk.com.user.UserInfo;

/** Sharing and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountJourneyTest {

    /**
     * Login of the user that setUp registers; the share mails are checked against this address.
     */
    private static final String EMAIL = "owner@example.com";
    private ServerTestSupport support;
    private int accountId;

    @Before
    public void setUp() throws Exception {
        support = new ServerTestSupport();
        ServerTestSupport.registerAndLogin(EMAIL, "secret");
        // addFormAccount returns the new account's id, which shareScreen uses to list the
        // account's documents.
        accountId = support.addFormAccount(146, "FTP");
        support.put(EMAIL, accountId, "plan.txt", "plan");
    }

    @After
    public void tearDown() {
        support.server.stop();
    }

    /**
     * Builds ShareActivity as the app would: the documents are fetched from the server account and
     * passed in DOCUMENTS_ARRAY.
     */
    private ShareActivity shareScreen() throws Exception {
        // The device's contacts, as the recipient field offers them.
        ScreenTestSupport.provide("com.android.contacts", projection -> {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            cursor.addRow(new Object[] { "bob@example.com" });
            return cursor;
        });
        DocumentAccount ftp = new DocumentAccount();
        ftp.setProviderId(accountId);
        ArrayList<Document> docs = (ArrayList<Document>) await(l -> manager().getDocumentsInFolder(ftp, null, l)).getResultObj();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putParcelableArrayListExtra("DOCUMENTS_ARRAY", docs);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void shareWithARecipientSendsBothMails() throws Exception {
        ShareActivity share = shareScreen();
        View screen = share.getWindow().getDecorView();
        // The first suggestion in the recipient field comes from the stubbed contacts.
        assertEquals("bob@example.com", ((android.widget.AutoCompleteTextView) share.findViewById(R.id.recipientName)).getAdapter().getItem(0));
        // With the recipient left empty, tapping share only shows a toast that asks for one.
        tap(screen, R.id.shareButton);
        assertEquals(share.getString(R.string.enter_recipient_message), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.recipientName, "bob@example.com");
        type(screen, R.id.comments, "for Monday");
        tap(screen, R.id.shareButton);
        // The activity finishes once sharing succeeds, so waiting for isFinishing waits for the
        // server's answer.
        waitFor(share::isFinishing);
        String mails = support.outbox();
        // Two mails are expected: one to the recipient with the comment, and a confirmation to the
        // owner that names the recipient.
        assertTrue(mails.contains("To: bob@example.com") && mails.contains("Ada shared plan.txt with you.") && mails.contains("for Monday"));
        assertTrue(mails.contains("To: " + EMAIL) && mails.contains("You shared plan.txt with bob@example.com."));
    }

    @Test
    public void aRefusedShareOrMailIsToldAndTheWaitEnds() throws Exception {
        ShareActivity share = shareScreen();
        View screen = share.getWindow().getDecorView();
        // A recipient of a single space leads to the toast with that text and a closed progress
        // dialog, and the screen stays open.
        type(screen, R.id.recipientName, " ");
        tap(screen, R.id.shareButton);
        waitFor(() -> "A recipient and documents are required".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // The server can't keep the mail: its outbox is a plain file.
        java.nio.file.Files.write(support.server.getOutbox().toPath(), new byte[0]);
        type(screen, R.id.recipientName, "bob@example.com");
        tap(screen, R.id.shareButton);
        // When the mail fails, the wait dialog still closes and the screen stays open instead of
        // finishing.
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertFalse(share.isFinishing());
    }

    /**
     * Waits until the first name has loaded and the account list holds more than one entry, so
     * that the tests act on filled fields.
     */
    private SettingsActivity settings() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        waitFor(() -> "Ada".equals(((EditText) settings.findViewById(R.id.data_firstname_settings_list_item)).getText().toString())
                && ((ListView) settings.findViewById(R.id.settingsListView)).getAdapter().getCount() > 1);
        return settings;
    }

    @Test
    public void profileIsSavedOnlyWithTheCurrentPassword() throws Exception {
        SettingsActivity settings = settings();
        View screen = settings.getWindow().getDecorView();
        type(screen, R.id.data_firstname_settings_list_item, "Augusta");
        // A wrong current password is answered with the wrong-old-password toast.
        type(screen, R.id.data_password_settings_list_item, "wrong");
        tap(screen, R.id.data_save_button_settings_list_item);
        assertEquals(settings.getString(R.string.wrong_old_password), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.data_password_settings_list_item, "secret");
        type(screen, R.id.data_new_password_settings_list_item, "newer");
        // A new password and a confirmation that differ get the match-error toast.
        type(screen, R.id.data_confirm_password_settings_list_item, "other");
        tap(screen, R.id.data_save_button_settings_list_item);
        assertEquals(settings.getString(R.string.add_account_match), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.data_confirm_password_settings_list_item, "newer");
        ((CheckBox) settings.findViewById(R.id.autosync_list_item)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.autologin_list_item)).setChecked(false);
        tap(screen, R.id.data_save_button_settings_list_item);
        waitFor(() -> settings.getString(R.string.your_data_has_updated).equals(ShadowToast.getTextOfLatestToast()));
        // The server now returns the new first name, and a login with the new password succeeds.
        assertEquals("Augusta", ((UserInfo) await(l -> manager().getUserInfo(l)).getResultObj()).getFirstName());
        assertTrue(await(l -> manager().loginWithEmailPassword(EMAIL, "newer", false, l)).isSucces());
        // The checkbox choices are read back from the ValtarenCore preferences under AUTOSYNC and
        // AUTOLOGIN.
        android.content.SharedPreferences prefs = settings.getSharedPreferences("ValtarenCore", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("AUTOSYNC", false));
        assertTrue(!prefs.getBoolean("AUTOLOGIN", true));
    }

    @Test
    public void deletingAnAccountAsksFirst() throws Exception {
        SettingsActivity settings = settings();
        ListView accounts = (ListView) settings.findViewById(R.id.settingsListView);
        // Scrolls to the last account and lets the list lay it out, so that its delete button
        // becomes a visible child.
        accounts.setSelection(accounts.getCount() - 1);
        waitFor(() -> true);
        View row = null;
        // Keeps the last visible delete button among the laid-out rows; if none is visible, row
        // stays null.
        for (int i = 0; i < accounts.getChildCount(); i++) {
            View candidate = accounts.getChildAt(i).findViewById(R.id.delete_provider);
            if (candidate != null && candidate.getVisibility() == View.VISIBLE) row = candidate;
        }
        row.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server must list 5 accounts after the deletion, and the settings screen must then
        // set SHOULD_UPDATE as its result.
        waitFor(() -> ((ArrayList<?>) await(l -> manager().getUserDocumentAccounts(false, l)).getResultObj()).size() == 5);
        waitFor(() -> shadowOf(settings).getResultCode() == SettingsActivity.SHOULD_UPDATE);
    }
}
