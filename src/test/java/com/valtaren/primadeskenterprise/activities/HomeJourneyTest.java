/*
 * Runs Robolectric journeys through the home screen against a local test server. setUp registers
 * and logs in a user, gives them one form account holding plan.txt and favourites that file, so
 * each test starts on a filled home screen. home() builds that screen from the launcher, and
 * pickMenu and chooseProvider then act through the sliding menu and the provider catalogue on the
 * HomeActivity it returns. waitFor idles the main looper between polls, so server answers arriving
 * on other threads reach the views before each check.
 */
package com.valtaren.primadeskenterprise.activities;

import static com.valtaren.primadeskenterprise.activities.ScreenTestSupport.follow;
import static com.valtaren.primadeskenterprise.activities.ScreenTestSupport.launch;
import static com.valtaren.primadeskenterprise.activities.ScreenTestSupport.tap;
import static com.valtaren.primadeskenterprise.activities.ScreenTestSupport.type;
import static com.valtaren.primadeskenterprise.activities.ScreenTestSupport.waitFor;
import static core.primadesk.com.network.ServerTestSupport.await;
import static core.primadesk.com.network.ServerTestSupport.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import core.primadesk.com.R;
import core.primadesk.com.models.Document;
import core.primadesk.com.network.ServerTestSupport;
import core.primadesk.com.network.ValtarenNetworkManager;
import core.primadesk.com.provider.DocumentAccount;
import core.primadesk.com.user.UserMgr;

@RunWith(RobolectricTestRunner.class)
public class HomeJourneyTest {

    private static final String EMAIL = "home@example.com";
    private ServerTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ServerTestSupport();
        // Logging in before any screen exists is what makes the launcher lead straight to
        // HomeActivity in home().
        ServerTestSupport.registerAndLogin(EMAIL, "secret");
        int account = support.addFormAccount(146, "Team FTP");
        support.put(EMAIL, account, "plan.txt", "plan");
        DocumentAccount ftp = new DocumentAccount();
        ftp.setProviderId(account);
        // Lists the account's top level, given as a null folder, to obtain plan.txt as a Document.
        // The autologin test later expects one child in each of the first two home sections.
        ArrayList<Document> files = (ArrayList<Document>) await(l -> manager().getDocumentsInFolder(ftp, null, l)).getResultObj();
        assertTrue(await(l -> manager().addDocumentsTofavorites(files, "Team FTP", l)).isSucces());
    }

    @After
    public void tearDown() {
        support.server.stop();
    }

    private HomeActivity home() throws Exception {
        HomeActivity home = follow(launch());
        GridView accounts = (GridView) home.findViewById(R.id.headerGridView);
        // Six is the collapsed header's count. The autologin test adds a second account before
        // calling home() and still waits for six here, and sees a seventh entry only after See
        // All.
        waitFor(() -> accounts.getAdapter() != null && accounts.getAdapter().getCount() == 6);
        return home;
    }

    /**
     * Clicks the sliding menu row at position, passing null for the row view and the position as
     * the item id.
     */
    private static void pickMenu(HomeActivity home, int position) {
        ListView menu = (ListView) home.getSlidingMenu().getMenu().findViewById(R.id.menu_list);
        menu.performItemClick(null, position, position);
    }

    @Test
    public void autologinOpensHomeWithAccountsRecentAndFavourites() throws Exception {
        support.addFormAccount(149, "Team DAV");
        HomeActivity home = home();
        ExpandableListView sections = (ExpandableListView) home.findViewById(R.id.homeListView);
        waitFor(() -> sections.getExpandableListAdapter().getChildrenCount(0) == 1
                && sections.getExpandableListAdapter().getChildrenCount(1) == 1);
        GridView accounts = (GridView) home.findViewById(R.id.headerGridView);
        // The sixth child's bottom must also fall within the grid's height, so every header entry
        // is laid out in view before See All is tapped.
        waitFor(() -> accounts.getChildCount() == 6 && accounts.getChildAt(5).getBottom() <= accounts.getHeight());
        tap(home.getWindow().getDecorView(), R.id.hederSeeAllButton);
        waitFor(() -> accounts.getChildCount() == 7 && accounts.getChildAt(6).getBottom() <= accounts.getHeight());
        // Index 6 is the entry that See All revealed. Clicking it must open DocumentsActivity with
        // the Team DAV account as the PARENT_OBJECT extra.
        accounts.performItemClick(accounts.getChildAt(6), 6, 6);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(DocumentsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Team DAV", ((DocumentAccount) opened.getParcelableExtra("PARENT_OBJECT")).getDisplayName());
    }

    @Test
    public void slidingMenuOpensSettingsPagesAndLogsOut() throws Exception {
        HomeActivity home = home();
        home.toggle();
        assertTrue(home.getSlidingMenu().isMenuShowing());
        // Menu positions: 2 starts settings for a result, 3 opens the web screen with the help
        // URL, and 5 logs out. Logging out returns to LoginActivity, keeps the user name and
        // finishes home.
        pickMenu(home, 2);
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        pickMenu(home, 3);
        assertEquals("https://support.vendor.example", shadowOf(home).getNextStartedActivity().getStringExtra(WebActivity.WEB_ACTIVITY_URL));
        pickMenu(home, 5);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserMgr.getInstance().isLogged());
        assertEquals(EMAIL, UserMgr.getInstance().getCredentials().getUserName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void helpPageOpensInTheWebScreen() throws Exception {
        HomeActivity home = home();
        pickMenu(home, 3);
        // Starting the web screen from home's intent checks the URL the screen really loads, not
        // only the extra.
        WebActivity web = follow(home);
        android.webkit.WebView page = findWebView(web.getWindow().getDecorView());
        assertEquals("https://support.vendor.example", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Depth-first search of the view tree for the first WebView; returns null when there is none.
     */
    private static android.webkit.WebView findWebView(View view) {
        if (view instanceof android.webkit.WebView) return (android.webkit.WebView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Opens the catalogue through menu row 1 and waits for more than two entries. It then clicks
     * every DocumentAccount whose unique provider id equals kind, and builds AddProviderActivity
     * from the intent home started for a result.
     */
    private AddProviderActivity chooseProvider(HomeActivity home, int kind) throws Exception {
        pickMenu(home, 1);
        waitFor(() -> home.findViewById(R.id.providerListView) != null
                && ((ListView) home.findViewById(R.id.providerListView)).getAdapter().getCount() > 2);
        ListView catalogue = (ListView) home.findViewById(R.id.providerListView);
        for (int i = 0; i < catalogue.getAdapter().getCount(); i++) {
            Object item = catalogue.getAdapter().getItem(i);
            if (item instanceof DocumentAccount && ((DocumentAccount) item).getUniqueProviderId() == kind) {
                catalogue.performItemClick(null, i, i);
            }
        }
        Intent add = shadowOf(home).getNextStartedActivityForResult().intent;
        return org.robolectric.Robolectric.buildActivity(AddProviderActivity.class, add).setup().get();
    }

    @Test
    public void leavingTheCatalogueBeforeItFailsShowsNoError() throws Exception {
        HomeActivity home = home();
        // Port 0 takes a free port. The handler holds each request 1.5 seconds before answering
        // with a failure, so the catalogue's request is still pending when the test leaves it.
        com.sun.net.httpserver.HttpServer slow = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            byte[] body = "{\"success\":false,\"error\":\"busy\"}".getBytes();
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        slow.start();
        try {
            ValtarenNetworkManager.setUrl("http://127.0.0.1:" + slow.getAddress().getPort() + "/cloudhub");
            pickMenu(home, 1);
            waitFor(() -> home.findViewById(R.id.providerListView) != null);
            // Row 0 replaces the catalogue; the next wait confirms its view is gone before the
            // late failure arrives.
            pickMenu(home, 0);
            waitFor(() -> home.findViewById(R.id.providerListView) == null);
            // Three seconds outlasts the 1.5 second delay, so the failure has been delivered and
            // run on the main looper while the catalogue is gone.
            long answered = System.currentTimeMillis() + 3000;
            waitFor(() -> System.currentTimeMillis() > answered);
            assertFalse(home.isFinishing());
        } finally {
            // Stopping in finally frees the port even when an assertion fails; the 0 means it
            // waits for no open exchanges.
            slow.stop(0);
        }
    }

    @Test
    public void accountIsAddedByForm() throws Exception {
        AddProviderActivity add = chooseProvider(home(), 146);
        View form = add.getWindow().getDecorView();
        type(form, R.id.txtDisplayName, "Backup FTP");
        type(form, R.id.txtUserName, "ada");
        type(form, R.id.txtPassword, "pw");
        type(form, R.id.txtConfirmPassword, "pw");
        assertTrue(form.findViewById(R.id.add_account_FtpUrl).isShown());
        type(form, R.id.add_account_FtpUrl, "ftp://files.example.com");
        tap(form, R.id.btnAddAccount);
        // A successful add finishes the activity with RESULT_OK.
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    @Test
    public void accountIsAddedByOAuth() throws Exception {
        AddProviderActivity add = chooseProvider(home(), 143);
        View form = add.getWindow().getDecorView();
        type(form, R.id.add_account_name, "My Drive");
        tap(form, R.id.add_account_next);
        waitFor(() -> add.findViewById(R.id.add_account_oauth_authorization_webview) != null
                && shadowOf((android.webkit.WebView) add.findViewById(R.id.add_account_oauth_authorization_webview)).getLastLoadedUrl() != null);
        android.webkit.WebView web = (android.webkit.WebView) add.findViewById(R.id.add_account_oauth_authorization_webview);
        String page = shadowOf(web).getLastLoadedUrl();
        // Robolectric's WebView does not fetch pages, so the test downloads the authorization page
        // itself and takes its first href as the callback link.
        String html = new String(new java.net.URL(page).openStream().readAllBytes());
        java.util.regex.Matcher callback = java.util.regex.Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(callback.find());
        // Passing the link to the screen's WebViewClient plays the redirect a browser view would
        // report after approval.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback.group(1));
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    @Test
    public void webLoginProviderOpensTheWebPage() throws Exception {
        AddProviderActivity add = chooseProvider(home(), 170);
        // This kind has no form: choosing it makes AddProviderActivity start an ACTION_VIEW intent
        // to the server's webLogin.action page.
        Intent browser = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(support.apiUrl() + "/webLogin.action", browser.getDataString());
    }
}
