package com.valtaren.primadeskenterprise.activities;

import static com.valtaren.primadeskenterprise.activities.ScreenTestSupport.waitFor;
import static core.primadesk.com.network.ServerTestSupport.await;
import static core.primadesk.com.network.ServerTestSupport.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import core.primadesk.com.R;
import core.primadesk.com.models.Document;
import core.primadesk.com.network.ServerTestSupport;
import core.primadesk.com.provider.DocumentAccount;
import core.primadesk.com.utils.CopyPasteManager;

@RunWith(RobolectricTestRunner.class)
public class SearchJourneyTest {

    private static final String EMAIL = "search@example.com";
    private ServerTestSupport support;
    private File webdavReport;

    @Before
    public void setUp() throws Exception {
        support = new ServerTestSupport();
        ServerTestSupport.registerAndLogin(EMAIL, "secret");
        // A root-level file holding 25 bytes of text, against 5 for the other file, so sorting by
        // size puts it first.
        support.put(EMAIL, support.addFormAccount(146, "FTP"), "big report.txt", "a much longer report text");
        webdavReport = support.put(EMAIL, support.addFormAccount(149, "DAV"), "Archive/report.txt", "short");
        // The copy buffer is a process-wide singleton, so documents a previous test copied are
        // cleared before the copy count is checked.
        CopyPasteManager.getInstanceSharedManager().setCopiedDocuments(null);
    }

    @After
    public void tearDown() {
        support.server.stop();
    }

    /**
     * Opens the screen as a system search would, with the query in the intent extra, and returns
     * only once both seeded files are listed.
     */
    private SearchActivity search(String query) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        waitFor(() -> results(search).getAdapter().getCount() == 2);
        return search;
    }

    private static ListView results(SearchActivity search) {
        return (ListView) search.findViewById(R.id.resultsList);
    }

    private static String name(SearchActivity search, int position) {
        return ((Document) results(search).getAdapter().getItem(position)).getName();
    }

    @Test
    public void searchFiltersByAccountAndSortsByName() throws Exception {
        SearchActivity search = search("REPORT");
        // Checks the row holding big report.txt wherever it landed, so the filter's effect on
        // checks can be seen below.
        checkRow(search, name(search, 0).equals("big report.txt") ? 0 : 1);
        Spinner filter = (Spinner) search.findViewById(R.id.filterSpinner);
        // Index 0 lists every account, as selecting it again brings both rows back; the loop
        // picks, among the other two, the entry whose id is 149, the kind the DAV account was
        // added with.
        assertEquals(3, filter.getAdapter().getCount());
        for (int i = 1; i < 3; i++) {
            if (filter.getAdapter().getItemId(i) == 149) {
                filter.setSelection(i);
            }
        }
        waitFor(() -> results(search).getAdapter().getCount() == 1 && name(search, 0).equals("report.txt"));
        // The check placed on the FTP file does not survive filtering it out.
        assertEquals(0, results(search).getCheckedItemCount());
        filter.setSelection(0);
        waitFor(() -> results(search).getAdapter().getCount() == 2);
        core.primadesk.com.fragments.customClasses.SortSpinner sort =
                (core.primadesk.com.fragments.customClasses.SortSpinner) search.findViewById(R.id.sortSpinner);
        // Back on all accounts and before any sort is picked, big report.txt comes first.
        assertEquals("big report.txt", name(search, 0));
        // A file at an account's root shows the account's name as its folder path.
        assertEquals("FTP", ((android.widget.TextView) results(search).getChildAt(0).findViewById(R.id.folderPath)).getText().toString());
        // Tapping a row's label picks that sort and closes the drop-down, so touchRow returns
        // false.
        assertFalse(touchRow(openSort(sort), "Name", R.id.spinnerItemText));
        waitFor(() -> name(search, 0).equals("report.txt"));
        assertEquals("Sort by Name", ((android.widget.TextView) sort.getSelectedView().findViewById(R.id.spinnerItemText)).getText().toString());
        // Size puts the 25-byte file ahead of the 5-byte one.
        assertFalse(touchRow(openSort(sort), "Size", R.id.spinnerItemText));
        waitFor(() -> name(search, 0).equals("big report.txt"));
        // Tapping the same row's checkbox instead of its label reverses the order, so the 5-byte
        // file comes first; whether the drop-down stays open is not checked.
        touchRow(openSort(sort), "Size", R.id.spinnerItemCheckBox);
        waitFor(() -> name(search, 0).equals("report.txt"));
    }

    /** Opens the drop-down with a touch on the closed spinner's toggle. */
    private static ListPopupWindow openSort(Spinner sort) {
        touch(sort, sort.getSelectedView().findViewById(R.id.spinnerItemCheckBox));
        // Robolectric records each list popup it shows, so the newest one is the drop-down the
        // touch just opened.
        ListPopupWindow dropDown = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(dropDown != null && dropDown.isShowing());
        return dropDown;
    }

    /** Touches a part of the labelled row and tells whether the drop-down still shows. */
    private static boolean touchRow(ListPopupWindow dropDown, String label, int part) {
        ListView rows = dropDown.getListView();
        // Only rows laid out as children are scanned; every row whose label matches gets the
        // touch, and a label with no row touches nothing.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((android.widget.TextView) row.findViewById(R.id.spinnerItemText)).getText().toString().equals(label)) {
                touch(rows, row.findViewById(part));
            }
        }
        return dropDown.isShowing();
    }

    private static void touch(View target, View at) {
        int[] origin = new int[2];
        int[] place = new int[2];
        target.getLocationInWindow(origin);
        at.getLocationInWindow(place);
        // Converts the part's centre into the target's coordinates: with the target at (100, 200),
        // the part at (130, 260) and a 40x20 part, x = 30 + 20 = 50 and y = 60 + 10 = 70.
        float x = place[0] - origin[0] + at.getWidth() / 2f;
        float y = place[1] - origin[1] + at.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart form a tap; the event goes to the parent,
        // which routes it to the child under that point.
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the main looper by a second so click handlers, popup dismissal and anything
        // they post have run before the caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void recentModeListsTheNewestDocuments() throws Exception {
        // No query extra here: the screen is started with SEARCH_MODE, SEARCH_TYPE 4 and
        // ROWS_NUMBER 50, and both seeded files must appear.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).setAction(Intent.ACTION_SEARCH)
                .putExtra("SEARCH_MODE", true).putExtra("SEARCH_TYPE", 4).putExtra("ROWS_NUMBER", 50);
        SearchActivity recent = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        waitFor(() -> results(recent).getAdapter().getCount() == 2);
    }

    private static void checkRow(SearchActivity search, int position) throws Exception {
        results(search).getChildAt(position).findViewById(R.id.documentChecked).performClick();
        // The condition holds at once, so this call is there only for what waitFor does before
        // testing it, giving the click time to take effect.
        waitFor(() -> true);
    }

    @Test
    public void bottomBarCopiesFavouritesSharesAndDeletes() throws Exception {
        SearchActivity search = search("report");
        // The row index is worked out from the names rather than assumed.
        int dav = name(search, 0).equals("report.txt") ? 0 : 1;
        checkRow(search, dav);
        search.findViewById(R.id.copyImage).performClick();
        assertEquals(1, CopyPasteManager.getInstanceSharedManager().getCopiedDocumentsCount());
        search.findViewById(R.id.favoriteImage).performClick();
        DocumentAccount favourites = new DocumentAccount();
        favourites.setProviderId(166);
        // Polls the server's favourites account, provider 166, until the one checked document
        // appears there.
        waitFor(() -> ((ArrayList<?>) await(l -> manager().getDocumentsInDocumentAccount(favourites, l)).getResultObj()).size() == 1);
        search.findViewById(R.id.shareImage).performClick();
        Intent share = shadowOf(search).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // Only the checked document is handed to the share screen.
        assertEquals(1, share.getParcelableArrayListExtra("DOCUMENTS_ARRAY").size());
        search.findViewById(R.id.deleteImage).performClick();
        waitFor(() -> !webdavReport.exists());
        // Deleting removes the file itself but keeps its Archive folder, and the list then shows
        // only the FTP file.
        assertTrue(webdavReport.getParentFile().exists());
        waitFor(() -> results(search).getAdapter().getCount() == 1 && name(search, 0).equals("big report.txt"));
    }
}
