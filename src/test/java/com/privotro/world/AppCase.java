/*
 * Base of the Robolectric tests. Before each test it launches the app through Host, waits until
 * the card list has items, then by default grants storage and waits for the scan to end and the
 * list to reload. A subclass can override grantStorage to return false and start without the
 * permission. The helpers find cards, click row views, and read the latest dialog, snackbar, toast
 * and started activity. Every wait goes through Host.pump, which delivers started services and
 * runs the main looper, and the test fails after 15 seconds. After each test every service Host
 * created is destroyed, so players and downloads stop before the next test.
 */
package com.privotro.world;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Shared steps of the app's tests: a launched StorageDirs with its list loaded. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    /**
     * host keeps its services across relaunch; activity, list and adapter are replaced on each
     * relaunch.
     */
    Host host;
    StorageDirs activity;
    RecyclerView list;
    CardListAdapter adapter;

    @Before
    public void launch() throws Exception {
        host = new Host();
        activity = host.launch();
        list = (RecyclerView) activity.findViewById(R.id.bifpbARIAFAJ);
        adapter = (CardListAdapter) list.getAdapter();
        // The cards load from the server asynchronously, so nothing can be clicked until the
        // adapter has items.
        await(() -> adapter.getItemCount() > 0);
        if (grantStorage()) {
            grantAndScan();
        }
    }

    boolean grantStorage() {
        return true;
    }

    void grantAndScan() throws Exception {
        host.grantStorage();
        // the scan that the grant starts reloads the list when it ends
        await(() -> activity.getString(R.string.gQWfDGTjOqDK).equals(ShadowToast.getTextOfLatestToast()));
        await(() -> adapter.getItemCount() > 0 && !activity.findViewById(R.id.bdYuTEOhCRjq).isEnabled()
                && !((SwipeRefreshLayout) activity.findViewById(R.id.bdYuTEOhCRjq)).isRefreshing());
    }

    /** Launches the app again, as a user would, with the check server answering this. */
    void relaunch(String check) throws Exception {
        // The check answer is written before the new launch, so that launch's start-up check reads
        // it.
        Host.setCheck(check);
        activity = host.relaunch();
        list = (RecyclerView) activity.findViewById(R.id.bifpbARIAFAJ);
        adapter = (CardListAdapter) list.getAdapter();
        await(() -> adapter.getItemCount() > 0);
    }

    void clickButton(int which) throws Exception {
        ((android.support.v7.app.AlertDialog) dialog()).getButton(which).performClick();
        // Settling for 50 ms lets the click's services and main-thread work run.
        host.settle(50);
    }

    @After
    public void stopPlayers() throws Exception {
        // Restarts the shared static server if a test stopped it, so the next test finds it
        // running.
        if (Host.server == null) {
            Host.startServer();
        }
        // Destroying every created service stops downloads and playback that would otherwise run
        // into the next test.
        host.services.values().forEach(service -> service.destroy());
    }

    void await(BooleanSupplier condition) throws Exception {
        // pump returns false at the timeout, which fails the test here.
        assertTrue(host.pump(condition, 15000));
    }

    String text(int resId) {
        return activity.getString(resId);
    }

    void search(String query) throws Exception {
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        // The search is done when the refresh indicator stops.
        await(() -> !((SwipeRefreshLayout) activity.findViewById(R.id.bdYuTEOhCRjq)).isRefreshing());
    }

    CardItem card(String key) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).sourceId.equals(key)) {
                return adapter.getItem(i);
            }
        }
        // A missing key fails the test with the key in the message.
        throw new AssertionError("no card " + key);
    }

    /** Clicks a view of the card's row (0 for the card itself). */
    void click(CardItem item, int viewId) throws Exception {
        // The tall 20000 px layout gives every row a view holder; without a layout,
        // findViewHolderForAdapterPosition returns null for rows that were never bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        int position = 0;
        // Rows are compared by identity, so item must be the adapter's own object.
        while (adapter.getItem(position) != item) {
            position++;
        }
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        host.settle(50);
    }

    Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    String dialogText(int viewId) {
        TextView view = (TextView) dialog().findViewById(viewId);
        // Returns null when the dialog has no such view.
        return view == null ? null : view.getText().toString();
    }

    String snackbar() {
        // Uses the design library's snackbar text id, and returns null while no snackbar is shown.
        TextView view = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        return view == null ? null : view.getText().toString();
    }

    Intent nextActivity() {
        // Each call consumes one started intent, so repeated calls walk through them in order.
        return shadowOf(activity).getNextStartedActivity();
    }
}
