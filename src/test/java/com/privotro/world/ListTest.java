/*
 * Tests the card list of the launched activity through the host, activity, list and adapter that
 * AppCase shares. The tests cover the first list and its tab label, search, the fixed special
 * query, paging on scroll, a failed load and refresh, clearing the search and the history, the
 * info dialog, and downloads recorded before a list loads. Helpers read the adapter's source ids
 * in order, query the suggestion provider directly, and read the first tab's text.
 */
package com.privotro.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ListTest extends AppCase {

    /**
     * The ids come back in adapter order, so each assertEquals on a list checks order as well as
     * membership.
     */
    List<String> keys() {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            keys.add(adapter.getItem(i).sourceId);
        }
        return keys;
    }

    /**
     * Runs 300 ms of host time first, so work queued by the last search has run before the
     * provider is read.
     */
    List<String> suggestions() throws Exception {
        host.settle(300);
        List<String> found = new ArrayList<>();
        // Only the SUGGEST_COLUMN_QUERY column of each returned row is collected. MenuTest passes
        // "http" in the same selection slot where this passes an empty string.
        try (Cursor cursor = activity.getContentResolver().query(
                Uri.parse("content://" + SuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY),
                null, " ?", new String[]{""}, null)) {
            while (cursor.moveToNext()) {
                found.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
            }
        }
        return found;
    }

    /**
     * The first tab's text serves as the label of the current list: string cmztzpZGetdc for the
     * first list, or the query itself after a search.
     */
    String tab() {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.hGRxDNXzuXVC);
        return tabs.getTabAt(0).getText().toString();
    }

    @Test
    public void launchLoadsTheTopListOfTheRegionWithItsCovers() throws Exception {
        assertEquals(List.of("k01", "k02", "k03", "k05", "k06"), keys());
        assertEquals(text(R.string.cmztzpZGetdc), tab());
        click(adapter.getItem(0), R.id.iYjBvZeGfHkD); // lays the rows out
        // The condition is never true, so pump runs the host for the full 1500 ms, which gives the
        // row covers time to load before they are inspected.
        host.pump(() -> false, 1500);
        ImageView cover = (ImageView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cSdVpTyAzBeX);
        assertNotNull(cover.getDrawable());
        assertNotNull(((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.aQbTnRwYxZcV)).getTypeface());
    }

    @Test
    public void searchShowsMatchesAndKeepsTheQueryUnlessPrefixed() throws Exception {
        search("River");
        assertEquals(List.of("k01", "k02"), keys());
        assertEquals("River", tab());
        // The first search "River" is expected to appear in the suggestions as "river". The search
        // that starts with the yTHskxzjFPur string must leave no entry containing "lights".
        search(text(R.string.yTHskxzjFPur) + " lights");
        assertTrue(suggestions().contains("river"));
        assertFalse(suggestions().toString().contains("lights"));
    }

    @Test
    public void specialQueryLoadsItsFixedList() throws Exception {
        search(text(R.string.XGngizxrNCub));
        assertEquals(List.of("k02", "k03", "k13"), keys());
    }

    @Test
    public void scrollingLoadsTheNextPageUntilTheEnd() throws Exception {
        // Position 4 is the last row of the first five. Reaching it must bring a second page,
        // ending with k13 at index 9. Scrolling to that end and settling for 500 ms must leave the
        // count at 10, so no further page is added.
        list.smoothScrollToPosition(4);
        await(() -> adapter.getItemCount() == 10);
        assertEquals("k13", adapter.getItem(9).sourceId);
        list.smoothScrollToPosition(9);
        host.settle(500);
        assertEquals(10, adapter.getItemCount());
    }

    @Test
    public void failedLoadEnablesRefreshWhichReloads() throws Exception {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.bdYuTEOhCRjq);
        search("river");
        // The server stops after the search list has loaded. The menu item AAwKMPiiJhGV, which
        // goes back to the first list, then fails to load, leaving the adapter empty and enabling
        // swipe refresh.
        Host.stopServer();
        shadowOf(activity).clickMenuItem(R.id.AAwKMPiiJhGV);
        await(refresh::isEnabled);
        assertEquals(0, adapter.getItemCount());
        Host.startServer();
        // onRefresh is called directly rather than through a swipe gesture. Success must bring
        // back five items and disable refresh again.
        activity.onRefresh();
        await(() -> adapter.getItemCount() == 5 && !refresh.isEnabled());
        assertEquals(text(R.string.cmztzpZGetdc), tab());
    }

    @Test
    public void clearSearchReturnsToTheTopList() throws Exception {
        search("river");
        shadowOf(activity).clickMenuItem(R.id.AAwKMPiiJhGV);
        await(() -> adapter.getItemCount() == 5);
        assertEquals(text(R.string.cmztzpZGetdc), tab());
    }

    @Test
    public void clearHistoryEmptiesTheSuggestions() throws Exception {
        search("night");
        assertFalse(suggestions().isEmpty());
        shadowOf(activity).clickMenuItem(R.id.zSwPtaCJcKBA);
        assertTrue(suggestions().isEmpty());
        assertEquals(text(R.string.JoqTyNeWRfRB_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void itemInfoShowsTheCounts() throws Exception {
        // The counts arrive after the card itself, so the test waits for viewCount first. The
        // expected digits carry comma grouping, which depends on the run's number formatting.
        await(() -> card("k01").viewCount != null);
        click(card("k01"), R.id.iYjBvZeGfHkD);
        String message = dialogText(android.R.id.message);
        assertTrue(message, message.contains("Morning River") && message.contains("120,345") && message.contains("4,012"));
    }

    @Test
    public void recordedDownloadsShowOnLaterLists() throws Exception {
        // The record is stored before the search, so the cards that the search creates read it.
        // With the last argument 1, only k02's second download state is expected to be on, while
        // its first state and k01 stay off.
        DownloadStore.getInstance(activity).record("k02", "/x/River.mp4", "River", 1);
        search("river");
        assertTrue(card("k02").isSecondDownloading());
        assertFalse(card("k02").isFirstDownloading() || card("k01").isSecondDownloading());
    }
}
