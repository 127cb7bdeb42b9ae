/*
 * Shows one side's finished downloads as a list inside a DrawerLayout and opens, closes and
 * queries that drawer. setUp must run after the activity's views exist and before any other
 * method, because it stores the drawer, the side and the adapter that every other method uses.
 * With side 0 it also wires the toolbar's drawer toggle. reload refills the list from
 * DownloadStore for this side, addItem puts one new row on top, and the mark methods pass the
 * playing path to the adapter. Row clicks go to the adapter, which reports them to the activity as
 * its ItemListener.
 */
package com.privotro.world;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A drawer of finished downloads: side 0 (left) lists the audio files, side 1 (right) the video
 * files, from DownloadStore.
 */
public class NavigationFragment extends ListFragment {

    private DrawerLayout drawerLayout;
    private View containerView;
    private int side;
    private ItemListAdapter adapter;

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar, int side, boolean singlePane) {
        this.drawerLayout = drawerLayout;
        // The container is this fragment's own pane, looked up by id in the activity, so
        // fragmentId must name a view that already exists there.
        this.containerView = getActivity().findViewById(fragmentId);
        this.side = side;
        containerView.setBackgroundColor(0xFFFFFFFF);
        if (side == 0) {
            // Only the left drawer gets a toggle, so the toolbar button drives the start-side
            // drawer; syncState makes the button match the drawer's current open or closed state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                    R.string.UjUTBjKQfUaw, R.string.UjUTBjKQfUaw);
            drawerLayout.addDrawerListener(toggle);
            toggle.syncState();
        }
        adapter = new ItemListAdapter(getActivity(), new ArrayList<ListItem>(),
                (ItemListAdapter.ItemListener) getActivity(), side);
        setListAdapter(adapter);
        // The list is filled at once, so the drawer shows the stored downloads as soon as it is
        // set up.
        reload();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        adapter.onItemClick(adapter.getItem(position));
    }

    private int gravity() {
        // START is the left edge in a left-to-right layout and the right edge in a right-to-left
        // one.
        return side == 0 ? GravityCompat.START : GravityCompat.END;
    }

    public boolean isDrawerOpen() {
        // The null check lets this be asked before setUp; openDrawer and closeDrawer have no such
        // check.
        return drawerLayout != null && drawerLayout.isDrawerOpen(gravity());
    }

    public void openDrawer() {
        drawerLayout.openDrawer(gravity());
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(gravity());
    }

    public void reload() {
        // Clearing first makes the reload replace the whole content in DownloadStore's order
        // instead of adding duplicates.
        adapter.clear();
        adapter.addAll(DownloadStore.getInstance(getActivity()).list(side));
    }

    public void addItem(ListItem item) {
        // Position 0 puts the newest download at the top without a full reload.
        adapter.insert(item, 0);
    }

    @Override
    public ItemListAdapter getListAdapter() {
        return adapter;
    }

    public void markPlaying(String path) {
        adapter.setPlaying(path);
    }

    public void markStopped(String path) {
        // Passing null clears the adapter's playing mark.
        adapter.setPlaying(null);
    }
}
