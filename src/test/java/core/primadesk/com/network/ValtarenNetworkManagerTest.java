package core.primadesk.com.network;

import static core.primadesk.com.network.ServerTestSupport.await;
import static core.primadesk.com.network.ServerTestSupport.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import core.primadesk.com.models.Document;
import core.primadesk.com.models.SearchDocument;
import core.primadesk.com.provider.DocumentAccount;
import core.primadesk.com.user.UserInfo;
import core.primadesk.com.user.UserMgr;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class ValtarenNetworkManagerTest {

    private static final String EMAIL = "ada@example.com";

    private ServerTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ServerTestSupport();
    }

    @After
    public void tearDown() {
        support.server.stop();
    }

    /**
     * Only the provider id is set, which is all the listing calls here need to find the account.
     */
    private static DocumentAccount account(int providerId) {
        DocumentAccount account = new DocumentAccount();
        account.setProviderId(providerId);
        return account;
    }

    /**
     * A null folder lists the account's root; a failure shows the server's error text as the
     * assertion message.
     */
    private static ArrayList<Document> list(int accountId, Document folder) throws InterruptedException {
        NetworkManager.NetworkResult<ArrayList<Document>> result = await(l -> manager().getDocumentsInFolder(account(accountId), folder, l));
        assertTrue(result.getErrorMessage(), result.isSucces());
        return result.getResultObj();
    }

    @Test
    public void registerLogsOnAndTheLogonOutlastsARestart() throws Exception {
        ServerTestSupport.registerAndLogin(EMAIL, "secret");
        assertEquals("Ada", UserMgr.getInstance().getUserInfo().getFirstName());
        // Clearing the singleton makes the next getInstance build a new manager, as an app restart
        // would, so what survives must have been stored outside the object.
        Field instance = UserMgr.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertTrue(UserMgr.getInstance().isLogged());
        assertEquals("secret", UserMgr.getInstance().getCredentials().getPassword());
        assertTrue(await(l -> manager().loginWithEmailPassword(EMAIL, "secret", false, l)).isSucces());
        UserMgr.getInstance().logoutUser();
        // After logout a rebuilt manager is no longer logged on but still knows the user name.
        instance.set(null, null);
        assertFalse(UserMgr.getInstance().isLogged());
        assertEquals(EMAIL, UserMgr.getInstance().getCredentials().getUserName());
    }

    @Test
    public void wrongPasswordAndUnknownAccountGetTheServersErrorText() throws Exception {
        ServerTestSupport.registerAndLogin(EMAIL, "secret");
        NetworkManager.NetworkResult<Object> wrong = await(l -> manager().loginWithEmailPassword(EMAIL, "nope", false, l));
        assertFalse(wrong.isSucces());
        assertEquals("Wrong e-mail or password", wrong.getErrorMessage());
        NetworkManager.NetworkResult<ArrayList<Document>> unknown = await(l -> manager().getDocumentsInDocumentAccount(account(4242), l));
        assertFalse(unknown.isSucces());
        assertEquals("No such account", unknown.getErrorMessage());
        // An empty list is sent to the server anyway, and its refusal text comes back.
        NetworkManager.NetworkResult<Object> empty = await(l -> manager().deleteDocuments(new ArrayList<Document>(), l));
        assertEquals("Nothing to delete", empty.getErrorMessage());
    }

    @Test
    public void recoveredPasswordIsMailedAndLogsOn() throws Exception {
        ServerTestSupport.registerAndLogin(EMAIL, "secret");
        assertTrue(await(l -> manager().passwordRecoveryWithURL(EMAIL, support.apiUrl(), l)).isSucces());
        // The new password is the run of non-space characters after the phrase in the mail.
        Matcher mailed = Pattern.compile("new password is (\\S+)").matcher(support.outbox());
        assertTrue(mailed.find());
        assertTrue(await(l -> manager().loginWithEmailPassword(EMAIL, mailed.group(1), false, l)).isSucces());
        // An unknown address is refused even though the user exists.
        assertFalse(await(l -> manager().passwordRecoveryWithURL("nobody@example.com", "", l)).isSucces());
    }

    @Test
    public void profileIsReadAndUpdatedWithTheOldPassword() throws Exception {
        ServerTestSupport.registerAndLogin(EMAIL, "secret");
        UserInfo info = (UserInfo) await(l -> manager().getUserInfo(l)).getResultObj();
        assertEquals("Lovelace", info.getLastName());
        info.setFirstName("Augusta");
        // setPasswordNotChange carries the old password the server checks before any change is
        // made.
        info.setPasswordNotChange("wrong");
        assertEquals("Wrong old password", await(l -> manager().sendUserInfoToServer(l, info)).getErrorMessage());
        info.setPasswordNotChange("secret");
        info.setPassword("newer");
        assertTrue(await(l -> manager().sendUserInfoToServer(l, info)).isSucces());
        assertEquals("Augusta", ((UserInfo) await(l -> manager().getUserInfo(l)).getResultObj()).getFirstName());
        assertTrue(await(l -> manager().loginWithEmailPassword(EMAIL, "newer", false, l)).isSucces());
    }

    @Test
    public void accountsAreAddedByFormAndByOAuthThenDeleted() throws Exception {
        ServerTestSupport.registerAndLogin(EMAIL, "secret");
        ArrayList<DocumentAccount> catalogue = (ArrayList<DocumentAccount>) await(l -> manager().getAllContentPlanProviders(l)).getResultObj();
        DocumentAccount ftp = null;
        for (DocumentAccount provider : catalogue) {
            if (provider.getUniqueProviderId() == 146) ftp = provider;
        }
        // Kind 146 is the catalogue entry that can be registered by form, which addFormAccount
        // relies on.
        assertTrue(ftp.canRegisterProviderLocally());

        int formAccount = support.addFormAccount(146, "My FTP");
        NetworkManager.NetworkResult<Object> added = await(l -> manager().addProvider(manager().new AddProviderParams("My Drive", "", "", "",
                "143", "1", null, null, null, null, null, null, null, null, null, null), l));
        // For an OAuth kind the result is a path that, joined to the base URL, starts the sign-in
        // flow.
        String start = (String) added.getResultObj();
        String page = (String) await(l -> manager().getOAuthRedirectUrl(ValtarenNetworkManager.SERVER_BASE_URL() + start, l)).getResultObj();
        assertTrue(page.startsWith(ValtarenNetworkManager.SERVER_BASE_URL()));
        int oauthAccount = new org.json.JSONObject(added.getResponseString()).getInt("providerId");
        // The OAuth account cannot list documents until the callback has been made.
        assertFalse(await(l -> manager().getDocumentsInDocumentAccount(account(oauthAccount), l)).isSucces());
        // Fetches the sign-in page directly and takes its first link as the provider's callback.
        String html = new String(new java.net.URL(page).openStream().readAllBytes());
        Matcher callback = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(callback.find());
        int code = await(l -> manager().getOAuthCallback(callback.group(1), l)).getResponseCode();
        assertTrue(code >= 200 && code <= 399);
        assertTrue(await(l -> manager().getDocumentsInDocumentAccount(account(oauthAccount), l)).isSucces());

        ArrayList<DocumentAccount> accounts = (ArrayList<DocumentAccount>) await(l -> manager().getUserDocumentAccounts(false, l)).getResultObj();
        // Seven accounts in all, counting the form and OAuth ones; deleting the form account
        // leaves six.
        assertEquals(7, accounts.size());
        assertTrue(await(l -> manager().deleteProviderById(formAccount, l)).isSucces());
        assertEquals(6, ((ArrayList<?>) await(l -> manager().getUserDocumentAccounts(false, l)).getResultObj()).size());
    }

    @Test
    public void documentsAreListedSearchedDownloadedEditedRenamedAndDeleted() throws Exception {
        ServerTestSupport.registerAndLogin(EMAIL, "secret");
        int id = support.addFormAccount(149, "Team DAV");
        support.put(EMAIL, id, "Reports/q1 report.txt", "first quarter");
        support.put(EMAIL, id, "notes.txt", "notes");

        // The folder is listed before the loose file, so index 0 is Reports.
        ArrayList<Document> root = list(id, null);
        assertEquals("Reports", root.get(0).getName());
        assertTrue(root.get(0).isFolder());
        Document report = list(id, root.get(0)).get(0);
        assertEquals("q1 report.txt", report.getName());
        assertNotNull(report.getFullDate());

        // An upper-case query still finds q1 report.txt, and the hit names the folder it sits in.
        ArrayList<SearchDocument> found = (ArrayList<SearchDocument>) await(l -> manager().searchContent("REPORT", 4, l)).getResultObj();
        assertEquals("Reports", found.get(0).getFolder());
        // Asked for three recent items, the server returns the two files that exist.
        assertEquals(2, ((ArrayList<SearchDocument>) await(l -> manager().getRecentContent(4, 3, l)).getResultObj()).size());

        File local = (File) await(l -> manager().downloadDocument(report, ValtarenNetworkManager.TEMP_DOCUMENT_FOLDER + "/Team DAV", l)).getResultObj();
        assertEquals("first quarter", new String(Files.readAllBytes(local.toPath())));
        Files.write(local.toPath(), "edited".getBytes());
        // Uploading the edited copy over the same document replaces its content, as the second
        // download shows.
        assertTrue(await(l -> manager().uploadDocument(local, report, l)).isSucces());
        File again = (File) await(l -> manager().downloadDocument(report, ValtarenNetworkManager.SAVE_DOCUMENT_FOLDER, l)).getResultObj();
        assertEquals("edited", new String(Files.readAllBytes(again.toPath())));

        assertTrue(await(l -> manager().renameFile("q2.txt", report, l)).isSucces());
        Document renamed = list(id, root.get(0)).get(0);
        assertEquals("q2.txt", renamed.getName());
        ArrayList<Document> doomed = new ArrayList<Document>();
        doomed.add(renamed);
        assertTrue(await(l -> manager().deleteDocuments(doomed, l)).isSucces());
        // The folder remains after its only file is deleted, now listing nothing.
        assertEquals(0, list(id, root.get(0)).size());
    }

    @Test
    public void favouritesAndSharesWithTheirTwoMails() throws Exception {
        ServerTestSupport.registerAndLogin(EMAIL, "secret");
        int id = support.addFormAccount(146, "FTP");
        support.put(EMAIL, id, "plan.txt", "plan");
        ArrayList<Document> docs = list(id, null);
        assertTrue(await(l -> manager().addDocumentsTofavorites(docs, "FTP", l)).isSucces());
        // 166 is the favourites account and 167 the one where shared documents are listed.
        ArrayList<Document> favourites = list(166, null);
        assertEquals("plan.txt", favourites.get(0).getName());
        assertEquals(166, favourites.get(0).getUniqueProviderId());
        // The favourite keeps its own provider id and records 146, the source account's kind, as
        // its parent.
        assertEquals(146, favourites.get(0).getmParentId());

        NetworkManager.NetworkResult<Object> shared = await(l -> manager().shareDocuments(docs, "bob@example.com", "7", "", true, "have a look", l));
        // The share id from the server ties both mails to this share.
        String shareId = new org.json.JSONObject(shared.getResponseString()).getString("shareId");
        assertTrue(await(l -> manager().sendEmailToSender(l, "bob@example.com", EMAIL, "plan.txt", shareId, "have a look", "Ada", "")).isSucces());
        assertTrue(await(l -> manager().sendEmailToMe(l, EMAIL, "bob@example.com", "plan.txt", shareId, "have a look", "Ada", true, "")).isSucces());
        String mails = support.outbox();
        assertTrue(mails.contains("To: bob@example.com") && mails.contains("Ada shared plan.txt with you."));
        assertTrue(mails.contains("To: " + EMAIL) && mails.contains("You shared plan.txt with bob@example.com."));
        assertEquals("plan.txt", list(167, null).get(0).getName());
    }

    @Test
    public void aRefusedSessionIsLoggedOnAgainOnceEachTime() throws Exception {
        ServerTestSupport.registerAndLogin(EMAIL, "secret");
        // A one-element array lets the handler lambda change the counter.
        int[] logins = { 0 };
        com.sun.net.httpserver.HttpServer refusing = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The pre-increment is always above zero, so this only counts log-on requests;
            // short-circuiting keeps other paths from counting.
            boolean login = path.endsWith("/login.action") && ++logins[0] > 0;
            // The first log-on fails; a download passes after a log-on that did; all else is refused.
            boolean ok = logins[0] > 1 && (login || path.endsWith("/download.action"));
            byte[] body = (ok ? "{\"success\":true}" : "{\"success\":false,\"error\":\"refused\"}").getBytes();
            // Log-on requests always get 200 and others 401 unless passed, so each failed call can
            // be told apart from a failed log-on. Tracing the expected count of 3: the first
            // download is refused and log-on 1 fails, so it fails; the second is refused, log-on 2
            // passes and the retried download passes; getUserInfo is refused, log-on 3 passes, the
            // retry is still refused and no fourth log-on follows.
            int code = ok || login ? 200 : 401;
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        try {
            ValtarenNetworkManager.setUrl("http://127.0.0.1:" + refusing.getAddress().getPort() + "/cloudhub");
            Document file = new Document();
            file.setName("a.txt");
            file.setFullPath("/1/a.txt");
            assertFalse(await(l -> manager().downloadDocument(file, "Primadesk/Temp", l)).isSucces());
            assertTrue(await(l -> manager().downloadDocument(file, "Primadesk/Temp", l)).isSucces());
            assertEquals(401, await(l -> manager().getUserInfo(l)).getResponseCode());
            assertEquals(3, logins[0]);
        } finally {
            refusing.stop(0);
        }
    }

    @Test
    public void favouriteSyncPathsLandOnTheSameFile() throws Exception {
        ServerTestSupport.registerAndLogin(EMAIL, "secret");
        int id = support.addFormAccount(146, "FTP");
        support.put(EMAIL, id, "plan.txt", "plan");
        ArrayList<Document> files = list(id, null);
        assertTrue(await(l -> manager().addDocumentsTofavorites(files, "", l)).isSucces());
        Document favourite = list(166, null).get(0);
        String path = favourite.getFullPath();

        // The favourite is saved under its own name in the favourites folder, and the local path
        // comes back as the response string.
        NetworkManager.NetworkResult<Object> downloaded = await(l -> manager().downloadFavoriteDocument(favourite, ValtarenNetworkManager.FAVORIATES_DOCUMENT_FOLDER, l));
        File local = new File(downloaded.getResponseString());
        assertEquals(new File(ValtarenNetworkManager.FAVORIATES_DOCUMENT_FOLDER, "plan.txt"), local);
        Files.write(local.toPath(), "changed".getBytes());
        // The upload and info calls take the favourite's stored path with three characters cut
        // from the end, and for info also from the start; both reach the same stored file.
        assertTrue(await(l -> manager().uploadFavoriteDocument(local.getAbsolutePath(), path.substring(0, path.length() - 3), l)).isSucces());
        Document info = (Document) await(l -> manager().getFileInfo(path.substring(3, path.length() - 3), l)).getResultObj();
        // 7 is the byte length of "changed", so the upload replaced the five-byte original.
        assertEquals(7, info.getSize());
        // With plan.txt already present, each further download gets the next numbered name rather
        // than overwriting it.
        for (String copy : new String[] { "plan(1).txt", "plan(2).txt" }) {
            assertEquals(copy, new File(await(l -> manager().downloadFavoriteDocument(favourite, ValtarenNetworkManager.FAVORIATES_DOCUMENT_FOLDER, l)).getResponseString()).getName());
        }
    }
}
